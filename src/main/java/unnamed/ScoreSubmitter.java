package unnamed;

import game.CheckersMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen CheckersMidlet switches to for the online ranking: uploadFlag 1 uploads the last
 * score, 0 only views the ranking. When the score screen is finished, it switches back.
 */
public final class ScoreSubmitter extends GameCanvas {

    public static int uploadFlag;

    public static String[] menuItems;

    public static String[] menuTexts;

    /** The score server's address. */
    public static String url;

    public CheckersMidlet midlet;

    /** Set once the score screen of this visit is built. */
    private boolean started;

    public ScoreSubmitter(CheckersMidlet midlet, String url) {
        this.midlet = midlet;
        ScoreSubmitter.url = url;
        Screen.input = engine.textInput;
    }

    public void onUpdate() {
        started = false;
        midlet.changeCanvas();
    }

    public Image getBackgroundImage() {
        return null;
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        paintGame(g);
    }

    /** One pass of the loop while this screen is shown: as CheckersCanvas.tickFrame does. */
    public void submit() {
        if (!started) {
            started = true;
            if (uploadFlag == 1) {
                setPlayerName(GameEngine.enteredName);
                startGame(GameEngine.uploadScore, GameEngine.stepCount);
            } else {
                restartGame();
            }
        }
        update();
        repaint();
        try {
            Thread.sleep(80L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
