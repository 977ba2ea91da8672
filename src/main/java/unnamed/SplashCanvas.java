/*
 * Paints a logo centered on a white background. Each paint also stores the screen size and center
 * in static fields that other screens, such as MoreGamesCanvas, read. The public constructor makes
 * ImageManager load its images.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends FullCanvas {

  
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int centerX = 0;
    public static int centerY = 0;

    public SplashCanvas() {
       this(ImageManager.getInstance());
    }

    private SplashCanvas(ImageManager tal_vez_para_usar_imagenes_en_futuras_versiones)  {
    	
    }

    public final void paint(Graphics g) {
        try{
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;

      	g.setColor(0x00FFFFFF);
      	g.fillRect(0,0, screenWidth, screenHeight);

	// Loaded on every paint; any failure is swallowed, leaving only the white fill.
	Image logo = Image.createImage("/kitmaker.png");
	g.drawImage(logo, screenWidth/2,screenHeight/2 + logo.getHeight()/2, Graphics.BOTTOM| Graphics.HCENTER);

    }catch(Exception e){}
    }

}
