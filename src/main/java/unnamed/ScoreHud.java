/*
 * Draws the score bar, a black strip along the bottom of the screen with the points at the left
 * and the level at the right in white monospace text. Both labels live in fixed char arrays whose
 * tails updateValues rewrites in place, so draw only copies them out.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScoreHud extends Sprite
{
	private GameCanvas screen;
	public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private char[] pointsText = new char[] 
    	{'P', 'o', 'i', 'n', 't', 's', ':', ' ', ' ', ' ', ' ', ' '};
	private char[] levelText = new char[] 
		{'L', 'e', 'v', 'e', 'l', ':', ' ', ' '};

	public ScoreHud(GameCanvas screen, int width)
	{
		this.screen = screen;
		this.width = width;
		this.height = this.font.getHeight();
		// Fills the digit slots so the first frame shows level 1 and 0 points.
		updateValues(1, 0);
	}

	public final void draw(Graphics g)
	{
		Font oldFont = g.getFont();
		int oldColor = g.getColor();

		g.setColor(0, 0, 0);
		g.setFont(this.font);
		g.fillRect(0, this.screen.getHeight() - this.height, this.width, this.height);
		g.setColor(255, 255, 255);
		// The BOTTOM anchor at the screen height puts the text on the bar, 2 pixels in from each
		// side.
		g.drawChars(this.pointsText, 0, this.pointsText.length, 2, this.screen.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
		g.drawChars(this.levelText, 0, this.levelText.length, this.width - 2, this.screen.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

		g.setColor(oldColor);
		g.setFont(oldFont);
	}

	// Writes the number as up to five decimal digits, skipping leading zeros
	private static void writeDigits(char[] a_chars, int a_offset, int aNumber)
	{
		int i = 0;int j = 0; 

		int aMultiplier = 10000;
		int a_chars_offset = 0;
		while (aMultiplier >= 1)
		{
			i = aNumber % aMultiplier;
			// Subtracting the lower remainder i and the digits already written (j) isolates this
			// digit. For 305 the passes give 0, 0, 3, 0, 5. The slot advances only once a nonzero
			// digit has appeared, giving 305, and 0 stays a single 0.
			a_chars[a_chars_offset + a_offset] = ((char)((aNumber - (j + i)) / aMultiplier + '0'));
			j += (a_chars[(a_chars_offset + a_offset)] - '0') * aMultiplier;
			aMultiplier = aMultiplier / 10;
			if ((a_chars[(a_chars_offset + a_offset)] != '0') || (a_chars_offset > 0))
			{
				a_chars_offset++;
			}
		}
	}

	private static void clearChars(char[] a_chars, int a_offset)
	{
		int i = 0;
		while (i + a_offset < a_chars.length)
		{
			a_chars[(i + a_offset)] = ' ';
			i++;
		}
	}

	public final void updateValues(int aLevel, int aPoints)
	{
		// Blanking first clears digits left behind by a longer earlier number. Digits start right
		// after each colon.
		clearChars(this.pointsText, 7);
		clearChars(this.levelText, 6);
		writeDigits(this.pointsText, 7, aPoints);
		writeDigits(this.levelText, 6, aLevel);
	}
}
