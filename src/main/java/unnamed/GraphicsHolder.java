package unnamed;

import javax.microedition.lcdui.Graphics;

// Holds a shared RegionDrawer
public final class GraphicsHolder {
    /**
     * Created lazily and shared by every caller.
     */
    public static RegionDrawer instance;

    // Returns the shared RegionDrawer bound to the provided graphics context
    public static RegionDrawer getInstance(Graphics graphics) {
        if (instance == null) {
            instance = new RegionDrawer();
        }
        // Rebinding replaces the context for all holders of the instance, so use it from a single
        // thread.
        instance.graphics = graphics;
        return instance;
    }
}
