/*
 * Keeps sprites ordered by zOrder over a background scene, and paints either everything or only
 * what changed. requestRedraw counts pending full redraws. A full paint draws the scene and every
 * sprite, then uses up one request. Otherwise the scene is redrawn under each visible sprite's
 * previous rectangle, and then the visible sprites are drawn at their current positions.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/*
 * This class represents  mutable list of Sprites.
 */
public final class SpriteLayer {
    
    private Vector items;
    public ImageSprite scene;
    private int pendingRedraws;

    private boolean needsFullRedraw() {
        if (pendingRedraws > 0)
            return true;
        else
            return false;
    }

    public final void requestRedraw() {
        pendingRedraws++;
    }

    public SpriteLayer(ImageSprite scene) {
        items = new Vector();
        this.scene = scene;
        pendingRedraws = 0;
    }

    /**
     * Binary search for the insert index that stops early on an equal zOrder. The new sprite goes
     * after the last compared element unless its order is lower. Example: orders [1,3,5] and a new
     * 3 give mid=1, a match, then mid=2, producing [1,3,3,5]. On an empty list midOrder starts
     * above the new order, so the sprite goes at index 0.
     */
    public final int insertSorted(Sprite toAdd) {
        int size = items.size();
        int low = 0;
        int high = size;
        int mid = 0;
        int toAddOrder = toAdd.zOrder;
        int midOrder = toAddOrder + 1;
        while(high > low) {
            mid = (high + low) / 2;
            midOrder = (((Sprite)items.elementAt(mid)).zOrder);
            if (toAddOrder < midOrder)
                high = mid;
            else
                low = mid + 1;
            if (toAddOrder == midOrder)
                break;
        }
        
        if (toAddOrder >= midOrder)
            mid++;
        items.insertElementAt(toAdd, mid);
        return mid;
    }

    public final void removeItem(Sprite toRemove) {
        items.removeElement(toRemove);
    }

    public final void paint(Graphics g) {
        if (needsFullRedraw())
            paintAll(g);
        else
            paintClipped(g);
    }

    private void paintClipped(Graphics g) {
        int origClipX = g.getClipX();
        int origClipY = g.getClipY();
        int origClipWidth = g.getClipWidth();
        int origClipHeight = g.getClipHeight();

        /**
         * Erase old positions..
         */
        for (int i = 0; i < items.size(); i++) {
            Sprite sprite = (Sprite) items.elementAt(i);
            if (!sprite.visible)
                continue;
            // Bubbles get an erase area 2 pixels wider and taller than their size.
            if (sprite instanceof Bubble) {
                g.setClip(sprite.prevX, sprite.prevY,
                        sprite.width + 2, sprite.height + 2);
            } else
                g.setClip(sprite.prevX, sprite.prevY, sprite.width, sprite.height);
            scene.draw(g);
        }

        /**
         * Now paint our sprites on the new positions.
         */
        g.setClip(origClipX, origClipY, origClipWidth, origClipHeight);
        for (int i = 0; i < items.size(); i++) {
            Sprite sprite = (Sprite) items.elementAt(i);
            if (!sprite.visible)
                continue;
            sprite.draw(g);
        }
    }

    private void paintAll(Graphics g) {
        scene.draw(g);
        // Unlike paintClipped, this draws every sprite without checking visible.
        for (int i = 0; i < items.size(); i++) {
            Sprite sprite = (Sprite) items.elementAt(i);
            sprite.draw(g);
        }
        // Uses up one request per paint, so n requests produce n consecutive full paints.
        pendingRedraws--;
        Runtime.getRuntime().gc(); // Avisamos que queremos que se libere memoria.
    }
}
