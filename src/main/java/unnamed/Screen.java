package unnamed;

import javax.microedition.lcdui.Graphics;

// The online score screen: name and phone entry, the request to the score server, and the ranking
public abstract class Screen {

    public static final class Bounds {
        public int width;
        public int height;
    }

    public Bounds bounds = new Bounds();

    /** Entries in the ranking; above five, only the top three and the player's own row show. */
    public int count;

    /** Up to five rows of place name, score and time. */
    public String[][] rows = new String[5][3];

    public int total;

    public int bonus;

    public int rank;

    public char[] nameInput = new char[3];

    public int nameX;

    public char[] phoneInput = new char[9];

    public int phoneX;

    private static boolean finished;

    public Screen(BitmapFont font, String[] texts, int score, long time, String name) {
        finished = false;
    }

    public int getState() {
        return 0;
    }

    public static boolean isFinished() {
        return finished;
    }

    public void advance() {
    }

    public void start() {
    }

    public abstract void paint(Graphics g);
}
