/*
 * Lookup tables that turn a launcher angle into bubble motion. getOffsetX and getOffsetY give the
 * whole pixels a bubble moves per step. getSpeedX and getSpeedY give an extra fraction, in
 * hundredths of a pixel, which Bubble.step accumulates until it reaches 100. The keys 0, 5, ...,
 * 35, 42, ..., 77 are exactly the magnitudes that Launcher's rotation produces: steps of 5 up to
 * 35, then steps of 7. Any other value falls through every switch and yields 0. Bubble.setAngle
 * strips the sign before these methods are called, so only magnitudes arrive here, and the sign
 * becomes the horizontal direction.
 */
package unnamed;

public final class AngleTable {
    public AngleTable()
    {
    	
    }

    /**
     * Horizontal whole-pixel step per update, growing with the angle: 0 pixels at angle 0, where
     * the shot goes straight up, and 5 at the steepest tilt, 77.
     */
    public static int getOffsetX(int angle)
    {
        int offsetX = 0;
        switch(angle)    {
            case 0:
                offsetX = 0;
                break;

            case 5:
                offsetX = 0;
                break;

            case 10:
                offsetX = 1;
                break;

            case 15:
                offsetX = 1;
                break;

            case 20:
                offsetX = 2;
                break;

            case 25:
                offsetX = 2;
                break;

            case 30:
                offsetX = 3;
                break;

            case 35:
                offsetX = 3;
                break;

            case 42:
                offsetX = 4;
                break;
                
            case 49:
                offsetX = 4;
                break;
                
            case 56:
                offsetX = 4;
                break;
                
            case 63:
                offsetX = 5;
                break;
                
            case 70:
                offsetX = 5;
                break;
                
            case 77:
                offsetX = 5;
                break;
        }
        return offsetX;
    }

    /**
     * Vertical whole-pixel step per update; Bubble subtracts it from y, so the bubble rises. It
     * shrinks as the angle grows, from 6 at 0 to 1 at 77, so a tilted shot climbs more slowly.
     */
    public static int getOffsetY(int angle)
    {
        int offsetY = 0;
        switch(angle)    {
            case 0:
                offsetY = 6;
                break;

            case 5:
                offsetY = 5;
                break;

            case 10:
                offsetY = 5;
                break;

            case 15:
                offsetY = 5;
                break;

            case 20:
                offsetY = 5;
                break;

            case 25:
                offsetY = 5;
                break;

            case 30:
                offsetY = 5;
                break;

            case 35:
                offsetY = 4;
                break;

            case 42:
                offsetY = 4;
                break;
                
            case 49:
                offsetY = 3;
                break;
                
            case 56:
                offsetY = 3;
                break;
                
            case 63:
                offsetY = 2;
                break;
                
            case 70:
                offsetY = 2;
                break;
                
            case 77:
                offsetY = 1;
                break;
        }
        return offsetY;
    }

    /**
     * Extra horizontal speed in hundredths of a pixel. Every value is below 100, so Bubble.step
     * adds at most one extra pixel per call. Example at angle 10: the offset is 1 plus 4
     * hundredths, so the accumulator reaches 100 on the 25th step, and that step moves 2 pixels
     * instead of 1.
     */
    public static int getSpeedX(int angle)
    {
        int speed = 0;
        switch(angle)    {
            case 0:
                speed = 0;
                break;

            case 5:
                speed = 52;
                break;

            case 10:
                speed = 4;
                break;

            case 15:
                speed = 55;
                break;

            case 20:
                speed = 5;
                break;

            case 25:
                speed = 53;
                break;

            case 30:
                speed = 0;
                break;

            case 35:
                speed = 44;
                break;

            case 42:
                speed = 1;
                break;
                
            case 49:
                speed = 52;
                break;
                
            case 56:
                speed = 97;
                break;
                
            case 63:
                speed = 34;
                break;
                
            case 70:
                speed = 63;
                break;
                
            case 77:
                speed = 84;
                break;
        }
        return speed;
    }

	/**
	 * Extra vertical speed in hundredths, used the same way as getSpeedX. Example at angle 10: 90
	 * is added per step, so the accumulator reads 90 after the first step and 180 after the
	 * second. The second step therefore climbs 6 pixels instead of 5 and carries 80 forward.
	 */
	public static int getSpeedY(int angle)  {
	    int speed = 0;
	    switch(angle)    {
	        case 0:
	            speed = 0;
	            break;
	
	        case 5:
	            speed = 97;
	            break;
	
	        case 10:
	            speed = 90;
	            break;
	
	        case 15:
	            speed = 79;
	            break;
	
	        case 20:
	            speed = 63;
	            break;
	
	        case 25:
	            speed = 43;
	            break;
	
	        case 30:
	            speed = 19;
	            break;
	
	        case 35:
	            speed = 91;
	            break;
	
	        case 42:
	            speed = 45;
	            break;
	            
	        case 49:
	            speed = 93;
	            break;
	            
	        case 56:
	            speed = 35;
	            break;
	            
	        case 63:
	            speed = 72;
	            break;
	            
	        case 70:
	            speed = 5;
	            break;
	            
	        case 77:
	            speed = 34;
	            break;
	    }
	    return speed;
	}
}
