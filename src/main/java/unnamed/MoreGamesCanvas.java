/*
 * Full-screen page that shows an address as two centered white lines over a gradient, and returns
 * to the main menu on FIRE or the 5 key. The layout uses the screen size and center that
 * SplashCanvas stores in static fields, which stay 0 until a splash has painted.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class MoreGamesCanvas extends FullCanvas
    implements Runnable, CommandListener {


    public Font font;
    public BubbleCrash app;

    public MoreGamesCanvas(BubbleCrash app) {
        this.app = app;
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
   

    public final void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
		if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
            app.menuGral();
        }
    }

    public final void commandAction(Command pCommand, Displayable pDisplay) {
    }

    public final void run() {
    }

    public final void paint(Graphics g) {
        g.setFont(font);
        int[] from = { 150, 100, 80 };
        int[] to = { 100, 50, 30 };
        byte[] colorArray = { 0, 0, 0 };
        GameScreen.drawGradientBox(g, 0, 0, SplashCanvas.screenWidth,
                SplashCanvas.screenHeight, (byte) 1, (byte) 1, true, false,
                                   from, to, colorArray);
        g.setColor(0x00FFFFFF);
        int fontHeight = font.getHeight();
        // WAP1's top sits one font height above the center and WAP2's top five pixels below it, so
        // the two lines fall on either side of the middle.
        g.drawString(BubbleCrash.WAP1, SplashCanvas.centerX, SplashCanvas.centerY
                - fontHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString(BubbleCrash.WAP2, SplashCanvas.centerX, SplashCanvas.centerY + 5,
                Graphics.TOP | Graphics.HCENTER);
    }
}
