/*
 * Animated sprite with three frames loaded from resources. currentFrame is 1-based, from 1 to 3,
 * and draw subtracts one to index frames. advanceAnimation steps it 1, 2, 3, 1, and so on, once
 * per call that completes at least one 100 ms tick while animating is set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Rope extends Sprite {
	private Image[] frames = new Image[3];
	private long elapsedTime;
	public int currentFrame;
	public boolean animating = false;
	
	public Rope() {
		currentFrame = 1;
		ImageManager.getInstance();
		try {
			frames[0] = Image.createImage("/cabo1.png");
			frames[1] = Image.createImage("/cabo2.png");
			frames[2] = Image.createImage("/cabo3.png");
		} catch (IOException e) {
		}
		width = frames[0].getWidth();
		height = frames[0].getHeight();
		
	}
	
	public final void resetFrame() {
		currentFrame = 1;
	}
	
	/**
	 * Time is carried as in Launcher.advanceTime, but it is consumed even when animating is false.
	 * Several ticks in one call still advance only one frame.
	 */
	public final void advanceAnimation(long elapsedTime) {
		long t = (elapsedTime + this.elapsedTime) / 100;
		this.elapsedTime += elapsedTime - t * 100;
		if (t > 0 && animating) {
			currentFrame = currentFrame % 3 + 1;
		}
			
	}
	
	public final void draw(Graphics g) {
		g.drawImage(this.frames[currentFrame - 1], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
