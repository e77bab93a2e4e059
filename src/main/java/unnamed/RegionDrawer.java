/*
 * Draws a previously set source rectangle of an image through the graphics field, translating
 * transform codes into sprite transform numbers. graphics must be set and setRegion called before
 * drawRegionTransformed, since both are read only at draw time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RegionDrawer {

    /**
     * Maps the transform codes passed by SpriteSheet to the sprite transform number handed to
     * graphics: 16384 gives 1, 8192 gives 2, 180 gives 3 and any other gives 0.
     */
    public final void drawRegionTransformed(final Image image, final int x, final int y, final int anchor, final int transform) {
        int spriteTransform;
        switch (transform) {
            case 180: {
                spriteTransform = 3;
                break;
            }
            case 8192: {
                spriteTransform = 2;
                break;
            }
            case 16384: {
                spriteTransform = 1;
                break;
            }
            default: {
                spriteTransform = 0;
                break;
            }
        }
        // As Sprite transform constants, 1 is a mirror plus a 180° rotation (a vertical flip), 2 a
        // horizontal mirror and 3 a 180° rotation.
        graphics.drawRegion(image, regionX, regionY, regionWidth, regionHeight, spriteTransform, x, y, anchor);
    }

    public final void setRegion(final int regionX, final int regionY, final int regionWidth, final int regionHeight) {
        this.regionX = regionX;
        this.regionY = regionY;
        this.regionWidth = regionWidth;
        this.regionHeight = regionHeight;
    }

    public Graphics graphics;

    private int regionX;
    private int regionY;
    private int regionWidth;
    private int regionHeight;
}
