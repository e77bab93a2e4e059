package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

/**
 * The online score screen. An upload takes the name (state 9) and the phone number (10), then
 * sends them with the score to the score server on a thread of its own (4 connecting, 5 waiting, 6
 * reading), shows the reply (8) and the ranking (7); a view goes straight to the request. A
 * connection that fails shows state 0, a reply that cannot be read state 3.
 * <p>
 * The request is a GET of the server's URL with appCode, score, time, name and phone added. The
 * reply is plain text: a first line of the number of entries, the player's place, score and time,
 * then up to five lines of name, score and time, best first.
 */
public abstract class Screen implements Runnable {

    public static final class Bounds {
        public int width;
        public int height;
    }

    /** The key events of the score screens, handed on by ScoreSubmitter. */
    public static TextKeyReader input;

    public Bounds bounds = new Bounds();

    /** Entries in the ranking; above five, only the top three and the player's own row show. */
    public int count;

    /** Five rows of name, score and time. */
    public String[][] rows = new String[5][3];

    /** The player's time, score and place in the ranking. */
    public int total;

    public int bonus;

    public int rank;

    public char[] nameInput = new char[3];

    public int nameX;

    public char[] phoneInput = new char[9];

    public int phoneX;

    private int state = 9;

    private final int score;

    private final long time;

    private static boolean finished;

    public Screen(BitmapFont font, String[] texts, int score, long time, String name) {
        finished = false;
        this.score = score;
        this.time = time;
        for (int i = 0; i < 3; i++) {
            nameInput[i] = name != null && i < name.length() ? name.charAt(i) : '-';
        }
        for (int i = 0; i < 9; i++) {
            phoneInput[i] = '_';
        }
    }

    public int getState() {
        return state;
    }

    public static boolean isFinished() {
        return finished;
    }

    /** Reads the keys of the state shown. */
    public void advance() {
        while (input != null && input.open) {
            char key = input.read();
            if (input.delay != 0) {
                continue;
            }
            boolean confirm = key == 0 || key == 2;
            if (key == 1 && state != 4 && state != 5 && state != 6) {
                finished = true;
            } else if (state == 9) {
                enterName(key, confirm);
            } else if (state == 10) {
                enterPhone(key, confirm);
            } else if (state == 8 && confirm) {
                state = 7;
            } else if (state == 7) {
                finished = true;
            } else if ((state == 0 || state == 3) && key == 2) {
                start();
            }
        }
    }

    private void enterName(char key, boolean confirm) {
        if (confirm) {
            state = 10;
        } else if (key == 3) {
            nameX = nameX > 0 ? nameX - 1 : 2;
        } else if (key == 4) {
            nameX = nameX < 2 ? nameX + 1 : 0;
        } else if (key == 5 || key == 6) {
            String[] letters = GameEngine.alphabet;
            int at = 0;
            while (at < letters.length && letters[at].charAt(0) != nameInput[nameX]) {
                at++;
            }
            at = (at + (key == 6 ? 1 : letters.length - 1)) % letters.length;
            nameInput[nameX] = letters[at].charAt(0);
        }
    }

    private void enterPhone(char key, boolean confirm) {
        if (confirm) {
            start();
        } else if (key >= '0' && key <= '9' && phoneX < phoneInput.length) {
            phoneInput[phoneX++] = key;
        } else if (key == 3 && phoneX > 0) {
            phoneInput[--phoneX] = '_';
        }
    }

    /** Sends the request on a thread of its own. */
    public void start() {
        state = 4;
        new Thread(this).start();
    }

    public void run() {
        HttpConnection connection = null;
        String reply;
        try {
            String phone = new String(phoneInput, 0, phoneX);
            connection = (HttpConnection) Connector.open(ScoreSubmitter.url + "&appCode=" + AppConfig.appCode
                    + "&score=" + score + "&time=" + time + "&name=" + new String(nameInput) + "&phone=" + phone);
            state = 5;
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                state = 3;
                return;
            }
            state = 6;
            reply = ResourceLoader.readText(connection.openInputStream());
        } catch (Exception e) {
            e.printStackTrace();
            state = 0;
            return;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
        state = parseReply(reply) ? (score > 0 ? 8 : 7) : 3;
    }

    /** Fills the ranking from a reply; false when the reply cannot be read. */
    public boolean parseReply(String reply) {
        try {
            String[] lines = ResourceLoader.split(reply, '\n');
            String[] first = ResourceLoader.split(lines[0], ' ');
            count = Integer.parseInt(first[0]);
            rank = Integer.parseInt(first[1]);
            bonus = Integer.parseInt(first[2]);
            total = Integer.parseInt(first[3]);
            for (int i = 0; i < 5; i++) {
                String[] line = i + 1 < lines.length ? ResourceLoader.split(lines[i + 1], ' ') : null;
                rows[i][0] = line != null ? line[0] : "---";
                rows[i][1] = line != null ? String.valueOf(Integer.parseInt(line[1])) : "0";
                rows[i][2] = line != null ? String.valueOf(Long.parseLong(line[2])) : "0";
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public abstract void paint(Graphics g);
}
