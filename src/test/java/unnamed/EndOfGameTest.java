/*
 * Wins a two-human game and enters a name for the score, then quits and starts the MIDlet again.
 * The high score list's top entry is then expected to show that name and the step count read
 * before the restart.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

public class EndOfGameTest {

    /**
     * getDeclaredField with setAccessible also reaches fields that are not public, which
     * Handset.get, using getField, cannot.
     */
    private static Object engineField(String name) throws Exception {
        Object engine = Handset.get(Handset.get(Handset.midlet, "gameView"), "menuScreen");
        Field field = engine.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(engine);
    }

    @Test
    public void theLastPieceHomeEndsTheGameAndItsScoreIsKept() throws Exception {
        Handset.toHomeMenu();
        Handset.winTwoHumanGame();
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(21, 2000);
        // Seat 1, index 0, moved twice in winTwoHumanGame.
        assertEquals(2, ((int[]) Handset.get(Handset.model(), "levelScores"))[0]);
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(22, 3000);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.RIGHT);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(23, 2000);
        assertEquals("AB-", ((String[]) engineField("scoreNames"))[0]);
        Object best = Handset.get("unnamed.GameEngine", "stepCount");

        // leave, quit, start the MIDlet again and open HIGH SCORES
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(24, 2000);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(0, 2000);
        Handset.choose("EXIT");
        Handset.waitForScreen(25, 2000);
        Handset.press(Handset.SOFT_LEFT);
        ((Thread) Handset.get(Handset.midlet, "gameThread")).join(3000);
        Handset.toHomeMenu();
        Handset.choose("HIGH SCORES");
        Handset.waitForScreen(29, 2000);
        Handset.choose("HIGH SCORES");
        Handset.waitForScreen(23, 2000);
        // sortedOrder[0] is the index of the top entry in the name and value arrays.
        int[] order = (int[]) engineField("sortedOrder");
        assertEquals("AB-", ((String[]) engineField("scoreNames"))[order[0]]);
        assertEquals(best, new Integer(((int[]) engineField("scoreValues"))[order[0]]));
    }
}
