package unnamed;

import java.util.Vector;

/**
 * Queues the key events of the score screens: presses arrive on the UI thread and are read on the
 * loop thread. A digit key reads as its digit; the other keys as control codes: 0 fire and 2 the
 * left soft key (confirm), 1 the right soft key (leave), 3 left (delete), 4 right (append), 5 up
 * (previous) and 6 down (next). A release reads with a nonzero delay.
 */
public final class TextKeyReader {

    /** True while events are waiting. */
    public boolean open;

    /** Nonzero when the event last read was a release. */
    public int delay;

    private final Vector events = new Vector();

    public TextKeyReader() {
    }

    private static int codeOf(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return keyCode;
        }
        switch (keyCode) {
            case -20: return 0;
            case -22: return 1;
            case -21: return 2;
            case -2: return 3;
            case -5: return 4;
            case -1: return 5;
            case -6: return 6;
        }
        return -1;
    }

    private synchronized void add(int keyCode, int delay) {
        int code = codeOf(keyCode);
        if (code != -1) {
            events.addElement(new int[] {code, delay});
            open = true;
        }
    }

    public synchronized char read() {
        int[] event = (int[]) events.elementAt(0);
        events.removeElementAt(0);
        open = !events.isEmpty();
        delay = event[1];
        return (char) event[0];
    }

    public void press(int keyCode) {
        add(keyCode, 0);
    }

    public void release(int keyCode) {
        add(keyCode, 1);
    }

    public synchronized void reset() {
        events.removeAllElements();
        open = false;
    }
}
