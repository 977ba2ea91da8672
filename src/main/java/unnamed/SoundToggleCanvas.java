/*
 * Asks whether sound should be on, with the two soft keys as the answers. Either answer stores the
 * choice in the midlet and returns to its general menu.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import py.com.roshka.j2me.bubble.BubbleCrash;

public final class SoundToggleCanvas extends Canvas
{
	private BubbleCrash midlet;

	public SoundToggleCanvas(BubbleCrash midlet)
	{
		this.midlet = midlet;
	}

	public final void keyPressed(int aKey)
	{
		// Stays 0 if getGameAction throws, so mapKeyAction works from the raw key code alone.
		int gameKey = 0;
		try
		{
			gameKey = this.getGameAction(aKey);
		}
		catch (Exception e)
		{
		}

		// -1 turns the sound off, 1 turns it on
		byte keyAction;
		if ((keyAction = GameCanvas.mapKeyAction(gameKey, aKey)) == -1)
		{
			if (this.midlet.getsonido())
			{
				this.midlet.setsonido(false);
			}
			Runtime.getRuntime().gc();
			this.midlet.menuGral();
		}
		else if (keyAction == 1)
		{
			this.midlet.setsonido(true);
			Runtime.getRuntime().gc();
			this.midlet.menuGral();
		}
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);
		g.drawString(ProfileManager.QUESTION_SOUND, getWidth() / 2, getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		// The same -1 and 1 codes that keyPressed acts on place these two option labels.
		GameScreen.drawSoftKeyLabel(g, ProfileManager.YES_NO_OPTIONS[0], (byte) -1);
		GameScreen.drawSoftKeyLabel(g, ProfileManager.YES_NO_OPTIONS[1], (byte) 1);
	}
}
