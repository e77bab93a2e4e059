/*
 * Plays one animation of a SpriteSheet loaded from a resource, and advances it by one tick on each
 * draw call. The constructor parses the sheet and works out the horizontal bounds of each
 * animation ahead of time. play or playForced selects an animation and resets the frame, tick and
 * repeat counters; draw then renders the current frame part list and advances those counters.
 * animIndex, frame, frameIndex, frameTicks, repeatsLeft and finished are the state that play
 * writes and draw reads.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationPlayer {

    /**
     * Any exception while loading is printed with the resource path and swallowed, so the player
     * can exist with a partly loaded sheet.
     */
    public AnimationPlayer(String path, Image image) {
        flags = new boolean[4];
        try {
            sheet = new SpriteSheet();
            DataInputStream dataInputStream = new DataInputStream(path.getClass().getResourceAsStream(path));
            sheet.loadSpritesheet(dataInputStream);
            dataInputStream.close();
            this.sheet.sheetImage = image;
            this.sheet.sheetImage.getWidth();
            this.sheet.sheetImage.getHeight();
            // Runs after loading because it reads the animation and frame part tables the stream
            // has just filled.
            this.computeBounds();
        } catch (Exception ex) {
            System.out.println(path);
            ex.printStackTrace();
        }
    }

    // Fills frameBounds with three shorts per animation: min x, width and half width
    private void computeBounds() {
        int n = 0;
        
        frameBounds = new short[sheet.animFrameCounts.length * 3];
        int minX = 0;
        int maxX = 0;
        
        // Example: frames whose bounds are [2,10] and [0,8] give minX 0 and maxX 10, stored as 0,
        // 10, 5. An animation with zero frames keeps the min and max of the animation before it.
        for (int i = 0; i < sheet.animFrameCounts.length; i++) {
            for (int frame = 0; frame < sheet.animFrameCounts[i]; frame++) {
                int regionIndex = sheet.getRegionIndex(i, frame);
                int[] regionBounds = sheet.getBounds(regionIndex);
                
                if (frame == 0) {
                    minX = regionBounds[0];
                    maxX = regionBounds[1];
                } else {
                    if (minX > regionBounds[0]) {
                        minX = regionBounds[0];
                    }
                    if (maxX < regionBounds[1]) {
                        maxX = regionBounds[1];
                    }
                }
            }
            frameBounds[n + 0] = (short) minX;
            frameBounds[n + 1] = (short) (maxX - minX);
            frameBounds[n + 2] = (short) (frameBounds[n + 1] >> 1);
            
            n += 3;
        }
    }

    /**
     * Does nothing when the animation is already selected, so it can be called every tick without
     * restarting; playForced with force true restarts it anyway.
     */
    public final void play(int anim, int repeats) {
        if (anim == this.animIndex) {
            return;
        }
        // repeats counts passes: 1 or 0 plays once and 2 plays twice. A negative value loops
        // forever, because draw only decrements positive counts and only stops at zero.
        repeatsLeft = repeats;
        finished = false;
        animIndex = anim;
        frame = 0;
        frameTicks = 0;
        frameIndex = this.sheet.getRegionIndex(this.animIndex, frame);
    }

    public final void playForced(int anim, int repeats, boolean force) {
        if (!force && anim == this.animIndex) {
            return;
        }
        repeatsLeft = repeats;
        finished = false;
        animIndex = anim;
        frame = 0;
        frameTicks = 0;
        frameIndex = sheet.getRegionIndex(this.animIndex, frame);
    }

    /**
     * Returns true when finished, or when the last frame's duration has just run out even if the
     * animation loops, and false otherwise. Once finished, nothing more is drawn.
     */
    public final boolean draw(Graphics g, int cx, int cy) {
        if (finished) {
            return true;
        }
        // Count down one repeat each time the animation starts over
        if (frame == 0 && frameTicks == 0 && repeatsLeft > 0) {
            --repeatsLeft;
        }
        // flags[0] mirrors the frame horizontally; a vertical flip is never requested here.
        this.sheet.draw(g, cx, cy, flags[0], false, frameIndex);

        frameTicks++;
        // animFrames holds (frame part, duration) pairs, so index frame*2+1 is the current frame's
        // duration in ticks.
        if (frameTicks < sheet.animFrames[animIndex][(frame << 1) + 1]) {
            return false;
        }
        
        boolean reachedEnd = false;
        frame++;
        if (frame > sheet.animFrameCounts[animIndex] - 1) {
            reachedEnd = true;
            
            // Reached the end of animation frames
            if (repeatsLeft == 0) {
                finished = true;
                // Stays on the last frame so that frameIndex still points at a valid frame part.
                frame--;
            } else {
                frame = 0;
            }
        }
        frameIndex = sheet.getRegionIndex(animIndex, frame);
        frameTicks = 0;
        return reachedEnd;
    }

    public SpriteSheet sheet;
    
    /**
     * Position within the current animation, from 0 to its frame count minus one.
     */
    public int frame;
    public int animIndex = -1;   // Reference for animation index, none until the first play
    public int frameIndex;       // Index of animation frame to render
    public int repeatsLeft = -1; // Number of animation repeats before setting finished to true
    
    public byte frameTicks;      // Number of ticks at current frame
    
    public boolean finished;
    /**
     * Only flags[0] is read in this class.
     */
    public boolean[] flags;
    
    public short[] frameBounds;

}
