package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuickGameTest {

    @Test
    public void theBoardOpensWithTwoSeatsAndTheHumanMovesFirst() throws Exception {
        Handset.toHomeMenu();
        Handset.toGame("QUICK GAME", null);
        byte[][] cells = (byte[][]) Handset.get(Handset.model(), "cellData");
        int drawn = 0;
        for (int c = 1; c < 122; c++) {
            drawn += cells[c][9] == 0 ? 1 : 0;
        }
        assertEquals(121, drawn);
        assertArrayEquals(new int[] {10, 0, 0, 10, 0, 0}, Handset.piecesPerCamp());
        assertEquals(2, Handset.status());

        // key 1 walks the cursor up-left from the bottom tip to 112; fire picks, 1 and fire step to 103
        Handset.play(new int[] {'1', '1', '1', Handset.FIRE, '1', Handset.FIRE});
        assertEquals(-1, Handset.pieceAt(112));
        assertEquals(0, Handset.call(Handset.model(), "seatOf", Handset.pieceAt(103)));
        // the turn passes to the CPU on seat 4
        Handset.waitFor("seat 4's turn", new Handset.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Handset.get(Handset.model(), "currentPlayer")).intValue() == 4
                        || ((int[]) Handset.get(Handset.model(), "levelScores"))[3] == 1;
            }
        });
    }
}
