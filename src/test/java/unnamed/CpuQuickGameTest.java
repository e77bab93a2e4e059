/*
 * Plays three human moves in a quick game and checks the CPU seat at index 3. Its first answer is
 * expected to empty cell 8 and fill 16, and its second to fill 18. Its third is expected to be a
 * searched move that brings a piece nearer cell 121.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CpuQuickGameTest {

    /** The human's move, then the wait for the CPU's answer and the human's next turn. */
    private static void round(int[] keys) throws Exception {
        Handset.play(keys);
        Handset.waitForTurn(1);
    }

    /**
     * Marks each cell holding a piece of seat index 3, so two snapshots show which cell it left
     * and which it entered.
     */
    private static boolean[] cpuCells() throws Exception {
        boolean[] cells = new boolean[122];
        for (int c = 1; c < 122; c++) {
            int piece = Handset.pieceAt(c);
            cells[c] = piece != -1 && Handset.call(Handset.model(), "seatOf", piece) == 3;
        }
        return cells;
    }

    @Test
    public void theCpuAnswersFromItsBookThenByItsSearch() throws Exception {
        Handset.toHomeMenu();
        Handset.toGame("QUICK GAME", null);
        round(new int[] {'1', '1', '1', Handset.FIRE, '1', Handset.FIRE});
        assertEquals(-1, Handset.pieceAt(8));
        assertEquals(3, Handset.call(Handset.model(), "seatOf", Handset.pieceAt(16)));
        round(new int[] {Handset.FIRE, '1', Handset.FIRE});
        assertEquals(3, Handset.call(Handset.model(), "seatOf", Handset.pieceAt(18)));

        Object searcher = Handset.get(Handset.model(), "searcher");
        // By now the seat is expected to have left its book.
        assertFalse(((boolean[]) Handset.get(searcher, "finished"))[3]);
        boolean[] before = cpuCells();
        round(new int[] {Handset.FIRE, '1', Handset.FIRE});
        // the searched move: one piece went from a cell to a nearer one to the far corner, 121
        boolean[] after = cpuCells();
        // A step or a jump empties one CPU cell and fills one, so from and to each match a single
        // cell; 0 means no change was found.
        int from = 0;
        int to = 0;
        for (int c = 1; c < 122; c++) {
            from = before[c] && !after[c] ? c : from;
            to = after[c] && !before[c] ? c : to;
        }
        Object model = Handset.model();
        assertTrue(from != 0 && to != 0);
        assertTrue(Handset.call(model, "distance", to, 121) < Handset.call(model, "distance", from, 121));
        // Three CPU moves so far.
        assertEquals(3, ((int[]) Handset.get(model, "levelScores"))[3]);
    }
}
