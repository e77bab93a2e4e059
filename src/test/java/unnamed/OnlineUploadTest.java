/*
 * Wins a two-human game, then follows the left soft key through screens 21 to 24 into the online
 * upload. It enters the name A0- and a phone number. It checks the exact query the score server
 * logged, then the name, rank and bonus on the ranking result. The score and step count are read
 * back from GameEngine after the upload, so the expected query uses the same values the game sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OnlineUploadTest {

    @Test
    public void aPlacingScoreIsUploadedWithNameAndPhoneAndRanked() throws Exception {
        Handset.useProxy();
        Process server = Handset.startScoreServer();
        try {
            Handset.toHomeMenu();
            Handset.winTwoHumanGame();
            Handset.press(Handset.SOFT_LEFT);
            Handset.waitForScreen(21, 2000);
            Handset.press(Handset.SOFT_LEFT);
            Handset.waitForScreen(22, 3000);
            // DOWN changes the selection on screen 22 before the left soft key goes on to screen
            // 23.
            Handset.press(Handset.DOWN);
            Handset.press(Handset.SOFT_LEFT);
            Handset.waitForScreen(23, 2000);
            Handset.press(Handset.SOFT_LEFT);
            Handset.waitForScreen(24, 2000);
            Handset.press(Handset.SOFT_LEFT);

            Handset.waitForScoreState(9);
            // Name entry starts as A followed by two dashes.
            assertEquals("A--", new String((char[]) Handset.get(Handset.scoreScreen(), "nameInput")));
            // the second letter: '-' is followed by '0' in GameEngine.alphabet
            Handset.press(Handset.RIGHT);
            // RIGHT moves to the second letter and DOWN turns it from '-' to '0', giving A0-.
            Handset.press(Handset.DOWN);
            Handset.press(Handset.FIRE);
            Handset.waitForScoreState(10);
            String phone = "555123456";
            // Each digit is pressed as its own key code.
            for (int i = 0; i < phone.length(); i++) {
                Handset.press(phone.charAt(i));
            }
            Handset.press(Handset.FIRE);
            Handset.waitForScoreState(8);
            // the best count of the human seats, seat 4's one move, and its score
            int steps = ((Integer) Handset.get("unnamed.GameEngine", "stepCount")).intValue();
            Object score = Handset.get("unnamed.GameEngine", "uploadScore");
            assertEquals(1, steps);
            String request = Handset.serverLog.toString();
            // The fields must appear in this order. time is the step count, 1 here, and score is
            // GameEngine's uploadScore.
            assertTrue(request, request.indexOf("idCompany=1&appCode=LQNS63002&score=" + score + "&time=" + steps
                    + "&name=A0-&phone=555123456") != -1);

            Handset.press(Handset.FIRE);
            Handset.waitForScoreState(7);
            Object screen = Handset.scoreScreen();
            assertEquals("A0-", ((String[][]) Handset.get(screen, "rows"))[0][0]);
            // As the only upload, the score ranks 1 and its bonus equals the uploaded score.
            assertEquals(new Integer(1), Handset.get(screen, "rank"));
            assertEquals(score, Handset.get(screen, "bonus"));

            Handset.press(Handset.FIRE);
            Handset.waitForGame();
            Handset.waitForScreen(0, 2000);
        } finally {
            server.destroy();
        }
    }
}
