package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.CheckersCanvas;
import unnamed.ScoreSubmitter;

/**
 * Runs its own loop thread from the constructor. Each pass either submits scores or ticks the
 * game, depending on which screen changeCanvas last chose.
 */
public class CheckersMidlet extends MIDlet implements Runnable {

    public CheckersCanvas gameView;
    public ScoreSubmitter scoreSubmitter;
    public Display display;
    public volatile boolean running = true;
    public static boolean quitting = false;
    public Thread gameThread;
    public boolean firstStart = true;
    public volatile boolean submitting;

    public CheckersMidlet() {
        gameView = new CheckersCanvas(this);
        scoreSubmitter = new ScoreSubmitter(this, "http://scores.example/2dtimeshock/processScore.php?idCompany=1");
        display = Display.getDisplay(this);

        gameThread = new Thread(this);
        gameThread.start();
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void pauseApp() {
    }

    /**
     * Only the first start sets the screen, so a resume after pauseApp keeps whichever of the two
     * screens was current.
     */
    public void startApp() throws MIDletStateChangeException {
        if (firstStart) {
            display.setCurrent(gameView);
            firstStart = false;
        }
    }

    public void quitApp() {
        quitting = true;
        running = false;

    }

    /**
     * Each call flips between the two screens. run reads submitting on its next pass, so in any
     * pass only one of them does work.
     */
    public void changeCanvas() {
        submitting = !submitting;
        if (submitting == true) {
            display.setCurrent(scoreSubmitter);
        } else {
            display.setCurrent(gameView);
        }

    }

    public void run() {
        while (running) {
            if (submitting == true) {
                scoreSubmitter.submit();
            } else {
                gameView.tickFrame();
            }

        }
        // Reached after quitApp clears running. References are dropped before System.gc, then the
        // MIDlet reports itself destroyed from this thread.
        try {
            scoreSubmitter = null;

            gameView.menuScreen = null;
            gameView.selector = null;
            gameView.model = null;
            gameView=null;

            System.gc();
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();

        }
        notifyDestroyed();
        System.out.println("out of run");
    }
}
