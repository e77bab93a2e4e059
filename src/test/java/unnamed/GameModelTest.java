/*
 * Checks the board's rules without the emulator: neighbour links, steps and jump chains, the
 * starting layout and who may move what. It also covers picking and committing a move, turn order,
 * and when a seat or a game is finished. Each test starts from a fresh GameModel and drives
 * Controller.update by setting Status.state by hand.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The board's rules, on GameModel and Controller alone. */
public class GameModelTest {

    private GameModel model;

    @Before
    public void emptyBoard() {
        // These are statics, so a value such as teamMode set by the quick game test would
        // otherwise carry into the next test.
        CheckersCanvas.mode = 0;
        GameEngine.teamMode = false;
        model = new GameModel();
        model.reset();
    }

    private void put(int cell, int piece) {
        model.cellData[cell][0] = Link.LINK_SECOND;
        model.cellData[cell][7] = (byte) piece;
    }

    /**
     * Sorted, so tests compare the set of cells and not the order movesFrom finds them.
     */
    private byte[] destinations(int from) {
        byte[] cells = GameModel.encodeMoves(model.movesFrom(from));
        java.util.Arrays.sort(cells);
        return cells;
    }

    @Test
    public void neighboursFollowTheSixDirectionsAndStopAtTheEdge() {
        // 61 is the centre; 11 the left corner of row 4; 1 the top
        assertArrayEquals(new byte[] {52, 62, 71, 70, 60, 51}, java.util.Arrays.copyOfRange(model.cellData[61], 1, 7));
        // As 61's row shows, the order is up-right, right, down-right, down-left, left, up-left; 0
        // marks a link off the board.
        assertArrayEquals(new byte[] {0, 12, 24, 0, 0, 0}, java.util.Arrays.copyOfRange(model.cellData[11], 1, 7));
        assertArrayEquals(new byte[] {0, 0, 3, 2, 0, 0}, java.util.Arrays.copyOfRange(model.cellData[1], 1, 7));
    }

    @Test
    public void aLonePieceStepsToEachEmptyNeighbour() {
        put(61, 10);
        assertArrayEquals(new byte[] {51, 52, 60, 62, 70, 71}, destinations(61));
    }

    @Test
    public void jumpsChainOverOnePieceAtATimeButNotOntoAPieceOrOffTheBoard() {
        put(61, 10);
        put(62, 11);  // right of 61: jump to 63, then over 64 to 65, the end of row 8
        put(64, 12);
        put(70, 13);  // down-left: the cell beyond, 80, is taken
        put(80, 14);
        put(60, 15);  // left: beyond it, 59, is free
        // Steps go to 51, 52 and 71, and jumps go to 59 over 60 and 63 over 62, chained on to 65.
        // There is nothing over 70, whose landing cell 80 is taken.
        byte[] cells = destinations(61);
        assertArrayEquals(new byte[] {51, 52, 59, 63, 65, 71}, cells);
        // 65 is on the right edge: a piece beside it cannot be jumped off the board
        emptyBoard();
        put(64, 10);
        put(65, 11);
        // No cell lies beyond 65 to the right, and 65 itself is taken, so neither a jump nor a
        // step exists.
        assertFalse(GameModel.indexOfMove(66, destinations(64)) != -1);
        assertEquals(-1, GameModel.indexOfMove(65, destinations(64)));
    }

    @Test
    public void eachSeatInPlayGetsTenPiecesInItsHomeCampThatOnlyItMayMove() {
        // Type 0 is human, 1 CPU and 2 empty: seats 1 and 4 are human and seat 3 is CPU.
        model.playerTypes = new int[] {0, 2, 1, 0, 2, 2};
        model.init();
        int[] perSeat = new int[6];
        for (int c = 1; c < 122; c++) {
            int piece = model.cellData[c][7];
            if (piece != -1) {
                int seat = GameModel.seatOf(piece);
                assertEquals(seat, model.campOf(c));
                perSeat[seat]++;
                for (int player = 0; player < 6; player++) {
                    assertEquals(player == seat, Controller.isLegalMove(player, piece));
                }
            }
        }
        assertArrayEquals(new int[] {10, 0, 10, 10, 0, 0}, perSeat);
        // redLeft is expected to count the two human seats and blueLeft the one CPU seat.
        assertEquals(2, model.redLeft);
        assertEquals(1, model.blueLeft);
    }

