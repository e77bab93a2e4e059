package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {

    private static int firstLineY() throws Exception {
        Object engine = Handset.get(Handset.get(Handset.midlet, "gameView"), "menuScreen");
        java.lang.reflect.Field itemY = engine.getClass().getDeclaredField("itemY");
        itemY.setAccessible(true);
        return ((int[]) itemY.get(engine))[0];
    }

    @Test
    public void helpAndAboutScrollAndTheRightSoftKeyReturns() throws Exception {
        Handset.toHomeMenu();
        Handset.choose("HELP");
        Handset.waitForScreen(2, 2000);
        int y = firstLineY();
        Thread.sleep(500);
        assertTrue(firstLineY() < y);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(0, 2000);

        Handset.choose("ABOUT");
        Handset.waitForScreen(4, 2000);
        y = firstLineY();
        Thread.sleep(500);
        assertTrue(firstLineY() < y);
        // drawVersionScroll appends this property to the line that reads VERSION
        String[] texts = (String[]) Handset.get("unnamed.CheckersCanvas", "texts");
        assertTrue(java.util.Arrays.asList(texts).subList(45, 98).contains("VERSION"));
        assertEquals("1.0.0", Handset.midlet.getAppProperty("MIDlet-Version"));
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(0, 2000);
    }
}
