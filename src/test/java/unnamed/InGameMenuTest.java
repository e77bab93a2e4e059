/*
 * Plays through the in-game menu of a custom game. It opens the menu with the left soft key and
 * resumes, then makes moves and restarts. It walks the EXIT and MAIN MENU confirmations back and
 * forth, and finally accepts MAIN MENU. menuShown reads the static CheckersCanvas.showingMenu flag
 * and is the test's check that the menu overlay is up or down.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InGameMenuTest {

    private static boolean menuShown() throws Exception {
        return ((Boolean) Handset.get("unnamed.CheckersCanvas", "showingMenu")).booleanValue();
    }

    @Test
    public void resumeRestartExitAndMainMenu() throws Exception {
        Handset.toHomeMenu();
        // These keys change the custom-game options before the game starts.
        Handset.toGame("CUSTOM GAME", new int[] {Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.LEFT});
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(17, 2000);
        assertTrue(menuShown());
        Handset.choose("RESUME");
        Thread.sleep(300);
        assertTrue(!menuShown());

        // After these moves cell 112 must be empty. The restart checks below depend on this.
        Handset.play(new int[] {'1', '1', '1', Handset.FIRE, '1', Handset.FIRE});
        assertEquals(-1, Handset.pieceAt(112));
        Handset.press(Handset.SOFT_LEFT);
        Handset.choose("RESTART");
        Handset.waitForScreen(27, 2000);
        Handset.press(Handset.SOFT_LEFT);
        // The game state, the hidden menu and status 2 must hold together before the board cells
        // are read.
        Handset.waitFor("the board rebuilt", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.gameState() == 2 && !menuShown() && Handset.status() == 2;
            }
        });
        // A restart puts a seat-0 piece back on cell 112, leaves cell 103 empty and makes player 1
        // current.
        assertEquals(0, Handset.call(Handset.model(), "seatOf", Handset.pieceAt(112)));
        assertEquals(-1, Handset.pieceAt(103));
        assertEquals(new Integer(1), Handset.get(Handset.model(), "currentPlayer"));

        Handset.press(Handset.SOFT_LEFT);
        Handset.choose("EXIT");
        // Screens 25 and 26 are the EXIT and MAIN MENU confirmations. The right soft key declines
        // and returns to menu screen 17.
        Handset.waitForScreen(25, 2000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(17, 2000);
        Handset.choose("MAIN MENU");
        Handset.waitForScreen(26, 2000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(17, 2000);
        Handset.choose("MAIN MENU");
        Handset.waitForScreen(26, 2000);
        // The left soft key accepts the second MAIN MENU, which ends on screen 0 with gameState 7.
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(0, 2000);
        assertEquals(7, Handset.gameState());
    }
}
