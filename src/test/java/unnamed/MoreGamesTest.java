/*
 * Starts the MIDlet with a URL_ECAP_GMG property line and checks that the home menu then lists
 * MORE GAMES. It also checks that choosing it passes the URL to the emulator, stops the game
 * thread and clears running. The static requests buffer is filled by the emulator's message
 * listener and read by the final assertion.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class MoreGamesTest {

    private static final StringBuffer requests = new StringBuffer();

    @Test
    public void moreGamesHandsTheUrlOnAndQuits() throws Exception {
        // Title and text are appended one after the other, so the URL may appear in either of
        // them.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requests.append(title).append(text);
            }
        });
        Handset.start("URL_ECAP_GMG: http://localhost/more-games\n");
        // Waits up to 20000 ms for screen 16 at startup. FIRE then leads to the home menu, screen
        // 0.
        Handset.waitForScreen(16, 20000);
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(0, 2000);
        Object engine = Handset.get(Handset.get(Handset.midlet, "gameView"), "menuScreen");
        assertTrue(Arrays.asList((String[]) Handset.get(engine, "homeMenu")).contains("MORE GAMES"));

        Handset.choose("MORE GAMES");
        Thread gameThread = (Thread) Handset.get(Handset.midlet, "gameThread");
        // Waits up to 3000 ms, and the game thread must have ended by then. The 200 ms sleep gives
        // the message time to reach the listener.
        gameThread.join(3000);
        assertFalse(gameThread.isAlive());
        Thread.sleep(200);
        assertTrue(requests.toString(), requests.toString().indexOf("http://localhost/more-games") != -1);
        assertEquals(Boolean.FALSE, Handset.get(Handset.midlet, "running"));
    }
}
