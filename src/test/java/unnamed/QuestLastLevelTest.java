/*
 * Saves 65 as the reached quest level and selects it on the level screen, screen 28, where LEFT
 * must yield 65. It clears level 65 with one move from the level's field 1 to field 0. FIRE on the
 * cleared screen must then lead to screen 0 with gameState 7, and the saved level stays 65.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuestLastLevelTest {

    @Test
    public void clearingLevel65ReturnsToTheMenu() throws Exception {
        Handset.toHomeMenu();
        // GameEngine is loaded through the MIDlet's class loader, so the static saveLevel call
        // acts on the same class the running game uses.
        Class engine = Class.forName("unnamed.GameEngine", true, Handset.midlet.getClass().getClassLoader());
        engine.getMethod("saveLevel", new Class[] {int.class}).invoke(null, new Object[] {new Integer(65)});
        Handset.choose("PLAY");
        Handset.choose("QUEST");
        Handset.waitForScreen(28, 3000);
        Handset.press(Handset.LEFT);
        assertEquals(new Integer(65), Handset.get("unnamed.GameEngine", "selectedLevel"));
        Handset.press(Handset.FIRE);
        QuestTest.waitForPlay();
        QuestTest.move(QuestTest.level(1), QuestTest.level(0));
        QuestTest.waitForCleared();
        Handset.press(Handset.FIRE);
        Handset.waitForScreen(0, 3000);
        assertEquals(7, Handset.gameState());
        assertEquals(65, QuestTest.savedLevel());
    }
}
