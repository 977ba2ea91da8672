/*
 * Holds an image whose size is read once at construction, and draws it with its bottom-left corner
 * at (0, offsetY), so offsetY is where the image's lower edge lands.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite {
    public int width;
    public int height;
    public Image image;
    private int offsetY;

    public ImageSprite(Image img, int offsetY) {
		this.image = img;
		this.offsetY = offsetY;
		
		this.width = this.image.getWidth();
		this.height = this.image.getHeight();
	}

    public final void draw(Graphics g) {
      g.drawImage(image, 0, offsetY, Graphics.BOTTOM | Graphics.LEFT);
    }
}
