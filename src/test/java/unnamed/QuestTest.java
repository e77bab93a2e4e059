/*
 * Plays quest mode through the emulator. It clears levels 1 and 2 with keypad moves, checks a
 * marker send, RESTART and the saved level, and after a relaunch checks the level picker's range
 * and wrapping. level reads one field of the current level's row in questData. move finds the
 * direction in which the target lies on a straight line from the start by following cellData
 * links, then plays FIRE, direction keys, FIRE. waitForPlay and waitForCleared poll the game and
 * status states. A second test loads /send.dat through a stream that returns at most one byte per
 * bulk read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class QuestTest {

    /** The keys of the six directions, 1 up-right to 6 up-left. */
    private static final int[] KEYS = {0, '3', '6', '9', '7', '4', '1'};

    /**
     * Parses one field of row selectedLevel - 1. The tests move from field 1 to field 0 to clear a
     * level.
     */
    static int level(int field) throws Exception {
        String[][] levels = (String[][]) Handset.get(Handset.model(), "questData");
        int level = ((Integer) Handset.get("unnamed.GameEngine", "selectedLevel")).intValue();
        return Integer.parseInt(levels[level - 1][field]);
    }

    /** Picks the piece under the cursor and takes it along one line to a cell. */
    static void move(int from, int to) throws Exception {
        byte[][] cells = (byte[][]) Handset.get(Handset.model(), "cellData");
        for (int dir = 1; dir < 7; dir++) {
            // The first loop counts links until it meets the target or the end link 0. The second
            // replays that count to see where it stopped. A target three links away in direction 2
            // gives FIRE, '6', '6', '6', FIRE.
            int steps = 0;
            for (int c = from; c != 0 && c != to; c = cells[c][dir]) {
                steps++;
            }
            int c = from;
            for (int i = 0; i < steps; i++) {
                c = cells[c][dir];
            }
            if (c == to) {
                int[] keys = new int[steps + 2];
                keys[0] = Handset.FIRE;
                for (int i = 1; i <= steps; i++) {
                    keys[i] = KEYS[dir];
                }
                keys[steps + 1] = Handset.FIRE;
                Handset.play(keys);
                return;
            }
        }
        // Thrown only when no direction reaches the target.
        throw new AssertionError(from + " and " + to + " are not in line");
    }

    static void waitForPlay() throws Exception {
        Handset.waitFor("the level in play", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.gameState() == 2 && Handset.status() == 2;
            }
        });
    }

    static void waitForCleared() throws Exception {
        Handset.waitFor("the cleared screen", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.gameState() == 5;
            }
        });
    }

    static int savedLevel() throws Exception {
        Class engine = Class.forName("unnamed.GameEngine", true, Handset.midlet.getClass().getClassLoader());
        return ((Integer) engine.getMethod("loadLevel", new Class[0]).invoke(null, new Object[0])).intValue();
    }

    @Test
    public void levelsAreClearedAndTheReachedLevelIsOffered() throws Exception {
        Handset.toHomeMenu();
        Handset.choose("PLAY");
        Handset.choose("QUEST");
        Handset.waitFor("the intro", new Handset.Condition() {
            public boolean holds() throws Exception {
                return ((Boolean) Handset.get("unnamed.CheckersCanvas", "showingInfo")).booleanValue();
            }
        });
        Handset.press(Handset.FIRE);
        waitForPlay();
        // level 1: one chain of jumps from the first piece to the goal
        move(level(1), level(0));
        waitForCleared();
        Handset.press(Handset.SOFT_LEFT);
        waitForPlay();
        // The left soft key on the cleared screen starts level 2, and level 2 is saved.
        assertEquals(new Integer(2), Handset.get("unnamed.GameEngine", "selectedLevel"));
        assertEquals(2, savedLevel());

        // level 2: a step onto the first marker sends the piece to the second, then jumps to the goal
        int piece = Handset.pieceAt(level(1));
        move(level(1), level(2));
        waitForPlay();
        // The step onto field 2's marker leaves that cell empty and puts the same piece on field
        // 3.
        assertEquals(-1, Handset.pieceAt(level(2)));
        assertEquals(piece, Handset.pieceAt(level(3)));
        // every animation of the send sprite spans its three parts, from x 1 to 17
        short[] bounds = (short[]) Handset.get(Handset.get(Handset.get(Handset.midlet, "gameView"), "cursorSprite"), "frameBounds");
        // frameBounds is read in triples. Only the first two values of each triple are checked.
        for (int i = 0; i < bounds.length; i += 3) {
            assertEquals(1, bounds[i]);
            assertEquals(16, bounds[i + 1]);
        }

        Handset.press(Handset.SOFT_LEFT);
        // RESTART, confirmed with the left soft key, puts the piece back on field 1 and leaves
        // field 3 empty.
        Handset.choose("RESTART");
        Handset.press(Handset.SOFT_LEFT);
        waitForPlay();
        assertEquals(piece, Handset.pieceAt(level(1)));
        assertEquals(-1, Handset.pieceAt(level(3)));

        move(level(1), level(2));
        waitForPlay();
        move(level(3), level(0));
        waitForCleared();
        // The right soft key on the cleared screen returns to the home menu, and the reached level
        // 3 is saved.
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(0, 3000);
        assertEquals(3, savedLevel());

        // started again, QUEST offers levels 1 to 3, wrapping at both ends
        Handset.choose("EXIT");
        // The left soft key confirms EXIT. The test then waits up to 3000 ms for the game thread
        // to end before going home again.
        Handset.press(Handset.SOFT_LEFT);
        ((Thread) Handset.get(Handset.midlet, "gameThread")).join(3000);
        Handset.toHomeMenu();
        Handset.choose("PLAY");
        Handset.choose("QUEST");
        Handset.waitForScreen(28, 3000);
        // After the relaunch, the saved level 3 is the highest on offer.
        assertEquals(new Integer(3), Handset.get("unnamed.GameEngine", "maxLevel"));
        Handset.press(Handset.LEFT);
        assertEquals(new Integer(3), Handset.get("unnamed.GameEngine", "selectedLevel"));
        Handset.press(Handset.RIGHT);
        // Two RIGHT presses from 3 wrap to 1 and then reach 2.
        Handset.press(Handset.RIGHT);
        assertEquals(new Integer(2), Handset.get("unnamed.GameEngine", "selectedLevel"));
        Handset.press(Handset.FIRE);
        waitForPlay();
        // Level 2 starts fresh: a piece on field 1 and field 0 empty.
        assertTrue(Handset.pieceAt(level(1)) != -1);
        assertEquals(-1, Handset.pieceAt(level(0)));
    }

    @Test
    public void theSendSpriteLoadsFromAStreamThatHandsOutOneByteARead() throws Exception {
        final InputStream in = QuestTest.class.getResourceAsStream("/send.dat");
        SpriteSheet sheet = new SpriteSheet();
        // Bulk reads hand out at most one byte, so loading succeeds only if the reader keeps
        // reading until each buffer is full.
        sheet.loadSpritesheet(new DataInputStream(new InputStream() {
            public int read() throws IOException {
                return in.read();
            }

            public int read(byte[] bytes, int offset, int length) throws IOException {
                return in.read(bytes, offset, Math.min(length, 1));
            }
        }));
        // The sheet must load six animations of three frames each.
        assertArrayEquals(new short[] {3, 3, 3, 3, 3, 3}, sheet.animFrameCounts);
    }
}
