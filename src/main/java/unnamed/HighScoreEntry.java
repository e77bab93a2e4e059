package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Manages the local top-five high-score table and the on-screen letter-entry system.
 *
 * <h3>Purpose</h3>
 * When a game ends, {@link #insertScore()} checks whether the player's score
 * reaches any existing entry.  If so, room is made for a new entry, the
 * player's name is typed with the keypad letter grid, and the updated
 * top-five list is persisted via {@link RecordStore}.
 *
 * <h3>Letter-entry mechanics</h3>
 * Each row of the letter grid belongs to a keypad key (2-9).  Pressing a
 * new digit key selects the first letter of that key; pressing the same
 * key again steps to its next letter.  The selected {@link #currentChar}
 * always follows the cursor.
 *
 * <h3>Score persistence</h3>
 * The top-five list is serialised as a single {@link DataOutputStream}
 * {@code UTF} string in the form {@code "score#name#score#name#..."} and
 * written to the {@code "highscores"} {@link RecordStore} slot.
 */
public final class HighScoreEntry
{
    // -----------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------

    /**
     * The letter grid for the score-entry screen.
     * Rows correspond to digit keys 2-9 (index 0-7); each row lists the
     * characters that appear under that key on a standard mobile keypad.
     */
    public static final char[][] keypadLetters =
    {
        { 'A', 'B', 'C' },
        { 'D', 'E', 'F' },
        { 'G', 'H', 'I' },
        { 'J', 'K', 'L' },
        { 'M', 'N', 'O' },
        { 'P', 'Q', 'R', 'S' },
        { 'T', 'U', 'V' },
        { 'W', 'X', 'Y', 'Z' }
    };

    /** Reference to the parent game canvas; used to switch its state and get its header image. */
    public GameCanvas canvas;

    /** Configured high-score entries.  Index 0 = highest rank. */
    public int[]  scores;

    /** Names belonging to the entries in {@link #scores}. */
    public String[] names;

    /** Array index of the slot the player is currently naming. */
    public int rank;

    // -----------------------------------------------------------------------
    // Score-entry cursor / input state
    // -----------------------------------------------------------------------

    /** Current row in the letter grid (0-7). */
    public int letterRow;

    /** Current column within {@link #letterRow} (0-based). */
    public int letterCol;

    /** The character currently selected by the player. */
    public char currentChar;

    /** In-progress player name as it is typed. */
    public StringBuffer typedName;

    /** Player name set via {@link GameCanvas#setPlayerName}. */
    public String playerName;

    /** Reader for the key events of this screen. */
    public TextKeyReader textInput;

    // -----------------------------------------------------------------------
    // Score screen state
    // -----------------------------------------------------------------------

    /** The score being entered into the table. */
    public int score;

    /** Time value passed along with the score. */
    public long elapsedTime;

    /** Active screen being rendered (null = no screen yet). */
    public ScoreScreen currentScreen;

    // -----------------------------------------------------------------------
    // Construction
    // -----------------------------------------------------------------------

    /**
     * Constructs the high-score table bound to the given canvas.
     *
     * @param canvas the game canvas whose state will be gated
     */
    public HighScoreEntry(GameCanvas canvas)
    {
        // Building the entry switches the canvas to full-screen mode. Names stay null until a slot
        // is filled.
        this.currentScreen = null;
        canvas.setFullScreenMode(true);
        this.canvas = canvas;
        this.textInput = new TextKeyReader();
        this.scores = new int[5];
        this.names  = new String[5];
    }

    /** Convenience: integer to string via the {@code +""} trick. */
    public static String intToString(int n) { return n + ""; }

    // -----------------------------------------------------------------------
    // Input processing
    // -----------------------------------------------------------------------

    /**
     * Drains the {@link #textInput} events and moves the letter-grid cursor
     * for each key.  Key code 0 or 2 stores the typed name, saves the table
     * and shows the {@link ScoreScreen}; key code 1 shows the
     * {@link ScoreScreen} without saving.
     */
    public final void processKeys() {
        // The entered score is written into the reserved slot on every call, before any key is
        // read.
        scores[rank] = score;
        while (textInput.open) {
            char key = textInput.read();
            // Events with a nonzero delay are read and dropped without moving the cursor.
            if (textInput.delay != 0) continue;

            // Digit characters pick a row, so '5' gives row 3 (J, K, L). Pressing the same digit
            // again steps the column and wraps, so on row 4 column 3 goes back to 0.
            if (key >= '2' && key <= '9') {
                int idx = key - '2';
                if (idx != letterRow) {
                    letterRow = idx;
                    letterCol = 0;
                } else {
                    letterCol = nextIndex(letterCol, keypadLetters[letterRow].length);
                }
            } else if (key == 0 || key == 2) {  // Confirm name
                // The letter under the cursor is always added on confirm, so a name can reach 8
                // characters: 7 typed plus this one.
                typedName.append(currentChar);
                names[rank] = typedName.toString();
                saveScores();
                currentScreen = new ScoreScreen(this, score, elapsedTime, playerName);
                canvas.setGameOver();
            } else if (key == 1) {               // Leave without saving
                currentScreen = new ScoreScreen(this, score, elapsedTime, playerName);
                canvas.setGameOver();
            } else if (key == 5) {               // Previous letter
                if (letterCol > 0) {
                    letterCol--;
                } else {
                    // At column 0 the cursor goes to the last letter of the previous row, and row
                    // 0 wraps to row 7. Empty rows are skipped.
                    do {
                        letterRow = letterRow > 0 ? letterRow - 1 : keypadLetters.length - 1;
                    } while (keypadLetters[letterRow].length == 0);
                    letterCol = keypadLetters[letterRow].length - 1;
                }
            } else if (key == 6) {               // Next letter
                if (letterCol < keypadLetters[letterRow].length - 1) {
                    letterCol++;
                } else {
                    do {
                        // Past the last column the cursor goes to the first letter of the next
                        // row, and row 7 wraps to row 0.
                        letterRow = letterRow < keypadLetters.length - 1 ? letterRow + 1 : 0;
                    } while (keypadLetters[letterRow].length == 0);
                    letterCol = 0;
                }
            } else if (key == 4) {               // Append current letter
                // Key 4 never grows the typed name past 7 letters.
                if (typedName.length() < 7) typedName.append(currentChar);
            } else if (key == 3 && typedName.length() > 0) {  // Delete last letter
                // The cursor jumps to the letter being deleted before it is removed. A letter not
                // in the grid leaves the cursor where it was.
                findKey(typedName.charAt(typedName.length() - 1), keypadLetters);
                typedName.deleteCharAt(typedName.length() - 1);
            }

            // Sync currentChar to whatever the cursor is now pointing at
            currentChar = keypadLetters[letterRow][letterCol];
        }
    }

    /** Advances {@code i}, wrapping to 0 when it reaches {@code length}. */
    private static int nextIndex(int i, int length) {
        // For example, nextIndex(3, 4) gives 0 and nextIndex(1, 3) gives 2.
        if (++i == length) i = 0;
        return i;
    }

    /**
     * Positions the cursor at the grid slot that matches {@code key}.
     * Used to restore the cursor when the last typed letter is deleted.
     */
    private void findKey(char key, char[][] letters) {
        for (int row = 0; row < letters.length; row++)
            for (int col = 0; col < letters[row].length; col++)
                if (letters[row][col] == key) { this.letterRow = row; letterCol = col; return; }
    }

    // -----------------------------------------------------------------------
    // Persistence
    // -----------------------------------------------------------------------

    /**
     * Serialises all five score/name pairs into a single UTF string using
     * the wire format {@code "score#name#score#name#..."} and writes it to
     * the {@code "highscores"} {@link RecordStore} slot.
     */
    private void saveScores() {
        // Scores 90 and 70 named AB and CD start the string as "90#AB#70#CD#". A name never set is
        // appended as the text null. Any exception is swallowed, and the in-memory table is left
        // as it is.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos       = new DataOutputStream(baos);
            StringBuffer sb            = new StringBuffer();

            for (int i = 0; i < 5; i++) {
                sb.append(scores[i]);
                sb.append("#");
                sb.append(names[i]);
                sb.append("#");
            }

            dos.writeUTF(sb.toString());
            // DataOutputStream writes straight through, so baos already holds the bytes before
            // close.
            RecordStore.writeRecord("highscores", baos);
            dos.close();
        } catch (Exception e) { /* silently ignore serialisation failure */ }
    }

    /**
     * Checks whether the current {@link #score} qualifies for a top-five
     * placement and, if so, makes room by shifting lower entries down.
     *
     * @return {@code true} if the score was inserted
     */
    public final boolean insertScore() {
        // The first slot whose score is not above the new one takes it, so on a tie the new score
        // ranks above the old. A score of 0 or below never qualifies.
        boolean qualifies = false;

        for (int i = 0; i < 5; i++) {
            if (score > 0 && score >= scores[i]) {
                qualifies = true;
                rank = i;
                break;
            }
        }

        if (!qualifies) return false;

        // The last entry drops out. With {90, 70, 50, 0, 0} and a score of 70, rank is 1 and the
        // table becomes {90, 0, 70, 50, 0}; processKeys then writes 70 into slot 1.
        for (int i = 4; i > rank; i--) {
            scores[i] = scores[i - 1];
            names[i]  = names[i - 1];
        }

        scores[rank] = 0;
        names[rank]  = "";
        return true;
    }

    /** Prints a debug marker. */
    public static void logDebug() {
        System.out.println("111111111111111111");
    }

    // -----------------------------------------------------------------------
    // Rendering
    // -----------------------------------------------------------------------

    /**
     * Renders a label, a row of nine characters and a marker under the
     * active position.
     */
    public final void drawNameEntry(Graphics g, char[] chars, int charIndex, String label) {
        ScoreScreen.drawBackground(g);
        BitmapFont font = GameEngine.font;
        // Each draw copies the engine's canvas size into AppConfig.
        AppConfig.screenWidth  = GameEngine.screenWidth;
        AppConfig.screenHeight = GameEngine.screenHeight;

        int cx     = AppConfig.screenWidth  / 2;
        int bodyY  = AppConfig.screenHeight / 2;
        int charW  = 13;
        int offset = -3 * charW;

        font.drawWrapped(g, label, 5, bodyY - 40,
                GameEngine.screenWidth - 10, 80, Graphics.TOP | Graphics.HCENTER);

        // Nine characters sit 13 px apart with the fifth at cx. On a 128 px screen cx is 64, so
        // they run from 12 to 116. chars needs at least nine entries.
        for (int i = 0; i < 9; i++)
            font.drawString(g, new String("" + chars[i]),
                    cx - 4 * charW + i * charW, bodyY, Graphics.TOP | Graphics.HCENTER);

        // The marker sits under chars[charIndex], so charIndex 4 puts it at cx.
        font.drawString(g, new String("-"),
                cx + offset + (charIndex - 1) * charW, bodyY + 10,
                Graphics.TOP | Graphics.HCENTER);

        GameEngine.drawBottomButtons(g,
                CheckersCanvas.texts[GameEngine.textOk],
                CheckersCanvas.texts[GameEngine.textBack]);
    }

    /**
     * Renders a label, a row of three characters and a marker under the
     * active position.
     */
    public final void drawScoreCard(Graphics g, char[] chars, int charIndex, String label) {
        ScoreScreen.drawBackground(g);
        BitmapFont font = GameEngine.font;
        AppConfig.screenWidth  = GameEngine.screenWidth;
        AppConfig.screenHeight = GameEngine.screenHeight;

        int cx    = AppConfig.screenWidth  / 2;
        int bodyY = AppConfig.screenHeight / 2;

        font.drawString(g, label, cx, bodyY - 40, Graphics.TOP | Graphics.HCENTER);
        // Three characters sit 20 px apart around cx. The marker falls under chars[charIndex] for
        // charIndex 0 to 2.
        font.drawString(g, new String("" + chars[0]), cx - 20, bodyY, Graphics.TOP | Graphics.HCENTER);
        font.drawString(g, new String("" + chars[1]), cx,      bodyY, Graphics.TOP | Graphics.HCENTER);
        font.drawString(g, new String("" + chars[2]), cx + 20, bodyY, Graphics.TOP | Graphics.HCENTER);
        font.drawString(g, new String("-"), cx + (charIndex - 1) * 20, bodyY + 10,
                Graphics.TOP | Graphics.HCENTER);

        GameEngine.drawBottomButtons(g,
                CheckersCanvas.texts[GameEngine.textOk],
                CheckersCanvas.texts[GameEngine.textBack]);
    }

    /**
     * Renders a plain message screen with optional top-banner image,
     * word-wrapping, and soft-key prompts.
     *
     * @param g       the graphics context
     * @param message the text to display; when equal to {@code Labels.errorConnect}
     *                the error soft keys are shown
     */
    public final void drawMessage(Graphics g, String message) {
        ScoreScreen.drawBackground(g);
        BitmapFont font = GameEngine.font;
        AppConfig.screenWidth  = GameEngine.screenWidth;
        AppConfig.screenHeight = GameEngine.screenHeight;
        g.setClip(0, 0, AppConfig.screenWidth, AppConfig.screenHeight);

        int textHeight = AppConfig.screenHeight;
        int usedH      = 0;

        Image headerImage = canvas.getBackgroundImage();
        if (headerImage != null) {
            g.drawImage(headerImage, AppConfig.screenWidth / 2 - headerImage.getWidth() / 2, 0,
                    Graphics.TOP | Graphics.LEFT);
            // A header image shrinks the text area by its height, and the text starts just below
            // it.
            textHeight -= headerImage.getHeight();
            usedH = headerImage.getHeight();
        }

        font.textWidth(message.toCharArray());
        font.drawWrapped(g, message, 4, usedH, AppConfig.screenWidth - 8, textHeight,
                Graphics.HCENTER | Graphics.VCENTER);

        // String content, not identity, selects the error soft keys.
        if (message.equals(Labels.errorConnect)) {
            GameEngine.drawBottomButtons(g,
                    CheckersCanvas.texts[GameEngine.textIndexErrorLeftKey],
                    CheckersCanvas.texts[GameEngine.textBack]);
        } else {
            GameEngine.drawBottomButtons(g,
                    CheckersCanvas.texts[GameEngine.textOk],
                    CheckersCanvas.texts[GameEngine.textBack]);
        }
    }
}
