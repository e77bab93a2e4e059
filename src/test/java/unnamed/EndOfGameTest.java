package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import org.junit.Test;

public class EndOfGameTest {

    private static Object engineField(String name) throws Exception {
        Object engine = Handset.get(Handset.get(Handset.midlet, "gameView"), "menuScreen");
        Field field = engine.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(engine);
    }

    @Test
    public void theLastPieceHomeEndsTheGameAndItsScoreIsKept() throws Exception {
        Handset.toHomeMenu();
        Handset.toGame("CUSTOM GAME", new int[] {Handset.DOWN, Handset.DOWN, Handset.DOWN, Handset.LEFT});
        // seats 1 and 4 swap camps, but for one piece of seat 1, on 15 a step below the top camp's 7
        byte[][] cells = (byte[][]) Handset.get(Handset.model(), "cellData");
        for (int i = 0; i < 10; i++) {
            byte[] top = (byte[]) cells[1 + i].clone();
            cells[1 + i][0] = cells[112 + i][0];
            cells[1 + i][7] = cells[112 + i][7];
            cells[112 + i][0] = top[0];
            cells[112 + i][7] = top[7];
        }
        cells[15][0] = cells[7][0];
        cells[15][7] = cells[7][7];
        cells[7][0] = 0;
        cells[7][7] = -1;
        Handset.get(Handset.model(), "activeCell");
        Handset.model().getClass().getField("activeCell").setInt(Handset.model(), 15);

        Handset.press(Handset.FIRE);
        Handset.press('3');
        Handset.press(Handset.FIRE);
        Handset.waitFor("the end screen", new Handset.Condition() {
            public boolean holds() throws Exception {
                return Handset.gameState() == 5;
            }
        });
        Handset.press(Handset.SOFT_LEFT);
        Handset.waitForScreen(21, 2000);
        assertEquals(1, ((int[]) Handset.get(Handset.model(), "levelScores"))[0]);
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
        int[] order = (int[]) engineField("sortedOrder");
        assertEquals("AB-", ((String[]) engineField("scoreNames"))[order[0]]);
        assertEquals(best, new Integer(((int[]) engineField("scoreValues"))[order[0]]));
    }
}
