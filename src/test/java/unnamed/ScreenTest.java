/*
 * Feeds score-server reply text straight to Screen.parseReply and checks the fields it fills, with
 * no display or network involved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The online score screen's reading of the server's reply. */
public class ScreenTest {

    private final Screen screen = new Screen(null, null, 990, 4, "AB-") {
        public void paint(Graphics g) {
        }
    };

    @Test
    public void aReplyFillsTheRankingAndEmptyRowsAreBlank() {
        // The first line "7 6 990 4" fills count, rank, bonus and total in that order, and each
        // later line becomes a name, score and time row. Rows the reply leaves out read "---" with
        // score "0".
        assertTrue(screen.parseReply("7 6 990 4\nAAA 1000 0\nBBB 995 1\n"));
        assertEquals(7, screen.count);
        assertEquals(6, screen.rank);
        assertEquals(990, screen.bonus);
        assertEquals(4, screen.total);
        assertEquals("BBB", screen.rows[1][0]);
        assertEquals("995", screen.rows[1][1]);
        assertEquals("1", screen.rows[1][2]);
        assertEquals("---", screen.rows[2][0]);
        assertEquals("0", screen.rows[4][1]);
    }

    @Test
    public void aReplyThatCannotBeReadIsRefused() {
        // This is the body the score server sends with its 400 status when a parameter is missing.
        assertFalse(screen.parseReply("missing idCompany, appCode or score\n"));
        assertFalse(screen.parseReply("1 1 990 4\nAAA\n"));
        assertFalse(screen.parseReply(""));
    }
}
