/*
 * Runs a high-score flow held in a HighScoreEntry on top of a subclass's game: the subclass calls
 * update and paintGame each frame and runs its own logic only when they return false. startGame
 * stores the final score and time, then shows a ScoreScreen in the game-over state. update
 * advances that screen until ScoreScreen reports finished; commitAndReset then returns to play.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {

    private int state;
    private static final int STATE_PLAYING  = -1;
    private static final int STATE_GAME_OVER = 1001;
    private static final int STATE_SCORE_ENTRY = 1002;

    public HighScoreEntry  engine;

    private String highscoreKey = "highscore_yours";

    public final boolean isGameOver()        { return state == STATE_GAME_OVER; }
    public final boolean isHighScoreShown()  { return state == STATE_SCORE_ENTRY; }
    public final void setGameOver()          { state = STATE_GAME_OVER; }

    /**
     * Single exit from the score flow: clears pending key input, leaves the game-over state and
     * hands control back through onUpdate.
     */
    private void commitAndReset() {
        engine.textInput.reset();
        state = STATE_PLAYING;
        onUpdate();
    }

    public abstract void onUpdate();
    public abstract Image getBackgroundImage();

    public final void setPlayerName(String name) { engine.playerName = name; }

    public GameCanvas() {
        engine = new HighScoreEntry(this);
    }

    public void keyPressed(int keyCode)  { engine.textInput.press(keyCode); }
    public void keyReleased(int keyCode) { engine.textInput.release(keyCode); }

    /**
     * True means the score flow used this frame.
     */
    public final boolean update() {
        System.currentTimeMillis();

        if (isGameOver()) {
            if (ScoreScreen.isFinished())
                commitAndReset();
            else
                engine.currentScreen.advance();
            return true;
        }
        if (isHighScoreShown()) {
            engine.processKeys();
            return true;
        }
        return false;
    }

    public final void startGame(int score, int time) {
        // Negative values become 1, so a score of -5 is stored as 1 and counts as positive below.
        if (score < 0) score = 1;
        if (time  < 0) time  = 1;

        engine.score       = score;
        engine.elapsedTime = time;

        RecordStore.clearRecord(highscoreKey);

        // insertScore never places a score of 0, and negatives are already 1, so this exit is
        // taken only for a score of exactly 0.
        if (!engine.insertScore() && engine.score <= 0) {
            commitAndReset();
            return;
        }
        engine.typedName    = new StringBuffer();
        engine.currentScreen = new ScoreScreen(engine, engine.score, engine.elapsedTime, engine.playerName);
        setGameOver();
    }

    public final boolean paintGame(Graphics g) {
        if (isGameOver()) {
            engine.currentScreen.paint(g);
            return true;
        }
        if (isHighScoreShown()) {
            HighScoreEntry.logDebug();
            return true;
        }
        return false;
    }

    /**
     * Shows a ScoreScreen with zero score and time and calls its start.
     */
    public final void restartGame() {
        engine.currentScreen = null;
        engine.currentScreen = new ScoreScreen(engine, 0, 0, engine.playerName);
        setGameOver();
        engine.currentScreen.start();
    }
}
