/*
 * Abstract base for drawable objects, holding position, size, visibility and draw order. The
 * position setters keep the former coordinates in prevX and prevY, and subclasses render through
 * draw(Graphics).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
    public int x,
               y,
               prevX,
               prevY,
               width,
               height;
    public boolean visible = false;
    public int zOrder;
    
    public Sprite() {
    }
    
    public final void setX(int x) {
        this.prevX = this.x;
        this.x = x;
    }
    
    public final void setY(int y) {
        this.prevY = this.y;
        this.y = y;
    }
    
    public final void setPosition(int x, int y) {
        this.prevX = this.x;
        this.prevY = this.y;
        this.x = x;
        this.y = y;
    }
    
    public abstract void draw(Graphics g);
    
    /**
     * Overwrites only the stored previous coordinates, leaving x and y as they are.
     */
    public final void setPrevPosition(int x, int y) {
        this.prevX = x;
        this.prevY = y;
    }
}
