/*
 * Plays a custom game where two CPU seats, indexes 2 and 4, answer a human seat, and checks that
 * each moved once. It then places both one step short of finishing and expects the end screen,
 * with outcome 2 for each. nearlyHome edits cellData directly: column 0 holds a cell's occupancy
 * and column 7 its piece, or -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CpuCustomGameTest {

    /**
     * Moves a seat's pieces into its opposite camp but for one, left a step outside the camp in
     * front of its last free cell.
     */
    private static void nearlyHome(int seat) throws Exception {
        Object model = Handset.model();
        byte[][] cells = (byte[][]) Handset.get(model, "cellData");
        int[] home = new int[10];
        int n = 0;
        // The opposite camp's cells in cell order; the arrays of ten assume a camp of ten cells
        // and a seat of ten pieces.
        for (int c = 1; c < 122; c++) {
            if (Handset.call(model, "campOf", c) == (seat + 3) % 6) {
                home[n++] = c;
            }
        }
        int[] from = new int[10];
        n = 0;
        for (int c = 1; c < 122; c++) {
            if (cells[c][7] != -1 && Handset.call(model, "seatOf", cells[c][7]) == seat) {
                from[n++] = c;
            }
        }
        // Both columns are copied and the old cell cleared, so no piece stands on two cells.
        for (int i = 0; i < 10; i++) {
            cells[home[i]][0] = cells[from[i]][0];
            cells[home[i]][7] = cells[from[i]][7];
            cells[from[i]][0] = 0;
            cells[from[i]][7] = -1;
        }
        // Columns 1 to 6 are the six neighbours, with 0 meaning off the board. The first home
        // piece with an empty neighbour outside every camp (campOf -1) steps out, and the return
        // keeps the other nine home.
        for (int i = 0; i < 10; i++) {
            for (int dir = 1; dir < 7; dir++) {
                int out = cells[home[i]][dir];
                if (out != 0 && Handset.call(model, "campOf", out) == -1 && cells[out][0] == 0) {
                    cells[out][0] = cells[home[i]][0];
                    cells[out][7] = cells[home[i]][7];
                    cells[home[i]][0] = 0;
                    cells[home[i]][7] = -1;
                    return;
                }
            }
        }
    }

    @Test
    public void twoCpuSeatsMoveInTurnFinishAndEndTheGame() throws Exception {
        Handset.toHomeMenu();
        // seat 3 to CPU, seat 4 to EMPTY, seat 5 to CPU
        Handset.toGame("CUSTOM GAME", new int[] {Handset.DOWN, Handset.DOWN, Handset.RIGHT, Handset.RIGHT,
            Handset.DOWN, Handset.RIGHT, Handset.DOWN, Handset.RIGHT, Handset.RIGHT});
        Handset.play(new int[] {'1', '1', '1', Handset.FIRE, '1', Handset.FIRE});
        Handset.waitFor("seats 3 and 5 to move", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.status() == 2;
            }
        });
        // levelScores counts moves per seat: one each for the two CPU seats after the human's
        // first move.
        int[] moves = (int[]) Handset.get(Handset.model(), "levelScores");
        assertEquals(1, moves[2]);
        assertEquals(1, moves[4]);

        nearlyHome(2);
        nearlyHome(4);
        // One more human move gives each CPU seat a turn in which it can fill its camp.
        Handset.play(new int[] {Handset.FIRE, '1', Handset.FIRE});
        Handset.waitFor("the end screen", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.gameState() == 5;
            }
        });
        Object selector = Handset.get(Handset.get(Handset.midlet, "gameView"), "selector");
        int[] outcomes = (int[]) Handset.get(selector, "outcomes");
        // Each finished CPU seat is expected to have outcome 2, and SOFT_LEFT leaves the end
        // screen for screen 21.
        assertEquals(2, outcomes[2]);
        assertEquals(2, outcomes[4]);
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(21, 2000);
    }
}
