/*
 * The rotating launcher. advanceTime turns elapsed milliseconds into 100 ms ticks, and while a
 * rotate flag is set each tick moves angle and frameCounter together. frameCounter runs from 0 to
 * -26 and selects one of 27 frames spread over three 3-by-3 sprite sheets, nine frames per sheet.
 * draw clips to one frame cell and shifts the sheet so that cell shows. reset returns to the
 * middle frame, -13, at angle 0, and 13 ticks in either direction reach both limits together.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Launcher extends Sprite {
    public int angle;
    public boolean rotatingRight = false;
    public boolean rotatingLeft = false;
	private Image launcher1;
	private Image launcher2;
	private Image launcher3;
	private ImageManager imageManager;
	private long elapsedTime;
	private int frameCounter;
	
	public Launcher() {
		imageManager = ImageManager.getInstance();
		
		frameCounter = -13;
		
		launcher1 = ImageManager.getImage("Lanzadores1");
		launcher2 = ImageManager.getImage("Lanzadores2");
		launcher3 = ImageManager.getImage("Lanzadores3");

		width = launcher1.getWidth() / 3;
		height = launcher1.getHeight() / 3;

	}
	
	public final void reset() {
		this.frameCounter = -13;
		this.angle = 0;
	}
	
	public final void draw(Graphics g) {
		int sx = g.getClipX();
		int sy = g.getClipY();
		int sw = g.getClipWidth();
		int sh = g.getClipHeight();

		int xOffset = 0;
		int yOffset = 0;
		
		// Java's division and remainder keep the sign, so row and col are 0 or negative. Drawing
		// the sheet at x + col*width moves it left, which shows column |col|. Example: -13 gives
		// row -1 and col -1, the centre frame of the second sheet.
		int row = (this.frameCounter / 3) % 3;
		int col = this.frameCounter % 3;

        g.setClip(this.x, this.y, this.width, this.height);
		
		if (frameCounter >= -8)	
			g.drawImage(this.launcher1, this.x + col * this.width - 1, this.y + row * this.height - 1, Graphics.LEFT | Graphics.TOP);
		else if (frameCounter < -8 && frameCounter >= -17)
			g.drawImage(this.launcher2, this.x + col * this.width - 1, this.y + row * this.height - 1, Graphics.LEFT | Graphics.TOP);
		else if (frameCounter < -17)
			g.drawImage(this.launcher3, this.x + col * this.width - 1, this.y + row * this.height - 1, Graphics.LEFT | Graphics.TOP);
		
		g.setClip(sx, sy, sw, sh);
	}
	
	
	/**
	 * Each tick raises frameCounter toward 0 and lowers angle by 5 within ±35 and by 7 beyond.
	 * Thirteen ticks take angle from 0 to -77 as frameCounter goes from -13 to 0, and every step
	 * lands on one of AngleTable's keys.
	 */
	private void rotateBack() {
		if (frameCounter < 0) {
			frameCounter++;
			if (angle > -77) {
				if(angle <= -35)
				{
					angle -= 7;
				}
				else if(angle <= 35) 
				{
					angle -= 5;
				}
				else
					angle -= 7;
			}
		}
	}
	
	private void rotateForward() {
		if (frameCounter > -26)
		{
			frameCounter--;
			if (angle < 77) {
				if(angle >= 35)
					angle += 7;
				else if(angle >= -35)
					angle += 5;
				else
					angle += 7;
			}
		}
	}
	
	
	/**
	 * Whole 100 ms ticks are consumed and the remainder is carried. Example: 30 ms carried plus
	 * 250 ms new gives 2 ticks and carries 80 ms.
	 */
	public final void advanceTime(long elapsedTime) {
		long t = (elapsedTime + this.elapsedTime) / 100;
		this.elapsedTime += elapsedTime - t * 100;
		if (t > 0) {
			if (rotatingRight)
				for (int i = 0; i < t; i++)
					rotateForward();
			if (rotatingLeft)
				for (int i = 0; i < t; i++)
					rotateBack();
		}
    	
	}
	
}
