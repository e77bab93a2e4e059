package unnamed;

import game.CheckersMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen CheckersMidlet switches to for the online ranking: uploadFlag 1 uploads the last
 * score, 0 only views the ranking.
 */
public final class ScoreSubmitter extends GameCanvas {

    public static int uploadFlag;

    public static String[] menuItems;

    public static String[] menuTexts;

    /** The score server's address. */
    public static String url;

    public CheckersMidlet midlet;

    public ScoreSubmitter(CheckersMidlet midlet, String url) {
        this.midlet = midlet;
        ScoreSubmitter.url = url;
    }

    public void onUpdate() {
    }

    public Image getBackgroundImage() {
        return null;
    }

    protected void paint(Graphics g) {
    }

    public void submit() {
    }
}
