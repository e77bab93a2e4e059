/*
 * Paints the score and ranking screens of a score entry flow, choosing what to draw from the
 * inherited state value. Connection errors, the waiting screen, the ranking table and the end
 * message are drawn here. The name and phone input forms are handed to the parent HighScoreEntry.
 * The tick field is shared by the waiting animation and the blinking ranking labels, and both
 * advance it once per paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScoreScreen
        extends Screen {
    
    /**
     * Hands the game font, the text table, the score, the time and the name to the superclass;
     * parent later draws the labels and input forms.
     */
    public ScoreScreen(HighScoreEntry parent, int score, long elapsedTime, String name) {
        super(GameEngine.font, CheckersCanvas.texts, score, elapsedTime, name);
        this.parent = parent;
    }

    private void drawLabel(Graphics g, String text) {
        this.parent.drawMessage(g, text);
    }
    
    private void drawRanking(final Graphics graphics) {
        // tick runs from 1 to 20 and then wraps to 0. Ticks 0–9 show the name label, 10–19 the
        // score label and 20 neither, so the two headers alternate.
        tick++;
        
        // Fills the whole screen black; bounds is first resized to the current screen size.
        graphics.setColor(0x0);
        this.bounds.width = GameEngine.screenWidth;
        this.bounds.height = GameEngine.screenHeight;
        graphics.fillRect(0, 0, this.bounds.width, this.bounds.height);
        
        final int top = this.bounds.height / 4;
        final int lineHeight = this.bounds.height / 11;
        final BitmapFont font = GameEngine.font;
        ScoreScreen.drawBackground(graphics);
        
        // Among the Graphics anchors, 17 is HCENTER|TOP, 20 is TOP|LEFT and 24 is TOP|RIGHT.
        font.drawWrapped(graphics, CheckersCanvas.texts[GameEngine.textTitle], 5, 1, this.bounds.width - 10, top - 25, 17);
        int visibleRows;
        if (tick > 20) {
            tick = 0;
        }
        if (tick < 10) {
            font.drawString(graphics, Labels.labelName, 10, top, 20);
        }
        if (tick >= 10 && tick < 20) {
            font.drawString(graphics, Labels.labelScore, this.bounds.width - 10, top, 24);
        }
        graphics.setColor(16777215);
        // With more than five entries only three rows are listed, which leaves room for the
        // summary lines below. rows must hold at least that many entries, each with a numeric
        // second column, or indexing or parseInt throws.
        if (this.count > 5) {
            visibleRows = 3;
        } else {
            visibleRows = 5;
        }
        for (int i = 1; i <= visibleRows; ++i) {
            font.drawString(graphics, Integer.toString(i), 10, top + lineHeight * i, 24);
            font.drawString(graphics, this.rows[i - 1][0], 18, top + lineHeight * i, 20);
            font.drawString(graphics, HighScoreEntry.intToString(Integer.parseInt(this.rows[i - 1][1])), this.bounds.width / 2 + 5, top + lineHeight * i, 17);
            font.drawString(graphics, this.rows[i - 1][2], this.bounds.width - 10, top + lineHeight * i, 24);
        }
        if (this.count != 0 && this.count > 5) {
            font.drawString(graphics, ". . . . .", this.bounds.width / 2, top + lineHeight * (visibleRows + 1), 17);
            font.drawString(graphics, String.valueOf(this.count), 1, top + lineHeight * (visibleRows + 2), 20);
            font.drawString(graphics, String.valueOf(this.total), 18, top + lineHeight * (visibleRows + 3), 20);
            font.drawString(graphics, HighScoreEntry.intToString(this.bonus), this.bounds.width / 2 + 5, top + lineHeight * (visibleRows + 3), 17);
            font.drawString(graphics, String.valueOf(this.rank), this.bounds.width - 10, top + lineHeight * (visibleRows + 3), 24);
        }
        GameEngine.drawBottomButtons(graphics, null, CheckersCanvas.texts[GameEngine.textBack]);
    }
    
    /**
     * States 4, 5 and 6 share the waiting screen, and 0 and 3 share the connection error; any
     * other state paints nothing.
     */
    public final void paint(Graphics g) {
        switch (getState()) {
            case 0: 
            this.drawLabel(g, Labels.errorConnect);
            return;
        
        case 3: 
            this.drawLabel(g, Labels.errorConnect);
            return;
        
        case 4: 
            this.drawIntro(g);
            return;
        
        case 5: 
            this.drawIntro(g);
            return;
        
        case 6: 
            this.drawIntro(g);
            return;
        
        case 7: 
            this.drawRanking(g);
            return;
        
        case 8: 
            this.drawLabel(g, CheckersCanvas.texts[GameEngine.textEnd]);
            return;
        
        case 9: 
            this.parent.drawScoreCard(g, this.nameInput, this.nameX, Labels.labelInputName);
            return;
        
        case 10: 
            this.parent.drawNameEntry(g, this.phoneInput, this.phoneX, Labels.labelInputPhone);
            return;
        
        default: 
    }}
    
    private void drawIntro(final Graphics graphics) {
        ScoreScreen.drawBackground(graphics);
        GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textPleaseWait], GameEngine.screenWidth / 2, GameEngine.screenHeight / 2, 17);
        // The post-increment passes the current tick and advances it for the next paint.
        GameEngine.drawLoadingDashes(graphics, tick++);
    }
    
    public static void drawBackground(final Graphics graphics) {
        GameEngine.drawBackgroundImage(graphics);
    }
    
    public HighScoreEntry parent = null;
    public int tick; 
    
}
