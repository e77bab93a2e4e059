/*
 * Parses a binary sprite description and draws its frames from one sheet image. loadSpritesheet
 * fills regions with source rectangles, frameParts with lists of region placements, animFrames
 * with frame and duration pairs, and frameRects. sheetImage must be set afterwards, before
 * anything is drawn. draw places each part of a frame relative to a point, applying whole-frame
 * and per-part flips, and drawRegion clips each piece so only that region of the shared image
 * shows.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {

    /**
     * Fields are read in a fixed order, so the stream must be positioned at the start of the data.
     * The leading short, the int and the string are read only to move past them.
     */
    public final void loadSpritesheet(DataInputStream dis) throws Exception {
        dis.readShort();
        version = dis.readShort();
        dis.readInt();
        dis.readUTF();

        // Read and store in regions: x,y,w,h for every region
        regions = new short[dis.readShort() * 4];
        readShorts(dis, regions, 0, regions.length);

        // Read frame parts
        final short numFrameParts = dis.readShort();
        frameParts = new short[numFrameParts][];
        for (int n = 0; n < numFrameParts; n++) {
            // Each part entry is four shorts: region index, flag bits, x offset and y offset.
            final int framePartLen = dis.readUnsignedShort();
            frameParts[n] = new short[framePartLen * 4];
            readShorts(dis, frameParts[n], 0, frameParts[n].length);
        }

        // Skip two unused blocks of per-part data
        readBytes(dis, numFrameParts * 4);
        readBytes(dis, numFrameParts * 4);

        // Read animations
        final int numAnims = dis.readUnsignedShort();
        animFrameCounts = new short[numAnims];
        animFrames = new short[numAnims][];
        frameRects = new short[numAnims * 4];
        for (int n = 0; n < numAnims; n++) {
            // Each animation frame is a pair of shorts, the frame part index and then the duration
            // in ticks, hence the count times two.
            final int animFrames = dis.readUnsignedShort();
            animFrameCounts[n] = (short) animFrames;
            this.animFrames[n] = new short[animFrames << 1];
            readShorts(dis, this.animFrames[n], 0, this.animFrames[n].length);
        }

        // One byte per animation is skipped before the rectangles.
        readBytes(dis, numAnims);

        // Read framesRect
        readShorts(dis, frameRects, 0, frameRects.length);
    }

    /**
     * Returns -1 for an animation or frame out of range. The result indexes frameParts, not
     * regions, and the mask reads the stored short as unsigned.
     */
    public final int getRegionIndex(final int animIndex, final int frameIndex) {
        if (animIndex < 0 || animIndex >= animFrameCounts.length) {
            return -1;
        }
        if (frameIndex < 0 || frameIndex >= animFrameCounts[animIndex]) {
            return -1;
        }
        return animFrames[(animIndex)][(frameIndex << 1)] & 0xFFFF;
    }

    /**
     * Returns the smallest start and largest end of the parts' horizontal spans; each span starts
     * at the absolute x offset and extends by the region width. Example: offsets 3 and -6 with
     * widths 4 and 2 give [3, 8]. An empty part list gives [0, 0].
     */
    public final int[] getBounds(final int frameIndex) {
        final int[] bounds = new int[2];
        int minX = 0;
        int maxX = 0;
        final short[] parts = frameParts[frameIndex];
        for (int i = 0; i < parts.length; i += 4) {
            // Shifting left by two turns a region number into its offset in the array that stores
            // four shorts per region.
            final int region = (parts[i] & 0xFFFF) << 2;
            final short width = regions[region + 2];
            final int abs = Math.abs(parts[i + 2]);
            if (i == 0) {
                minX = abs;
                maxX = abs + width;
            } else {
                if (minX > abs) {
                    minX = abs;
                }
                if (maxX < abs + width) {
                    maxX = abs + width;
                }
            }
        }
        bounds[0] = minX;
        bounds[1] = maxX;
        return bounds;
    }

    public final void draw(final Graphics g, int x, int y, final boolean flipX, final boolean flipY, final int frameIndex) {
        final short[] data = frameParts[frameIndex];
        // The clip window's origin is reset to offsetX, offsetY on each draw; clipWidth and
        // clipHeight keep their values.
        this.clipX = offsetX;
        this.clipY = offsetY;
        for (int i = 0; i < data.length; i += 4) {
            final int region = (data[i] & 0xFFFF) << 2;
            final int partFlags = data[i + 1] & 0xFFFF;
            final short srcX = regions[region];
            final short srcY = regions[region + 1];
            final short width = regions[region + 2];
            final short height = regions[region + 3];
            // A part's own flag bits toggle the frame-wide flips, so a part already mirrored in
            // the data is drawn unmirrored when the whole frame is flipped.
            final boolean partFlipX = flipX ^ ((partFlags & 0x1) != 0x0);
            final boolean partFlipY = flipY ^ ((partFlags & 0x2) != 0x0);
            final int baseX = x;
            final int baseY = y;
            int drawX;
            // The part's position mirrors around the given point only for the frame-wide flip.
            if (flipX) {
                drawX = baseX - data[i + 2];
            } else {
                drawX = baseX + data[i + 2];
            }
            int drawY;
            if (flipY) {
                drawY = baseY - data[i + 3];
            } else {
                drawY = baseY + data[i + 3];
            }
            // A mirrored part is shifted back by its size so it covers the mirrored span. Example:
            // offset 5 and width 10 with flipX give x-15 to x-5, the mirror of x+5 to x+15.
            drawX -= partFlipX ? width : 0;
            drawY -= (partFlipY ? height : 0);
            drawRegion(g, srcX, srcY, width, height, flipMode(partFlipX, partFlipY), drawX, drawY);
        }
    }

    /**
     * The caller's clip is saved first and restored at the end, so one part's clipping does not
     * carry into later drawing; a null Graphics draws nothing.
     */
    private void drawRegion(final Graphics g, final int srcX, final int srcY, final int width, final int height, final int mode, final int x, final int y) {
        if (g == null) {
            return;
        }
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipWidth = g.getClipWidth();
        final int clipHeight = g.getClipHeight();
        final RegionDrawer regionDrawer = GraphicsHolder.getInstance(g);
        switch (mode) {
            case 0: {
                // Unflipped parts are clipped to the part rectangle intersected with the clip
                // window. The whole sheet is then drawn shifted so that srcX, srcY lands at x, y.
                final int left = Math.max(x, this.clipX);
                final int top = Math.max(y, this.clipY);
                g.setClip(left, top, Math.min(x + width, this.clipX + this.clipWidth) - left, Math.min(y + height, this.clipY + this.clipHeight) - top);
                g.drawImage(sheetImage, x - srcX, y - srcY, 0);
                break;
            }
            case 1: {
                // Flipped parts are clipped only to the clip window, since drawRegion already
                // limits output to the region size.
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                regionDrawer.setRegion(srcX, srcY, width, height);
                regionDrawer.drawRegionTransformed(sheetImage, x, y, 0, 16384);
                break;
            }
            case 2: {
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                regionDrawer.setRegion(srcX, srcY, width, height);
                regionDrawer.drawRegionTransformed(sheetImage, x, y, 0, 8192);
                break;
            }
            case 3: {
                g.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
                regionDrawer.setRegion(srcX, srcY, width, height);
                regionDrawer.drawRegionTransformed(sheetImage, x, y, 0, 180);
                break;
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Horizontal only gives 2 and vertical only gives 1. drawRegion turns these into 8192 and
     * 16384, which RegionDrawer maps to a mirror and a vertical flip.
     */
    private static int flipMode(final boolean flipX, final boolean flipY) {
        if (!flipX && !flipY) {
            return 0;
        }
        if (flipX && !flipY) {
            return 2;
        }
        if (!flipX && flipY) {
            return 1;
        }
        return 3;
    }

    private static byte[] readBytes(DataInputStream dis, int len) throws Exception {

        final byte[] bytes = new byte[len];
        dis.readFully(bytes, 0, len);
        return bytes;
    }

    /**
     * Reads len big-endian shorts into the array starting at offs; a stream that ends early throws
     * EOFException out of the loader.
     */
    private static void readShorts(DataInputStream dis, short[] bytes, int offs, int len) throws Exception {

        for (int n = 0; n < len; n++) {
            bytes[n + offs] = dis.readShort();
        }
    }

    public short[][] animFrames;

    public short[] animFrameCounts;
    public short[] frameRects;
    public short[][] frameParts;
    public short[] regions;
    public int version;
    public Image sheetImage;
    public short offsetX = 0;
    public short offsetY = 0;
    /**
     * The default clip window is 4000 by 4000 from offsetX, offsetY, large enough that in practice
     * only the part rectangle limits drawing.
     */
    public short clipWidth = 4000;
    public short clipHeight = 4000;
    public short clipX = offsetX;
    public short clipY = offsetY;

}
