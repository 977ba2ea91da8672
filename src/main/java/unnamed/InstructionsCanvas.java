/*
 * Full-screen instructions page. The constructor word-wraps a fixed paragraph into a char grid
 * once; paint draws it from a scroll offset, followed by a centered list of key labels. UP/2 and
 * DOWN/8 move the content by one line height. Scrolling is bounded by the top offset and by the
 * bottom position recorded during the last paint. A key that mapKeyAction maps to -1 returns to
 * the main menu.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class InstructionsCanvas extends FullCanvas {

  
	/**
	 * Left margin of the text, also subtracted from the width available for wrapping.
	 */
	private int textX = 1;
	/**
	 * 10 is the resting top position. DOWN subtracts scrollStep, and UP adds it back only while
	 * the value is below 10, so it returns to exactly 10.
	 */
	private int scrollY = 10;
	/**
	 * Replaced by the small font's line height at the end of the constructor.
	 */
	private int scrollStep = 5;
	/**
	 * Set only in paint, so a DOWN press before the first paint compares against 0.
	 */
	private int contentBottom;
	private char[] keysTitle = {
		'F', 'u', 'n', 'c', 't', 'i', 'o', 'n', ' ',
		'k', 'e', 'y', 's' 
	};
	
	private char[] moveGunLabel = {
		'M', 'o', 'v', 'e', ' ',
		'g', 'u', 'n'
	};
	
	private char[] rightKeyLabel = {
		'-', 'K', 'e', 'y', ' ',
		'r', 'i', 'g', 'h', 't'
	};
	
	private char[] leftKeyLabel = {
		'-', 'K', 'e', 'y', ' ',
		'l', 'e', 'f', 't'
	};
	
	private char[] shootLabel = {
		'S', 'h', 'o', 'o', 't', ' ',
		'p', 'r', 'o', 'j', 'e', 'c', 't', 'i',
		'l', 'e'
	};
   
	private char[] okLabel = {
		'b', 'u', 't', 't', 'o', 'n', ' ',
		'O', 'K'
	};
	
	public BubbleCrash app;
	private Font smallFont;
	private Font underlinedFont;
	/**
	 * Index of the last wrapped row; paint draws rows 0 through lineCount inclusive.
	 */
	private int lineCount = 0;
	/**
	 * Fixed 20 by 100 grid. It is pre-filled with spaces, so drawing each full 100-char row shows
	 * blanks after the text.
	 */
	private char[][] lines = new char[20][100];
	private char[] instructionsText = {
		'T', 'h', 'e', ' ', 'g', 'a', 'm', 'e', ' ',
		'c', 'o', 'n', 's', 'i', 's', 't', 's', ' ',
		'i', 'n', ' ',
		'b', 'u', 'r', 's', 't', 'i', 'n', 'g', ' ',
		't', 'h', 'e', ' ',
		'b', 'u', 'b', 'b', 'l', 'e', 's', ' ',
		't', 'h', 'a', 't', ' ',
		'a', 'p', 'p', 'e', 'a', 'r', ' ',
		'i', 'n', ' ', 't', 'h', 'e', ' ',
		'd', 'i', 's', 'p', 'l', 'a', 'y', ' ',
		'b', 'e', 'f', 'o', 'r', 'e', ' ',
		't', 'h', 'a', 'n', ' ',
		'o', 'n', 'e', ' ',
		'o', 'f', ' ', 't', 'h', 'e', 'm', ' ',
		'r', 'e', 'a', 'c', 'h', 'e', 's', ' ',
		't', 'h', 'e', ' ',
		'g', 'r', 'o', 'u', 'n', 'd', '.', ' ',
		'Y', 'o', 'u', ' ',
		'h', 'a', 'v', 'e', ' ',
		'a', ' ',
		'g', 'u', 'n', ' ',
		'w', 'h', 'i', 'c', 'h', ' ',
		's', 'h', 'o', 'o', 't', 's', ' ',
		'a', ' ',
		'p', 'r', 'o', 'j', 'e', 'c', 't', 'i', 'l', 'e', ' ',
		'w', 'i', 't', 'h', ' ',
		'a', ' ',
		'g', 'i', 'v', 'e', 'n',
		' ', 'c', 'o', 'l', 'o', 'u', 'r', ' ',
		't', 'h', 'e', 'n', ' ',
		'a', 'l', 'l', ' ',
		't', 'h', 'e', 's', 'e', ' ',
		'b', 'u', 'b', 'b', 'l', 'e', 's', ' ',
		'w', 'i', 'l', 'l', ' ', 
		'b', 'u', 'r', 's', 't', '.',
		'Y', 'o', 'u', ' ',
		'w', 'i', 'l', 'l', ' ',
		'p', 'a', 's', 's', ' ',
		't', 'o', ' ', 't', 'h', 'e', ' ',
		'n', 'e', 'x', 't', ' ',
		'l', 'e', 'v', 'e', 'l', ' ',
		'w', 'h', 'e', 'n', ' ',
		'y', 'o', 'u', ' ',
		'b', 'u', 'r', 's', 't', ' ', 'a', 'l', 'l', ' ',
		't', 'h', 'e', ' ',
		'b', 'u', 'b', 'b', 'l', 'e', 's', ' ',
		'i', 'n', ' ', 't', 'h', 'e', ' ',
		'c', 'u', 'r', 'r', 'e', 'n', 't', ' ',
		'o', 'n', 'e', '.' 
	};
	
		
    public InstructionsCanvas(BubbleCrash app) {
		textX = 1;
		this.app = app;
        this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        this.underlinedFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, 
                Font.SIZE_SMALL);
        // maxWidth is the pixel width one row may reach.
        int maxWidth = this.getWidth() - textX;
        int lineWidth = 0;
        int currentLineLength = 0;
        for (int i = 0; i < 20; ++i)
            for (int j = 0; j < 100; ++j)
                lines[i][j] = ' ';

        // Greedy wrap: each character is stored in the current row and its width is added. When
        // the width passes maxWidth, the row is blanked back to the last space and i is moved back
        // by the same count, so the cut word is processed again from the start of the next row.
        // For example, with maxWidth 100 and a word that crosses to 104, its partial characters
        // are cleared and the word restarts on row lineCount+1. If the overflowing character is a
        // space, nothing is cleared and the next word starts the new row.
        for (int i = 0; i < instructionsText.length; i++) {
            char characterToCheck = instructionsText[i];
            lineWidth += smallFont.charWidth(characterToCheck);
            lines[lineCount][currentLineLength] = characterToCheck;
            if (lineWidth > maxWidth) {
                // Search backwards for the last space.
                while (lines[lineCount][currentLineLength] != ' ') {
                    lines[lineCount][currentLineLength] = ' ';
                    currentLineLength--;
                    i--;
                }
                currentLineLength = 0;
                lineCount++;
                lineWidth = 0;
            } else
                currentLineLength++;
        }
        // Makes each key press scroll exactly one text line.
        scrollStep = smallFont.getHeight();
    }

    public final void paint(Graphics g) {
		// Start of the key list: one line below the last wrapped row, moving with scrollY. For
		// example, scrollY 10, lineCount 5 and a 12-pixel font give 10 + 6*12 = 82.
		int locationY = scrollY + ((lineCount + 1) * smallFont.getHeight());
        
        Font oldFont = g.getFont();
        int oldColor = g.getColor();
        g.setColor(0xFF, 0xFF, 0xFF);
        g.setFont(smallFont);
        int centerX = this.getWidth() >> 1;
        // The whole canvas is filled white first, because rows are drawn over it without erasing.
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(0x00, 0x00, 0x00);
        for (int i = 0; i <= lineCount; ++i) {
			g.drawChars(lines[i], 0, lines[i].length, textX, scrollY + 
				(smallFont.getHeight() * i), Graphics.TOP | Graphics.LEFT);
        }
		
		// The title sits one underlined-font height below locationY, and each following label is
		// one small-font line lower.
		g.setFont(underlinedFont);
		g.drawChars(keysTitle, 0, keysTitle.length, centerX, locationY +
			underlinedFont.getHeight() + (smallFont.getHeight() * 0), 
			 Graphics.TOP | Graphics.HCENTER);

		g.setFont(smallFont);
		g.drawChars(moveGunLabel, 0, moveGunLabel.length, centerX, locationY +
			underlinedFont.getHeight() + (smallFont.getHeight() * 1), 
			 Graphics.TOP | Graphics.HCENTER);
		g.drawChars(rightKeyLabel, 0, rightKeyLabel.length, centerX, 
			locationY + underlinedFont.getHeight() + (smallFont.getHeight() * 2), 
			 Graphics.TOP | Graphics.HCENTER);
		g.drawChars(leftKeyLabel, 0, leftKeyLabel.length, centerX, 
			locationY + underlinedFont.getHeight() + (smallFont.getHeight() * 3), 
			 Graphics.TOP | Graphics.HCENTER);
		g.drawChars(shootLabel, 0, shootLabel.length, centerX, 
			locationY + underlinedFont.getHeight() + (smallFont.getHeight() * 4), 
			 Graphics.TOP | Graphics.HCENTER);
		g.drawChars(okLabel, 0, okLabel.length, centerX, 
			locationY + underlinedFont.getHeight() + (smallFont.getHeight() * 5), 
			 Graphics.TOP | Graphics.HCENTER);
		
		g.setColor(oldColor);
        g.setFont(oldFont);

        // Records the height of the title plus eight small-font lines below locationY, a little
        // past the sixth label. keyPressed checks this before scrolling down.
        contentBottom = locationY + underlinedFont.getHeight() + (smallFont.getHeight() * 8);

		GameScreen.drawSoftKeyLabel(g,ProfileManager.LABEL_BACK, (byte)-1);
		Runtime.getRuntime().gc();
    }

    /**
     * getGameAction throws for key codes it does not accept, so keyCommand then stays 0 and only
     * the raw keyCode is checked. A mapped result of -1 leaves for the menu before any scroll
     * check.
     */
    public final void keyPressed(int keyCode) {
		int keyCommand = 0;
		try {
			keyCommand = this.getGameAction(keyCode); 
		}
		catch (Exception ex) { }
		
		byte commandInput;
        if ((commandInput = GameCanvas.mapKeyAction(keyCommand, keyCode)) == 
				-1) {
            app.menuGral();
            this.repaint();
            return;
        }
        if (keyCommand == Canvas.DOWN || keyCode == '8') {		
			// DOWN scrolls only while contentBottom is below the screen height minus one step.
			if (contentBottom > this.getHeight() - scrollStep) {
                scrollY -= scrollStep;
                this.repaint();
            }
        }
		else if (keyCommand == Canvas.UP || keyCode == '2') {
			if (scrollY < 10) {
                scrollY += scrollStep;
                this.repaint();
            }
        }
    }
}
