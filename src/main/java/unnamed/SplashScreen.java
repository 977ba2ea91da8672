/*
 * Credits screen whose five text lines scroll upward. The constructor starts a thread on run,
 * which raises scrollOffset by 3 per frame, wraps it once it passes 550, and requests a repaint
 * about every 33 ms. paint draws each line at its own base height plus startY minus scrollOffset.
 * A key that maps to action -1 stops the loop through the volatile running flag and calls
 * game.menuGral().
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class SplashScreen extends FullCanvas implements Runnable, CommandListener {
    public BubbleCrash game;
    
    /**
     * Pixels scrolled so far; subtracted from every line's y position.
     */
    public int scrollOffset = 0;
    /**
     * Starting y of the text block, so the lines begin low on the screen and rise.
     */
    public int startY = 185;
    /**
     * Volatile because the key-event thread writes it while the scrolling thread reads it.
     */
    public volatile boolean running = true;
    public int savedColor;
    public Font font;
    
    private char [] copyrightChars = {'C', 'o', 'p', 'y', 'r', 'i', 'g', 'h', 't', ' ', '@', ' ', '2', '0', '0', '7', '.'};
    private char [] companyLine1Chars = {'E', 'x', 'a', 'm', 'p', 'l', 'e'};
    private char [] companyLine2Chars = {'S', 'o', 'f', 't', 'w', 'a', 'r', 'e'};
    private char [] companyLine3Chars = {'S', 't', 'u', 'd', 'i', 'o', ' ', 'L', 't', 'd', '.'};
    private char [] rightsChars = {'A', 'l', 'l', ' ', 'r', 'i', 'g', 'h', 't', 's', ' ', 'r', 'e', 's', 'e', 'r', 'v', 'e', 'd', '.'};
 
    public SplashScreen(BubbleCrash srcGame) {
        game = srcGame;        
        Thread t = new Thread(this);
        t.start();
    }

    public final void commandAction(Command command, Displayable displayable) {        
    }

    public final void paint(Graphics g)
    {
        // The colour is saved so the soft-key label is drawn in the colour the Graphics had on
        // entry, not in the white used for the text.
        savedColor = g.getColor();

        g.setColor(0x00, 0x00, 0x00);
        
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        
        // TODO: hardcoded
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(0xFF, 0xFF, 0xFF);
        //Draw the texts        
        g.drawChars(copyrightChars, 0, copyrightChars.length, this.getWidth()/2, 10-scrollOffset+startY, Graphics.TOP | Graphics.HCENTER);
        g.drawChars(companyLine1Chars, 0, companyLine1Chars.length, this.getWidth()/2, 35-scrollOffset+startY, Graphics.TOP | Graphics.HCENTER);
        g.drawChars(companyLine2Chars, 0, companyLine2Chars.length, this.getWidth()/2, 55-scrollOffset+startY, Graphics.TOP | Graphics.HCENTER);
        g.drawChars(companyLine3Chars, 0, companyLine3Chars.length, this.getWidth()/2, 75-scrollOffset+startY, Graphics.TOP | Graphics.HCENTER);
        g.drawChars(rightsChars, 0, rightsChars.length, this.getWidth()/2, 100-scrollOffset+startY, Graphics.TOP | Graphics.HCENTER);
        
        g.setColor(savedColor);
        GameScreen.drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) -1);

        Runtime.getRuntime().gc();

    }

    public final void run()
    {
        long delta = 0;
        long now = 0;
        while (running) 
        {
            now = System.currentTimeMillis();
            // Offsets run 0, 3, ..., 552 and then return to 0: 185 frames, about six seconds at 33
            // ms each.
            if (scrollOffset < 550) {
            	scrollOffset+=3;
            } else {
            	scrollOffset = 0;
            }
            
            this.repaint();            
            
            // Try to simulate a 30 FPS game
            delta = System.currentTimeMillis() - now;
            // Example: if this pass took 5 ms, the thread sleeps 28 ms; a pass that takes 33 ms or
            // more does not sleep at all.
            if (delta < 33)  {
                try    {
                    Thread.sleep(33 - delta);
                }
                catch (InterruptedException e)    {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void keyPressed(int keyCode) 
    {    
        int gameAction = 0;
        
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
        }
        
        // GameCanvas.mapKeyAction combines the game action with the raw key code. Only -1 is
        // handled here; every other key is ignored.
        byte action = GameCanvas.mapKeyAction(gameAction, keyCode);        
       
        if (action == -1) {
        	// The loop is stopped before leaving the screen, so the thread ends at its next check.
        	running = false;
            game.menuGral();
        }
    }

}
