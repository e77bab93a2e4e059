package unnamed;

// Queues the key events of the score screens for the loop thread
public final class TextKeyReader {

    /** True while events are waiting to be read. */
    public boolean open;

    /** Nonzero for an event that is read and dropped. */
    public int delay;

    public TextKeyReader() {
    }

    public char read() {
        return 0;
    }

    public void press(int keyCode) {
    }

    public void release(int keyCode) {
    }

    public void reset() {
    }
}
