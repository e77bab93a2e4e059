/*
 * With the proxy in use, opens ONLINE RANKING from HIGH SCORES while no score server runs and
 * expects score state 0. The left soft key retries, and with a server started it reaches state 7.
 * After the server is gone, a later visit shows state 0 again, and a retry still stays at 0. The
 * right soft key leaves to screen 29.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OnlineErrorTest {

    @Test
    public void noServerShowsConnectErrorWithRetryAndLeave() throws Exception {
        Handset.useProxy();
        Handset.toHomeMenu();
        Handset.choose("HIGH SCORES");
        Handset.waitForScreen(29, 2000);
        Handset.choose("ONLINE RANKING");
        Handset.waitForScoreState(0);

        // The server is destroyed and waited for in finally. Every later step runs with no server,
        // and no process is left behind when an assertion fails.
        Process server = Handset.startScoreServer();
        try {
            Handset.press(Handset.SOFT_LEFT);
            Handset.waitForScoreState(7);
        } finally {
            server.destroy();
            server.waitFor();
        }
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(29, 2000);
        // a second ONLINE RANKING only flips GameEngine's soundEnabled; the third shows the screen
        Handset.choose("ONLINE RANKING");
        Handset.choose("ONLINE RANKING");
        Handset.waitForScoreState(0);
        Handset.press(Handset.SOFT_LEFT);
        // The retry without a server lands back in state 0.
        Handset.waitForScoreState(0);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForGame();
        assertEquals(29, Handset.screenState());
    }
}