    @Test
    public void aPickListsTheMovesAndOnlyAListedDestinationTakesThePiece() {
        model.playerTypes = new int[] {0, 2, 2, 0, 2, 2};
        model.init();
        model.activeCell = 112;
        // Committing on a seat's own piece picks it: flipped is set and targetCell keeps the
        // picked cell.
        model.commitMove();
        assertTrue(model.flipped);
        assertEquals(112, model.targetCell);
        assertArrayEquals(new byte[] {103, 104}, destinations(112));
        model.moveCursorFlipped(2);
        // The cursor is on no listed destination, so the commit keeps the pick.
        model.commitMove();
        assertTrue(model.flipped);
        model.moveCursorFlipped(5);
        model.moveCursorFlipped(6);
        // The cursor now stands on 103, so the commit moves the piece, drops the pick and sets
        // state 3.
        model.commitMove();
        assertFalse(model.flipped);
        assertEquals(3, Status.state);
        assertEquals(0, model.cellData[112][0]);
        assertEquals(0, GameModel.seatOf(model.cellData[103][7]));
        assertEquals(103, model.activeCell);
        model.activeCell = 1;
        // Cell 1 has no up-right neighbour, so the cursor stays.
        assertFalse(model.moveCursor(1));
        assertEquals(1, model.activeCell);
    }

    /** Runs the controller past the frames that skip empty seats. */
    private void nextTurn(Controller controller) {
        // Passing empty seats may take several frames, so update runs until the state leaves 1.
        Status.state = 1;
        while (Status.state == 1) {
            controller.update();
        }
    }

    private Controller controller(int[] types) {
        model.playerTypes = types;
        model.init();
        return new Controller(model);
    }

    @Test
    public void turnsSkipEmptyAndFinishedSeats() {
        Controller controller = controller(new int[] {0, 2, 1, 0, 2, 2});
        nextTurn(controller);
        assertEquals(1, model.currentPlayer);
        assertEquals(2, Status.state);
        nextTurn(controller);
        assertEquals(3, model.currentPlayer);
        assertEquals(4, Status.state);
        // With seat 4 marked finished, the turn after seat 3 skips seats 4 to 6 and returns to 1.
        controller.outcomes[3] = 1;
        nextTurn(controller);
        assertEquals(1, model.currentPlayer);
    }

    /** Swaps the pieces of a seat's camp with the opposite camp's, leaving one at 61 if asked. */
    private void bringHome(int seat, boolean oneShort) {
        int n = 0;
        int[] home = new int[10];
        for (int c = 1; c < 122; c++) {
            if (model.campOf(c) == seat) {
                int to = 0;
                // Finds the first cell in the opposite camp that does not already hold one of this
                // seat's pieces; the -1 check keeps seatOf off empty cells.
                for (int t = 1; t < 122 && to == 0; t++) {
                    if (model.campOf(t) == (seat + 3) % 6 && model.cellData[t][7] != model.cellData[c][7]
                            && (model.cellData[t][7] == -1 || GameModel.seatOf(model.cellData[t][7]) != seat)) {
                        to = t;
                    }
                }
                // The cells trade contents: movePiece carries the seat's piece over, and whatever
                // stood on the target is put back on the vacated cell.
                byte occupancy = model.cellData[to][0];
                byte piece = model.cellData[to][7];
                model.movePiece(c, to);
                model.cellData[c][0] = occupancy;
                model.cellData[c][7] = piece;
                home[n++] = to;
            }
        }
        // Moving this piece to the centre leaves the seat one piece short.
        if (oneShort) {
            model.movePiece(home[0], 61);
        }
    }

    @Test
    public void aSeatFinishesWhenAllItsPiecesStandInTheOppositeCamp() {
        Controller controller = controller(new int[] {0, 2, 2, 0, 2, 2});
        controller.update();
        bringHome(0, true);
        Status.state = 10;
        // With a piece still outside, ending the turn sets no outcome and returns to state 1.
        controller.update();
        assertEquals(0, controller.outcomes[0]);
        assertEquals(1, Status.state);
        // Cells 1 to 10 form seat 1's opposite camp; the one free cell there is filled from 61.
        for (int c = 1; c < 11; c++) {
            if (model.cellData[c][0] == 0) {
                model.movePiece(61, c);
            }
        }
        Status.state = 10;
        controller.update();
        assertEquals(1, controller.outcomes[0]);
        assertEquals(1, model.redLeft);
        // two humans and no CPU: one left ends the game
        assertTrue(controller.gameOver);
    }

    @Test
    public void aQuickGameEndsForTheHumanOrTheCpuThatFinishesFirst() {
        // In team mode a finishing CPU seat gets outcome 2 and state 100, while gameOver stays
        // false.
        GameEngine.teamMode = true;
        Controller controller = controller(new int[] {0, 2, 2, 1, 2, 2});
        model.currentPlayer = 4;
        bringHome(3, false);
        Status.state = 10;
        controller.update();
        assertEquals(2, controller.outcomes[3]);
        assertEquals(100, Status.state);
        assertFalse(controller.gameOver);

        // emptyBoard clears teamMode, so it is set again for the human seat's finish.
        emptyBoard();
        GameEngine.teamMode = true;
        controller = controller(new int[] {0, 2, 2, 1, 2, 2});
        model.currentPlayer = 1;
        bringHome(0, false);
        Status.state = 10;
        controller.update();
        assertTrue(controller.gameOver);
    }
}
