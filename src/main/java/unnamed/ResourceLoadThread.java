/*
 * Runs GameLoader.loadResources on its own thread, then marks the canvas as loaded.
 */
package unnamed;

public final class ResourceLoadThread extends Thread {
    public final void run() {
        GameLoader.loadResources();
        System.gc();
        GameLoader.game.loaded = true;
    }
}
