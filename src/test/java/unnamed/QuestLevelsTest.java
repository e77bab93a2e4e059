/*
 * Exercises quest rules directly on a GameModel in mode 1, with the quest table loaded from
 * /questmode.lang, outside the emulator. level sets the static selectedLevel and starts the quest.
 * move mimics a player's select-then-target commit followed by advanceSelection. solvable runs a
 * depth-limited search over movesFrom for every occupied cell and restores cellData after each
 * try. CheckersCanvas.mode, GameEngine.selectedLevel and Status.state are static, so values one
 * test sets stay visible to the others.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The quest levels and their rules, on GameModel and Controller alone. */
public class QuestLevelsTest {

    private GameModel model;

    @Before
    public void questMode() {
        // The static quest mode is set before the model is built.
        CheckersCanvas.mode = 1;
        model = new GameModel();
        model.questData = model.searcher.loadTable("/questmode.lang");
    }

    private void level(int level) {
        GameEngine.selectedLevel = level;
        model.startQuest();
    }

    /** Moves a piece as a player does, then plays out what follows the move. */
    private void move(int from, int to) {
        // commitMove runs twice: first with the source in activeCell, then with the destination in
        // targetCell.
        model.activeCell = from;
        model.commitMove();
        model.targetCell = (byte) to;
        model.commitMove();
        model.advanceSelection();
    }

    /** True when the goal can be reached within the given number of moves. */
    private boolean solvable(int moves) {
        // The goal counts as reached once the cell at playerIds[0] has a nonzero field 0.
        if (model.cellData[model.playerIds[0]][0] != 0) {
            return true;
        }
        if (moves == 0) {
            return false;
        }
        // Cells 1 to 121 are tried. Index 0 is left out, as in QuestTest.move, where a link of 0
        // ends a walk.
        for (int c = 1; c < 122; c++) {
            if (model.cellData[c][0] == 0) {
                continue;
            }
            Vector list = model.movesFrom(c);
            for (int i = 0; i < list.size(); i++) {
                // Each row is cloned because a move changes rows in place. Putting the saved array
                // back undoes the try before the next one.
                byte[][] saved = new byte[122][];
                for (int k = 0; k < 122; k++) {
                    saved[k] = (byte[]) model.cellData[k].clone();
                }
                move(c, ((byte[]) list.elementAt(i))[1]);
                boolean solved = solvable(moves - 1);
                model.cellData = saved;
                if (solved) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void all65LevelsParseAndCanBeCleared() {
        assertEquals(65, model.questData.length);
        for (int level = 1; level <= 65; level++) {
            level(level);
            // Every level starts with the goal empty, the first moveTable cell occupied, link
            // endpoint A at 0 and B at 1 in field 10, and turnState 1.
            assertEquals(0, model.cellData[model.playerIds[0]][0]);
            assertTrue(model.cellData[model.moveTable[0][0]][0] != 0);
            assertEquals(0, model.cellData[model.link.endpointA][10]);
            assertEquals(1, model.cellData[model.link.endpointB][10]);
            assertEquals(1, model.turnState);
            // Depth 2 means the goal must be taken within at most two moves.
            assertTrue("level " + level, solvable(2));
        }
    }

    @Test
    public void aPieceOnAMarkerIsSentToTheOtherUnlessItIsTaken() {
        level(2);
        int a = model.link.endpointA;
        int b = model.link.endpointB;
        int piece = model.cellData[model.moveTable[0][0]][7];
        move(model.moveTable[0][0], a);
        // Stepping onto endpoint A sets Status.state 6 and empties A. The piece index moves to B's
        // field 7, its field 6 becomes 1 and from/to record A then B. Animation type 1 plays, and
        // B becomes active.
        assertEquals(6, Status.state);
        assertEquals(0, model.cellData[a][0]);
        assertEquals(piece, model.cellData[b][7]);
        assertEquals(1, model.pieces[piece][6]);
        assertEquals(a, model.fromCell);
        assertEquals(b, model.toCell);
        assertEquals(1, GameModel.animationType);
        assertEquals(b, model.activeCell);
        // sent back from the second marker, the other way
        level(2);
        // The piece is placed on B directly, so advanceSelection sends it the other way, to A,
        // with animation type 2.
        model.movePiece(model.moveTable[0][0], b);
        model.activeCell = b;
        model.advanceSelection();
        assertEquals(piece, model.cellData[a][7]);
        assertEquals(2, GameModel.animationType);
        // a taken marker sends nothing
        level(2);
        model.movePiece(model.moveTable[0][0], b);
        // With A holding LINK_SECOND, the piece stays on B.
        model.cellData[a][0] = Link.LINK_SECOND;
        model.activeCell = b;
        model.advanceSelection();
        assertEquals(piece, model.cellData[b][7]);
    }

    @Test
    public void theLevelIsClearedOnceItsGoalIsTaken() {
        level(1);
        Controller controller = new Controller(model);
        // With nothing selected and the goal still empty, updates leave state 2. Filling the goal
        // cell makes the next update set state 100.
        model.selected = -1;
        controller.update();
        assertEquals(2, Status.state);
        controller.update();
        assertEquals(2, Status.state);
        model.cellData[model.playerIds[0]][0] = Link.LINK_SECOND;
        controller.update();
        assertEquals(100, Status.state);
    }
}
