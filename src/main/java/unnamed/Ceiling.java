/*
 * Draws the ceiling image with its bottom-left corner at the sprite position, so y is the
 * ceiling's lower edge; scrollBy shifts it by a signed offset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ceiling extends Sprite {

    private Image ceilingImage;

    public Ceiling() {
		ImageManager imgMgr = ImageManager.getInstance();
        ceilingImage = imgMgr.getImage("Techo");
    }

    public final void scrollBy(int deltaY) {
        setY(this.y + deltaY);       
    }

    public final void draw(Graphics g) {
        g.drawImage(ceilingImage, super.x, y,  Graphics.BOTTOM | 
			Graphics.LEFT);        
    }
}
