/*
 * Builds a six-seat game directly on GameModel, with the same opening book for every seat. It then
 * checks the per-seat cell maps, the book moves and the search results by calling Searcher and
 * reading GameModel's cells, status and flags.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The CPU seats' orientations, opening book and search, on GameModel and Searcher alone. */
public class SearcherTest {

    private GameModel model;

    @Before
    public void quickGame() {
        CheckersCanvas.mode = 0;
        model = new GameModel();
        model.reset();
        model.playerTypes = new int[] {0, 2, 2, 1, 2, 2};
        model.init();
        // One table is loaded, and the same array is added six times, one Vector entry per seat.
        String[][] book = model.searcher.loadTable("/balance.lang");
        for (int i = 0; i < 6; i++) {
            model.searcher.openings.addElement(book);
        }
    }

    /**
     * Makes player the one to move with the given cell map, then prepares and advances the
     * searcher before any bestMove or search call.
     */
    private void turnOf(int player, int[] strategy) {
        model.currentPlayer = player;
        model.activeStrategy = strategy;
        model.searcher.setup(0, 60);
        model.searcher.advance();
    }

    @Test
    public void eachSeatsOrientationTurnsItsHomeToTheTopAndItsGoalToTheBottom() {
        int[][] strategies = {model.createStrategy(), model.strategyA, model.strategyB, null,
            model.wrapStrategy(model.strategyA), model.wrapStrategy(model.strategyB)};
        for (int seat = 0; seat < 6; seat++) {
            int[] map = strategies[seat];
            // Marks each target cell as it is produced, so a repeat fails: no two cells may map to
            // the same cell.
            boolean[] hit = new boolean[122];
            for (int c = 1; c < 122; c++) {
                int turned = map == null ? c : map[c];
                assertFalse(hit[turned]);
                hit[turned] = true;
                // Example: seat 4's map must take camp 4 to camp 3 and camp 1 to camp 0, while
                // seat 3's null map leaves both in place.
                if (model.campOf(c) == seat) {
                    assertEquals(3, model.campOf(turned));
                } else if (model.campOf(c) == (seat + 3) % 6) {
                    assertEquals(0, model.campOf(turned));
                }
                int next = model.cellData[c][2];
                if (next != 0) {
                    // Cells linked through column 2 must still be one step apart after mapping.
                    assertEquals(1, model.distance(turned, map == null ? next : map[next]));
                }
            }
        }
    }

    @Test
    public void aBookMoveIsTurnedToTheSeatAndTakenOnlyWhileLegal() {
        turnOf(1, model.createStrategy());
        // Seat 1's map gives the book move {114, 106}; seat 4, with no map, gets {8, 16}.
        assertArrayEquals(new byte[] {114, 106}, model.searcher.bestMove());

        turnOf(4, null);
        byte[] move = model.searcher.bestMove();
        assertArrayEquals(new byte[] {8, 16}, move);
        model.applyMove(move);
        // A legal book move sets state 5, leaves on cell 16 a piece that seatOf reports as 3, and
        // sets finished[3], so player 4 is index 3 there.
        assertEquals(5, Status.state);
        assertEquals(3, GameModel.seatOf(model.cellData[16][7]));
        assertTrue(model.searcher.finished[3]);
        // the next book move starts from 9, which no longer holds seat 4's piece
        model.movePiece(9, 61);
        // State is put back to 4 so the second applyMove starts from the same state as the first.
        Status.state = 4;
        model.applyMove(model.searcher.bestMove());
        // The book move that is no longer legal leaves cell 18 empty, keeps state 4 and clears
        // finished[3].
        assertEquals(4, Status.state);
        assertEquals(0, model.cellData[18][0]);
        assertFalse(model.searcher.finished[3]);
    }

    @Test
    public void theSearchReturnsALegalMoveThatAdvancesAtEachDepth() {
        turnOf(4, null);
        // At depths 1 and 2, seat 4's move must end closer to cell 121 than it started; seat 1,
        // using its map, must head for cell 1.
        for (int depth = 1; depth <= 2; depth++) {
            byte[] move = model.searcher.search(depth);
            assertTrue(model.isLegal(move));
            assertTrue(model.distance(move[1], 121) < model.distance(move[0], 121));
        }
        turnOf(1, model.createStrategy());
        byte[] move = model.searcher.search(1);
        assertTrue(model.isLegal(move));
        assertTrue(model.distance(move[1], 1) < model.distance(move[0], 1));
    }

    @Test
    public void aBlockedSeatMovesSidewaysOrPasses() {
        model.reset();
        turnOf(4, null);
        // seat 4's piece on 61: every cell below it and beyond is taken
        int[] taken = {70, 71, 80, 82};
        // Column 0 takes a Link constant and column 7 a piece id; the blockers get ids 10 to 13,
        // and later 20 to 27.
        model.cellData[61][0] = Link.LINK_THIRD;
        model.cellData[61][7] = 0;
        for (int i = 0; i < taken.length; i++) {
            model.cellData[taken[i]][0] = Link.LINK_SECOND;
            model.cellData[taken[i]][7] = (byte) (10 + i);
        }
        byte[] move = model.searcher.search(1);
        assertTrue(model.isLegal(move));
        // With the way ahead shut, search still finds a legal move, and checkDone reports true.
        assertTrue(model.searcher.checkDone());
        // and with no move at all, the seat passes
        int[] around = {51, 52, 60, 62, 40, 42, 59, 63};
        for (int i = 0; i < around.length; i++) {
            model.cellData[around[i]][0] = Link.LINK_SECOND;
            model.cellData[around[i]][7] = (byte) (20 + i);
        }
        assertNull(model.searcher.search(1));
        model.sendMove(null);
        // The null from search is handed to sendMove, which sets state 6.
        assertEquals(6, Status.state);
    }
}
