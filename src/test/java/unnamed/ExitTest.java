/*
 * EXIT asks first: SOFT_RIGHT returns to the home menu with running still true. SOFT_LEFT stops
 * the game thread within three seconds and clears running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAsksNoReturnsYesEnds() throws Exception {
        Handset.toHomeMenu();
        Handset.choose("EXIT");
        Handset.waitForScreen(25, 2000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(0, 2000);
        assertEquals(Boolean.TRUE, Handset.get(Handset.midlet, "running"));

        Handset.choose("EXIT");
        Handset.waitForScreen(25, 2000);
        Handset.press(Handset.SOFT_LEFT);
        Thread gameThread = (Thread) Handset.get(Handset.midlet, "gameThread");
        gameThread.join(3000);
        assertFalse(gameThread.isAlive());
        assertEquals(Boolean.FALSE, Handset.get(Handset.midlet, "running"));
    }
}
