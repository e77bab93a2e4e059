/*
 * Against a local score server, uploads three scores by setting GameEngine's and ScoreSubmitter's
 * static fields and calling changeCanvas. After each upload it checks the rank returned, and at
 * the end it checks the ranking view's count and rows. upload walks the score screen from state 9
 * through 8 to 7. back leaves with the right soft key and waits for the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OnlineRankingTest {

    /** What GameEngine's state 24 does on confirm, for a score of the given steps and name. */
    private static void upload(int steps, String name) throws Exception {
        Handset.set("unnamed.GameEngine", "stepCount", new Integer(steps));
        // The score is 1000 - 5 × steps. Four steps give 980, two give 990 and nine give 955, the
        // values in the expected rows.
        Handset.set("unnamed.GameEngine", "uploadScore", new Integer(1000 - steps * 5));
        Handset.set("unnamed.GameEngine", "enteredName", name);
        Handset.set("unnamed.ScoreSubmitter", "uploadFlag", new Integer(1));
        Handset.midlet.getClass().getMethod("changeCanvas", new Class[0]).invoke(Handset.midlet, new Object[0]);
        Handset.waitForScoreState(9);
        // FIRE, '1', FIRE moves the score screen from state 9 to 8, and a last FIRE reaches the
        // result state 7.
        Handset.press(Handset.FIRE);
        Handset.press('1');
        Handset.press(Handset.FIRE);
        Handset.waitForScoreState(8);
        Handset.press(Handset.FIRE);
        Handset.waitForScoreState(7);
    }

    private static void back() throws Exception {
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForGame();
    }

    @Test
    public void uploadsRankByScoreAndTheViewShowsTheTopFive() throws Exception {
        Handset.useProxy();
        Process server = Handset.startScoreServer();
        try {
            Handset.toHomeMenu();
            upload(4, "BBB");
            back();
            upload(2, "AAA");
            // AAA's 990 beats BBB's 980, so it ranks 1. CCC's 955 ranks 3 below both.
            assertEquals(new Integer(1), Handset.get(Handset.scoreScreen(), "rank"));
            back();
            upload(9, "CCC");
            assertEquals(new Integer(3), Handset.get(Handset.scoreScreen(), "rank"));
            back();

            Handset.choose("HIGH SCORES");
            Handset.waitForScreen(29, 2000);
            Handset.choose("ONLINE RANKING");
            Handset.waitForScoreState(7);
            Object screen = Handset.scoreScreen();
            String[][] rows = (String[][]) Handset.get(screen, "rows");
            assertEquals(new Integer(3), Handset.get(screen, "count"));
            // count is 3, yet a fourth row is read. It must hold "---" and 0 for the empty place.
            assertEquals("AAA 990 BBB 980 CCC 955 --- 0", rows[0][0] + " " + rows[0][1] + " " + rows[1][0] + " "
                    + rows[1][1] + " " + rows[2][0] + " " + rows[2][1] + " " + rows[3][0] + " " + rows[3][1]);
            back();
            Handset.waitForScreen(29, 2000);
        } finally {
            // The server is destroyed even when an assertion fails.
            server.destroy();
        }
    }
}
