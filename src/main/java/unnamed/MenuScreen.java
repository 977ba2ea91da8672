/*
 * Main menu canvas: a background image plus one option at a time, cut from a vertical strip of
 * eight option images. Key presses move selected through the strip and repaint; fire hands control
 * to game.opcionMenu(). paint reads selected and game.isGameContinue() to decide which image
 * appears in the option slot.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class MenuScreen extends FullCanvas {
	
    public BubbleCrash game;
    public int selected;
	private Image startImage;
    private Image optionsImage;
    private Image continueImage;
    private int optionWidth = 0;
    private int optionHeight = 0;
    private int drawY = 0;
    private int drawX;
    
    public MenuScreen(BubbleCrash src)  {
        selected = 0;
        game = src;
        try {
        	startImage = Image.createImage("/inicio.png");
        	optionsImage = Image.createImage("/opciones.png");
        	continueImage = Image.createImage("/no_continua.png");
        } catch (IOException ignored) {
        }
        optionWidth = optionsImage.getWidth();
		// The strip holds eight equal rows, so one row's height is an eighth of the image. The
		// option sits 10 pixels above the bottom of the screen, centred horizontally.
		optionHeight = (optionsImage.getHeight() / 8);
		drawY = SplashCanvas.screenHeight - optionHeight - 10;
		drawX = (SplashCanvas.centerX) - (optionWidth / 2);
    }       
    
    /**
     * Only the background and the strip are dropped. paint checks each one for null, so the menu
     * can still paint after this call.
     */
    public final void releaseImages() {
    	startImage = null;
    	optionsImage = null;
    }
    
    public final void paint(Graphics g)    {
    	g.setColor(0, 0, 0);
    	g.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
        
    	if (startImage != null) {
    		g.drawImage(startImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    	}
    	
        int sx = g.getClipX();
        int sy = g.getClipY();
        int sw = g.getClipWidth();
        int sh = g.getClipHeight();

		// Clipping to one row and shifting the strip up by selected rows shows only that row.
		// Example: selected 3 draws the strip three rows higher.
		g.setClip(drawX, drawY, optionWidth, optionHeight);
        if(!(selected == 5) || (game.isGameContinue() && selected == 5))
        	if (optionsImage != null) {
        		g.drawImage(optionsImage, drawX, drawY - selected * optionHeight, Graphics.TOP | Graphics.LEFT);
        	}
        // On row 5, continueImage replaces the option whenever isGameContinue() returns false.
        if(!(game.isGameContinue()) && selected == 5)
        	if (continueImage != null) {
        		g.drawImage(continueImage, drawX, drawY, Graphics.TOP | Graphics.LEFT);
        	}
		g.setClip(sx, sy, sw, sh);
    }
    
    public final void keyPressed(int keyCode) {
        int gameAction = 0;
                
        try {
            // getGameAction may throw for key codes that have no game action. In that case
            // gameAction stays 0 and only the numeric keys count.
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
        }
        
        if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE)
        {
        	game.opcionMenu();
        }
        else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
        	// Right steps from 0 to 2, skipping row 1, and wraps from 7 to 0. Left mirrors this,
        	// so row 1 is never reached by keys.
        	if (selected < 7) {
        		if (selected == 0)
        			selected += 2;
        		else
        			selected++;
        	} else if (selected == 7)
        		selected = 0;
        	this.repaint();
        }
        else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
        	if (selected > 0) {
        		if (selected == 2)
        			selected -= 2;
        		else selected--;
        	} else if (selected == 0)
        		selected = 7;
        	this.repaint();
        }
    }
    
}
