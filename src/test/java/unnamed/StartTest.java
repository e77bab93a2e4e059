/*
 * Boots the MIDlet through Handset and waits for screens 13, 12 and 16 in turn, each with a longer
 * timeout, and checks GameEngine's static loadDone. It then presses FIRE and expects screen 0 with
 * the five-entry home menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenLoadingThenTitleThenHomeMenu() throws Exception {
        Handset.start("");
        Handset.waitForScreen(13, 5000);
        Handset.waitForScreen(12, 10000);
        Handset.waitForScreen(16, 20000);
        assertTrue(((Boolean) Handset.get("unnamed.GameEngine", "loadDone")).booleanValue());
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(0, 2000);
        Object engine = Handset.get(Handset.get(Handset.midlet, "gameView"), "menuScreen");
        assertArrayEquals(new String[] {"PLAY", "HIGH SCORES", "HELP", "ABOUT", "EXIT"},
                (String[]) Handset.get(engine, "homeMenu"));
    }
}
