package unnamed;

// Game Engine Initialization Thread
public final class EngineStartThread extends Thread {
    
    /**
     * Runs on its own thread; loaded is raised only after load() returns.
     */
    public final void run() {
        // Load the game engine
        GameEngine.loadAssets();

        // Suggest garbage collection to free up memory
        System.gc();

        // Indicate that the game engine has finished loading
        GameEngine.loadDone = true;
    }
}
