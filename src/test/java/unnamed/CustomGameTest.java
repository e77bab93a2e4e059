package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomGameTest {

    @Test
    public void theSeatSetupDecidesTheSeatsAndTurnsPassBetweenThem() throws Exception {
        Handset.toHomeMenu();
        Handset.choose("PLAY");
        Handset.choose("FREE PLAY");
        Handset.choose("CUSTOM GAME");
        Handset.waitForScreen(14, 2000);
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(19, 2000);
        // seat 1 to EMPTY: no human seat, so the game may not start
        Handset.press(Handset.RIGHT);
        Handset.press(Handset.RIGHT);
        Handset.press(Handset.FIRE);
        Thread.sleep(300);
        assertEquals(19, Handset.screenState());
        // seat 1 back to PLAYER, seat 4 from CPU to PLAYER
        Handset.toGame(null, new int[] {Handset.LEFT, Handset.LEFT, Handset.DOWN, Handset.DOWN,
                Handset.DOWN, Handset.LEFT});
        assertArrayEquals(new int[] {0, 2, 2, 0, 2, 2}, (int[]) Handset.get(Handset.model(), "playerTypes"));
        assertArrayEquals(new int[] {10, 0, 0, 10, 0, 0}, Handset.piecesPerCamp());

        Handset.play(new int[] {'1', '1', '1', Handset.FIRE, '1', Handset.FIRE});
        assertEquals(new Integer(4), Handset.get(Handset.model(), "currentPlayer"));
        assertEquals(2, Handset.status());
        // the cursor stands on seat 1's piece, which seat 4 may not pick
        Handset.press(Handset.FIRE);
        assertEquals(Boolean.FALSE, Handset.get(Handset.model(), "flipped"));
    }
}
