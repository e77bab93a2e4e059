/*
 * Enters a quick game from the home menu through Handset and checks the GameModel it builds: seat
 * type codes {0, 2, 2, 1, 2, 2}, ten pieces only in camps 0 and 3, currentPlayer 1 and status 2.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickGameTest {

    @Test
    public void seatOneHumanPlaysSeatFourCpuAndMovesFirst() throws Exception {
        Handset.toHomeMenu();
        Handset.toGame("QUICK GAME", null);
        assertArrayEquals(new int[] {0, 2, 2, 1, 2, 2}, (int[]) Handset.get(Handset.model(), "playerTypes"));
        assertArrayEquals(new int[] {10, 0, 0, 10, 0, 0}, Handset.piecesPerCamp());
        assertEquals(1, ((Integer) Handset.get(Handset.model(), "currentPlayer")).intValue());
        assertEquals(2, Handset.status());
    }
}
