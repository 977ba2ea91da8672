/*
 * A bubble that is either flying from the launcher or sitting in the grid, drawn from one of four
 * colour images chosen by kind, or from an explosion or gray image once flagged. A shot is set up
 * with setAngle, updateOffsets and resetAccumulators. Each step then advances it by the AngleTable
 * pixel offsets plus carried fractions, bouncing between minX and maxX. nextPosition predicts the
 * next step without changing any state, and overlaps tests contact with another bubble.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Bubble extends Sprite {
    public int kind;
    public boolean stuck;
    public boolean visited;
    private int angle;
    public boolean exploding = false;
    public boolean popping = false;
    /**
     * Static, so every constructor overwrites the cell size shared by all bubbles, which is also
     * used by nextPosition's wall margin.
     */
    public static int cellWidth = 0;
    public static int cellHeight = 0;
    public int minX;
    public int maxX;    
    public boolean movingRight;
    /**
     * Fractional progress in hundredths of a pixel, carried between steps.
     */
    private int accumX;
    private int accumY;
    private int offsetX;
    private int offsetY;
    private int stepX;
    private int stepY;
    public int row;
    public int column;
	
    /**
     * The drawn size is two pixels smaller than the grid cell on each axis.
     */
    public Bubble(int kind, int w, int h)
    {
        this.kind = kind;
        cellWidth = w;
        cellHeight = h;
        width = cellWidth - 2;
        height = cellHeight - 2;
        this.zOrder = 5;
    }

    public final void draw(Graphics g)
    {
    	Image bubbleImage = null;
    	ImageManager images = ImageManager.getInstance();
    	
    	// Explosion takes priority over popping, which takes priority over the colour chosen by
    	// kind.
    	if (exploding)
    		bubbleImage = ImageManager.getImage("BExplosion");
    	else if (popping)
    		bubbleImage = images.getGrayImage();
    	else
    	{
	    	switch (kind)
	    	{
		    	case 0:
					bubbleImage = ImageManager.getImage("BurbujaAzul");
		    	break;
		    	
		    	case 1:
					bubbleImage = ImageManager.getImage("BurbujaAmarilla");
		    	break;
		    	
		    	case 2:
					bubbleImage = ImageManager.getImage("BurbujaVerde");
		    	break;
		    	
		    	case 3:
					bubbleImage = ImageManager.getImage("BurbujaRoja");
		    	break;
	    	}    		
    	}
		g.drawImage(bubbleImage, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * The magnitude is kept for the table lookups and the sign picks the direction: a negative
     * value moves left, zero or positive moves right.
     */
    public final void setAngle(int value)
    {
        angle = Math.abs(value);
        if(value<0)
            movingRight = false;
        else
            movingRight = true;
    }

    public final void updateOffsets() {
		offsetX = AngleTable.getOffsetX(angle);
		offsetY = AngleTable.getOffsetY(angle);
		stepX = AngleTable.getSpeedX(angle);
		stepY = AngleTable.getSpeedY(angle);    	
    }
    
    public final void resetAccumulators() {
    	this.accumX = 0;
    	this.accumY = 0;
    }
    
    /**
     * Moves the bubble one frame. Each accumulator gains its speed; at 100 or more, one pixel is
     * added and 100 is removed. Table speeds are all below 100, so one subtraction is enough.
     */
    public final void step() {
    	int newOffsetX = 0;
    	int newOffsetY = 0;
    	
    	this.accumX += stepX;
    	this.accumY += stepY;

    	if (this.accumX >= 100) {
    		newOffsetX++;
    		this.accumX -= 100;
    	}
    	if (this.accumY >= 100) {
    		newOffsetY++;
    		this.accumY -= 100;
    	}
    	try {
    		// At a side wall the direction is forced inward and the accumulators and offsets are
    		// reloaded, so the bounce starts without any carried fraction.
    		if(x <= minX) {
    			setAngle(angle);
    			movingRight = true;
    			resetAccumulators();
    			updateOffsets();
    		}
    		
    		if (x >= maxX) {
    			setAngle(angle);
    			movingRight = false;
    			resetAccumulators();
    			updateOffsets();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        if (movingRight)
        	this.setPosition(x + offsetX + newOffsetX, y - offsetY - newOffsetY);
        else
        	this.setPosition(x - offsetX - newOffsetX, y - offsetY - newOffsetY);
    }
    
    /**
     * Uses the same arithmetic as step, but on local copies, and it detects the walls half a cell
     * early, so callers can test the coming position before committing to it.
     */
    public final Point nextPosition() {
    	int newOffsetX = 0;
    	int newOffsetY = 0;
    	
    	int newAccumX = this.accumX + stepX;
    	int newAccumY = this.accumY + stepY;

    	if (newAccumX >= 100) {
    		newOffsetX += 1;
    	}
    	if (newAccumY >= 100) {
    		newOffsetY += 1;
    	}

    	boolean movingRight = this.movingRight;
    	if (x <= minX + cellWidth / 2) {
    		movingRight = true;
    	}
		if (x >= maxX - cellWidth / 2) {
			movingRight = false;
		}
    	
    	if (movingRight)
        	return new Point(x + offsetX + newOffsetX, y - offsetY - newOffsetY);
        else
        	return new Point(x - offsetX - newOffsetX, y - offsetY - newOffsetY);
    }
    
    /**
     * Compares the squared distance between the two positions with 100, which avoids a square
     * root. Example: dx 6 and dy 8 give 100, which counts as touching; dx 8 and dy 7 give 113,
     * which does not. A null bubble never overlaps.
     */
    public final boolean overlaps(Bubble bubble)
    {
    	if(bubble==null) return false;
        int deltaX = Math.abs(bubble.x-x);
        int deltaY = Math.abs(bubble.y-y); 
        
        int sumSq = (deltaX*deltaX + deltaY*deltaY);
        // 100 = 10 * 10 --> distance of 10 pixels between bubbles centers
        if (sumSq <= 100) 
        	return true;
        else 
        	return false;
        
    }
    
    public final void explode() {
    	this.exploding = true;
    }
    
    public final void pop() {
    	this.popping = true;
    }
    
    
}
