package unnamed;

/**
 * Keys as bit masks: 1 up, 2 down, 4 left, 8 right, 16 << d for digit d, 16384 '*', 32768 '#',
 * 65536 left soft, 131072 right soft, 1048576 fire. Presses arrive on the UI thread; tick, once a
 * frame, publishes them, so isPressed is true for exactly the frame after a press.
 */
public final class KeyState {

    private static int down;

    private static int pressedSinceTick;

    private static int releasedSinceTick;

    private static int pressed;

    private static int released;

    // Maps a key code from CheckersCanvas.keyPressed to its masks. Digits 2, 8 and 5 also stand for
    // up, down and fire; 4 and 6 stay hex directions only, so a held 4 does not move twice.
    private static int maskOf(int keyCode) {
        int mask = 0;
        if (keyCode >= 48 && keyCode <= 57) {
            mask = 16 << (keyCode - 48);
        }
        switch (keyCode) {
            case -1: case 1: case 50: return mask | 1;
            case -6: case 6: case 56: return mask | 2;
            case -2: case 2: return 4;
            case -5: case 5: return 8;
            case -20: case 20: case 53: return mask | 1048576;
            case -21: case 21: return 65536;
            case -22: case 22: return 131072;
            case 42: return 16384;
            case 35: return 32768;
        }
        return mask;
    }

    public static synchronized void press(int keyCode) {
        int mask = maskOf(keyCode);
        down |= mask;
        pressedSinceTick |= mask;
    }

    public static synchronized void release(int keyCode) {
        int mask = maskOf(keyCode);
        down &= ~mask;
        releasedSinceTick |= mask;
    }

    public static synchronized void tick() {
        pressed = pressedSinceTick;
        released = releasedSinceTick;
        pressedSinceTick = 0;
        releasedSinceTick = 0;
    }

    public static synchronized void clear() {
        down = 0;
        pressed = 0;
        released = 0;
        pressedSinceTick = 0;
        releasedSinceTick = 0;
    }

    public static boolean isPressed(int mask) {
        return (pressed & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (down & mask) != 0;
    }

    public static boolean isHeld(int[] masks) {
        for (int i = 0; i < masks.length; i++) {
            if (isHeld(masks[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean wasTapped() {
        return pressed != 0;
    }

    public static boolean wasReleased() {
        return released != 0;
    }
}
