/*
 * Drives the running MIDlet from the home menu into HELP and ABOUT and checks that each screen's
 * text scrolls upward without input. firstLineY reads the menu engine's private itemY array.
 * aboutFrame rebuilds the About text by calling the engine's private draw routine on a stub
 * Graphics that turns each font-sheet draw back into a character. The test then checks, through
 * the font's public methods, that lowercase text measures and wraps the same as uppercase. Each
 * screen is left with the right soft key, and the test waits for screen state 0.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class HelpAboutTest {

    /**
     * Returns itemY[0] of the engine held in gameView.menuScreen. The test reads it twice, and a
     * smaller second value means the lines moved up.
     */
    private static int firstLineY() throws Exception {
        Object engine = Handset.get(Handset.get(Handset.midlet, "gameView"), "menuScreen");
        java.lang.reflect.Field itemY = engine.getClass().getDeclaredField("itemY");
        itemY.setAccessible(true);
        return ((int[]) itemY.get(engine))[0];
    }

    /**
     * The About screen's lines as GameEngine draws them in a frame: each glyph drawn is named by
     * its place in the font's image. Spaces draw nothing.
     */
    private static String aboutFrame() throws Exception {
        Object engine = Handset.get(Handset.get(Handset.midlet, "gameView"), "menuScreen");
        Object font = Handset.get("unnamed.GameEngine", "font");
        final Image glyphs = (Image) Handset.get(font, "image");
        final short[][] metrics = (short[][]) Handset.get(font, "glyphMetrics");
        final char[] chars = (char[]) Handset.get(font, "chars");
        final byte[][] charGlyphs = (byte[][]) Handset.get(font, "charGlyphs");
        final StringBuffer text = new StringBuffer();
        // The stub keeps only the latest clip origin, so it relies on a setClip before every glyph
        // draw. The offset of the clip from the draw position is the glyph's place in the sheet: a
        // clip at x 50 with the image drawn at x 40 gives 10, which must equal glyph[0].
        Graphics graphics = new Graphics() {
            private int clipX, clipY;

            public void setClip(int x, int y, int width, int height) {
                clipX = x;
                clipY = y;
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                // Draws of any image other than the font sheet add nothing. If two characters map
                // to glyphs at the same sheet position, both are appended.
                for (int c = 0; image == glyphs && c < chars.length; c++) {
                    short[] glyph = metrics[charGlyphs[c][0]];
                    if (glyph[0] == clipX - x && glyph[1] == clipY - y) {
                        text.append(chars[c]);
                    }
                }
            }
        };
        // drawVersionScroll is private, so it is made accessible before it is invoked with the
        // stub.
        java.lang.reflect.Method draw = engine.getClass().getDeclaredMethod("drawVersionScroll", Graphics.class);
        draw.setAccessible(true);
        draw.invoke(engine, graphics);
        return text.toString();
    }

    @Test
    public void helpAndAboutScrollAndTheRightSoftKeyReturns() throws Exception {
        Handset.toHomeMenu();
        Handset.choose("HELP");
        Handset.waitForScreen(2, 2000);
        int y = firstLineY();
        // The 500 ms pause lets the scroll advance between the two samples.
        Thread.sleep(500);
        assertTrue(firstLineY() < y);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(0, 2000);

        Handset.choose("ABOUT");
        Handset.waitForScreen(4, 2000);
        y = firstLineY();
        Thread.sleep(500);
        assertTrue(firstLineY() < y);
        // the VERSION line carries the suite's MIDlet-Version, 1.0.0
        String frame = aboutFrame();
        // A frame may not yet show the VERSION line. The test redraws up to 400 times with no
        // pause, so it succeeds only if the scroll advances while these redraws run.
        for (int i = 0; i < 400 && frame.indexOf("VERSION") == -1; i++) {
            frame = aboutFrame();
        }
        // Spaces draw nothing, so the line appears as VERSION1.0.0. The whole frame text becomes
        // the failure message.
        assertTrue(frame, frame.indexOf("VERSION1.0.0") != -1);
        // lowercase measures and wraps as the uppercase it is drawn as
        Object font = Handset.get("unnamed.GameEngine", "font");
        java.lang.reflect.Method width = font.getClass().getMethod("textWidth", char[].class);
        java.lang.reflect.Method wrap = font.getClass().getMethod("wrapLines", String.class, int.class);
        // textWidth takes a char array and wrapLines takes a String and a width of 200. Only
        // element [0][2] of each wrap result is compared.
        assertEquals(width.invoke(font, "ABOUT".toCharArray()), width.invoke(font, "about".toCharArray()));
        assertEquals(((short[][]) wrap.invoke(font, "HELP ABOUT", 200))[0][2],
                ((short[][]) wrap.invoke(font, "help about", 200))[0][2]);
        Handset.press(Handset.SOFT_RIGHT);
        Handset.waitForScreen(0, 2000);
    }
}
