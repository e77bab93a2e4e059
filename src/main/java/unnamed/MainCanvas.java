/*
 * Runs every non-board screen of the game as one state machine keyed by the static screenState:
 * paint draws the current screen each frame, and update reads KeyInput and moves between screens,
 * mostly through setScreen, which clears all pending input flags and then runs the new screen's
 * entry setup. The flow goes from the logo through staged loading, the sound question and the
 * press-key splash to the main menu. From there it reaches the mode, seat-setup and variant menus
 * that start a game on the pause screen. It also covers help paging, scrolling about text, a
 * bluetooth host or join path, and a post-game results, name-entry and high-score path backed by
 * ScoreStore. Menu screens share the static selectedIndex and label arrays built just before each
 * screen opens, and choices are dispatched by comparing the selected label with entries of
 * CheckersCanvas.texts, so those texts must be loaded first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menus, game setup, help, about and high score screens.
 */
public final class MainCanvas extends BaseCanvas
{
    /** Current screen id */
    public static int screenState;
    
    public int inputMode = 1;
    
    /** Whether the menu items may be drawn and chosen */
    public boolean ready;
    
    /** Horizontal offset of the background image */
    private static int bgOffset;
    
    /** Names of the servers found by the bluetooth search */
    private String[] serverNames;
    
    /**
     * Vertical offset handed to drawMenu; paint resets it to 0 at the start of every frame and
     * only ever assigns 0, so menus are placed by drawMenu's own layout alone.
     */
    private int stepOffset = 0;
    
    /** Page counts of the three help topics */
    private int countA;
    private int countB;
    private int countC;
    
    /** Total number of help pages */
    public int totalLines;
    
    /** Current help page */
    public int pageIndex;
    
    /**
     * Height of one text line (font size plus spacing), set by both layoutPages and layoutLines.
     */
    private int lineHeight;
    /**
     * Wrapped line count of the text last passed to layoutPages.
     */
    private int textLineCount;
    /**
     * In help, the height of one page (lines per page times lineHeight); in the about screen, the
     * block height of the previous line while layoutLines runs. Both layout methods overwrite it,
     * so it holds whatever the last call left.
     */
    private int rowHeight;
    
    /** Width of the wrapped help text */
    public int textWidth;
    
    /**
     * Top of the help text area, screenHeight / 8, reassigned on every layoutPages call.
     */
    private int startY;
    
    /**
     * Full height of the wrapped text. After initPaging it is the third help topic's height, since
     * each layoutPages call overwrites it; after layoutLines it is the total height of all about
     * lines, which drawCredits uses as its wrap-around distance.
     */
    private int textHeight;
    
    /** Y position of each about line while it scrolls */
    private int[] itemY;
    
    /**
     * Pixels each about line moves up per frame: 1, or 10 while key code 2 is held, as set by
     * readScrollSpeed every update.
     */
    private int scrollSpeed;
    
    /** Labels of the player types used on the setup screen */
    public String[] menuItems;
    
    /** Player type per seat: 0 human, 1 computer, 2 empty */
    public static int[] difficulties = {0, 2, 2, 1, 2, 2};
    
    /**
     * Label arrays of the individual menu screens, each rebuilt from CheckersCanvas.texts right
     * before its screen is shown. Index 1 of mainMenu is the sound toggle, whose label ends in the
     * on or off text.
     */
    public String[] mainMenu;
    public String[] modeMenu;
    public String[] musicMenu;
    public String[] optionsMenu;
    public String[] resultMenu;
    public String[] infoMenu;
    public String[] confirmMenu;
    public String[] pauseMenu;
    
    /**
     * Reads the language file into CheckersCanvas.texts during the second loading frame.
     */
    private static LangLoader langLoader = new LangLoader();
    
    /**
     * Main text font, created on the first loading frame; the logo screen is the only screen shown
     * before it exists, and it draws no text.
     */
    public static BitmapFont menuFont;
    
    /** Font of the highlighted menu item */
    public static BitmapFont titleFont;
    
    public int[] barSizes = {1, 1};
    
    /**
     * Cursor shared by every menu screen, also used as the seat index on the setup screen and as
     * the server index when joining. Because it is static, each transition resets it: to 0, or to
     * 1 on screens whose item 0 is a header.
     */
    public static int selectedIndex;
    
    /** When set, the seat setup screen is skipped */
    public static boolean useMusic;
    
    /**
     * Copied from CheckersCanvas in the constructor; all layout arithmetic in this class reads
     * these copies.
     */
    public static int screenWidth;
    
    public static int screenHeight;
    
    /**
     * Five best (lowest) step counts stored in slot order; 9999 marks an empty slot and is drawn
     * as underscores.
     */
    private int[] scores;
    /**
     * Names parallel to scores, three characters each, "___" while empty.
     */
    private String[] scoreNames;
    /**
     * Rank-to-slot map filled by shuffleRanks: rankOrder[0] is the slot holding the lowest score.
     */
    private int[] rankOrder;
    /**
     * Marks slots already taken by pickLowest with 1. It is recreated by resetScores, so
     * shuffleRanks needs a resetScores call before it.
     */
    private int[] rankUsed;
    /**
     * Step of the post-game ranking sequence in update case 21; it advances once per update and is
     * reset to 0 when the sequence ends.
     */
    private int questStep;
    
    /**
     * Stage shown on the stage picker, 1-based and wrapping between 1 and pageCount; setScreen(0)
     * resets it to 1.
     */
    public static int currentPage = 1;
    
    /**
     * Number of stages the picker offers, taken from the saved quest step in the variant menu.
     */
    public static int pageCount = 1;
    
    /**
     * Lowest step count of any human seat in the finished game, which is the value the ranking
     * stores; the shown score is 1000 - 5 * steps.
     */
    public static int playerScore;
    /**
     * Points sent with the online upload, 1000 - playerScore * 5; for example, 40 steps give 800.
     */
    public static int uploadScore;
    /**
     * Three-character name committed on the name entry screen.
     */
    public static String enteredName;
    /**
     * Rank the new score took in insertScore, or -1 when it did not enter the table or the table
     * was opened from the results menu; the high-score screen chooses its soft keys and exits from
     * it.
     */
    public static int selectedRank = -1;
    /**
     * Set when the results screen is confirmed; while it is true, update case 21 advances
     * questStep once per update.
     */
    private boolean questActive;
    
    /** Position of the edited character in the name entry */
    public int nameCursor;
    
    /** Index into charSet per name character, -1 while unset */
    public int[] nameDigits = {-1, -1, -1};
    
    /**
     * Characters offered by name entry; nameDigits move over indices 0 to 36, where index 26 is
     * "-" and 27 to 36 are the digits.
     */
    public static final String[] charSet = {"", "", "", "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "-", "0", "1", "2",
        "3", "4", "5", "6", "7", "8", "9"};
    
    /**
     * Characters currently shown in the name entry, each taken as the first character of the
     * chosen charSet entry.
     */
    public char[] nameChars = {'-', '-', '-'};
    
    /**
     * Counts up to 7 in drawHexGrid and is set back to 1 whenever the game's frame counter is a
     * multiple of 50.
     */
    public int cursorFrame = 1;
    
    /**
     * Background loader started on the fourth loading frame; drawLoading waits for loadDone and
     * then drops this reference.
     */
    private LoaderThread loaderThread;
    
    /** Set once the loader thread has finished */
    public static boolean loadDone;
    
    /**
     * Frame counter reused by several screens: the logo time-out, the loading progress and the
     * blinking prompt. Many screen transitions reset it to 0.
     */
    public int stateTimer;
    
    /**
     * Loaded from /ground0.png to /ground2.png. Entry 0 is the full background, entry 1 the banner
     * drawn behind menus and seat rows, and entry 2 the two-state strip of the loading bar.
     */
    public static Image[] bgImages = new Image[3];
    
    /**
     * Shown only on the logo screen and set to null when loading starts.
     */
    private Image logoImage;
    
    /**
     * Press-key splash image; it is set to null on leaving the splash, and while it is null the
     * splash screen is skipped.
     */
    public static Image splashImage;
    
    /**
     * Arrow image; every arrow draw clips it to a 9 by 9 window.
     */
    private static Image arrowImage;
    
    /**
     * Hex image; its height positions the banner and the seat rows below the hex grid.
     */
    private static Image hexImage;
    
    /**
     * Drawn at the top centre behind every list menu by drawBackdrop.
     */
    public static Image titleImage;
    
    /**
     * Sprite that paints the seven hexes of the seat setup screen, selecting one frame per hex.
     */
    public static HexSprite hexGrid;
    
    /** Address opened by the "more games" item */
    public static String appUrl;
    
    /**
     * Per hex: the current x, the target x and the x used while its seat is selected. Built by
     * initGrid and animated by stepTowards.
     */
    public int[][] hexX;
    
    /**
     * Same layout as hexX for y, shifted by initGrid to fit the screen height.
     */
    public int[][] hexY;
    
    /**
     * Source of the one-pixel jitter of the selected hex.
     */
    private Random rng;
    
    /**
     * Counts painted frames; incremented at the start of every paint.
     */
    public static int frameTicks;
    
    /** Set when a server was chosen; the connection is opened on the next update */
    private boolean pendingStart;
    
    /**
     * Guards the connect thread so that only one starts per visit to the bluetooth menu;
     * setScreen(7) sets it again.
     */
    public boolean needsStart = true;
    
    /**
     * Makes the next pause-screen update send one empty message over the link; it is set whenever
     * the pause menu is left through its first item or the back key.
     */
    public boolean sendPending = true;
    
    /**
     * Whether javax.bluetooth.LocalDevice could be loaded; it decides whether the play menu offers
     * the bluetooth item.
     */
    private static boolean bluetoothAvailable;
    
    /** Scroll position of menu items wider than the screen */
    public static int scrollTick;
    
    /**
     * Cycles 0 to 21 on the results and high-score screens; each of the three column headers shows
     * for 7 frames of the cycle.
     */
    public int creditsTick;
    
    /**
     * Board canvas that owns this menu; its board, frame counter, midlet, variant and restartGame
     * are used throughout.
     */
    public CheckersCanvas game;
    
    /** Alternates the two soft key labels when both do not fit */
    public static int blinkTick = 0;
    
    /**
     * Copies the screen size, opens the logo screen first, reads the app URL and creates empty
     * score tables, so the ranking methods have arrays before any game ends.
     */
    public MainCanvas(CheckersCanvas game)
    {
        this.game = game;
        screenWidth = CheckersCanvas.canvasWidth;
        screenHeight = CheckersCanvas.canvasHeight;
        rng = new Random();
        this.setScreen(13);
        loadUrl();
        resetScores();
    }
    
    /**
     * Sets the start, target and selected positions of the seven hexes, then shifts every y by 320
     * - screenHeight - 10, so positions given for a 320-pixel-high screen fit. On a 240-pixel
     * screen each y decreases by 70; on a 320-pixel screen it increases by 10. It runs on every
     * entry to the seat setup screen, so the fly-in animation starts over each time.
     */
    private void initGrid()
    {
        this.hexX = new int[][]{{122, 122, 122}, {122, 122, 122}, {24, 122, 112}, {32, 122, 112},
                {120, 122, 122}, {201, 122, 132}, {218, 122, 132}};
        this.hexY = new int[][]{{114, 114, 114}, {227, 114, 124}, {184, 114, 119}, {68, 114, 109},
                {28, 114, 104}, {55, 114, 109}, {185, 114, 119}};
        for (int i = 0; i < this.hexX.length; i++)
        {
            for (int j = 0; j < this.hexX[0].length; j++)
            {
                this.hexY[i][j] -= 320 - screenHeight - 10;
            }
        }
    }
    
    /**
     * Draws the screen selected by screenState. Most menu screens follow the same order:
     * background, the ready check, the footer or mid banner, then soft keys and the menu or
     * message. canSelect returns true in every case, so those parts always draw. scrollTick
     * advances once per paint and drives the sideways scroll of wide menu items.
     */
    public final void paint(Graphics g)
    {
        scrollTick++;
        // Records that at least one frame has been painted.
        if (!Player.painted)
        {
            Player.painted = true;
        }
        
        frameTicks++;
        this.stepOffset = 0;
        
        switch (screenState)
        {
            case 0:
                // On the main menu, restarts the title music while sound is on, no game is running
                // and a music player exists, unless that player already reports state 400.
                if (CheckersCanvas.soundOn && !CheckersCanvas.inGame && CheckersCanvas.music.player != null)
                {
                    if (CheckersCanvas.music.getState() != 400)
                    {
                        CheckersCanvas.playMusic("Title");
                    }
                    new StringBuffer().append(CheckersCanvas.music.getState()).append("").toString();
                }
                drawBackground(g);
                this.stepOffset = 0;
                this.ready = canSelect();
                drawFooter(g);
                if (this.ready)
                {
                    // The main menu offers no back soft key.
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], null);
                    drawMenu(g, this.mainMenu, this.stepOffset, selectedIndex);
                }
                return;
                
            // Help pages draw their own soft keys and page number inside drawPagedText.
            case 2:
                drawBackground(g);
                drawPagedText(g);
                return;
                
            case 4:
                drawBackground(g);
                drawCredits(g);
                return;
                
            case 6:
                drawBackground(g);
                ready = canSelect();
                drawFooter(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMenu(g, this.optionsMenu, this.stepOffset, selectedIndex);
                    return;
                }
                break;
                
            case 7:
                drawBackground(g);
                ready = canSelect();
                drawFooter(g);
                drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                if (ready)
                {
                    drawMenu(g, this.musicMenu, this.stepOffset, selectedIndex);
                    return;
                }
                break;
                
            case 8:
                drawBackground(g);
                g.setColor(0xFFFFFF);
                // Shown after any bluetooth failure or disconnect; only a back key is offered.
                menuFont.drawString(g, "BLUETOOTH CAN NOT LINK", 5, screenHeight / 2, screenWidth - 10, 50, 17);
                drawSoftKeys(g, null, CheckersCanvas.texts[TXT_BACK]);
                break;
                
            case 9:
                drawBackground(g);
                g.setColor(0xFFFF00);
                menuFont.drawString(g, CheckersCanvas.texts[TXT_BT_WAITING], 5, screenHeight / 3, screenWidth - 10, 50, 33);
                drawSoftKeys(g, null, CheckersCanvas.texts[TXT_BACK]);
                // Underscores that grow with the game frame count show that the wait is still
                // running.
                drawDashes(g, this.game.frameCounter);
                return;
                
            case 10:
                drawBackground(g);
                g.setColor(0xFFFF00);
                menuFont.drawString(g, CheckersCanvas.texts[TXT_BT_SEARCHING], 5, screenHeight / 3, screenWidth - 10, 40, 33);
                drawSoftKeys(g, null, CheckersCanvas.texts[TXT_BACK]);
                drawDashes(g, this.game.frameCounter);
                return;
                
            case 11:
                drawBackground(g);
                drawBackground(g);
                g.setColor(0xFFFF00);
                // Server list from the last search; confirming an entry starts the connection on
                // the next update.
                menuFont.drawString(g, "CHOOSE A SEVER", screenWidth / 2, screenHeight / 5, 33);
                drawMenu(g, this.serverNames, this.stepOffset, selectedIndex);
                drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                return;
                
            // Loading runs its steps inside paint, one per frame; see drawLoading.
            case 12:
                drawLoading(g);
                return;
                
            case 13:
                drawLogo(g);
                return;
                
            case 14:
                drawBackground(g);
                ready = canSelect();
                drawFooter(g);
                if (ready)
                {
                    drawSelector(g, this.infoMenu);
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    return;
                }
                break;
                
            case 15:
                drawBackground(g);
                ready = canSelect();
                drawFooter(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMenu(g, this.confirmMenu, this.stepOffset, selectedIndex);
                    return;
                }
                break;
                
            case 16:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                drawBlinkPrompt(g);
                return;
                
            case 17:
                drawBackground(g);
                ready = canSelect();
                drawFooter(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMenu(g, this.pauseMenu, this.stepOffset, selectedIndex);
                    return;
                }
                break;
                
            case 18:
                drawSplash(g);
                return;
                
            case 19:
                drawBackground(g);
                drawHexGrid(g);
                return;
                
            // Results of the finished game; only Next is offered, and update uses it to start the
            // ranking sequence.
            case 21:
                drawBackground(g);
                drawSoftKeys(g, CheckersCanvas.texts[TXT_NEXT], null);
                drawCreditsText(g);
                return;
                
            case 22:
                drawBackground(g);
                ready = canSelect();
                drawMidBanner(g);
                drawSoftKeys(g, CheckersCanvas.texts[TXT_NEXT], null);
                if (ready)
                {
                    drawNameEntry(g);
                    return;
                }
                break;
                
            case 23:
                drawBackground(g);
                // A rank of -1 means the table is only being viewed, so Back is offered; after a
                // new entry only Next is offered, and it leads to the upload prompt.
                if (selectedRank == -1)
                {
                    drawSoftKeys(g, null, CheckersCanvas.texts[TXT_BACK]);
                }
                else
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_NEXT], null);
                }
                drawHighScoreTable(g);
                return;
                
            // The upload prompt and the exit, quit and restart confirmations share this layout:
            // background, a banner at mid-height, soft keys and a wrapped message. The stage
            // picker below uses it with the page indicator.
            case 24:
                drawBackground(g);
                ready = canSelect();
                drawMidBanner(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMessage(g, CheckersCanvas.texts[TXT_UPLOAD_PROMPT]);
                    return;
                }
                break;
                
            case 25:
                drawBackground(g);
                ready = canSelect();
                drawMidBanner(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_YES], CheckersCanvas.texts[TXT_NO]);
                    drawMessage(g, CheckersCanvas.texts[TXT_EXIT_CONFIRM]);
                    return;
                }
                break;
                
            case 26:
                drawBackground(g);
                ready = canSelect();
                drawMidBanner(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMessage(g, CheckersCanvas.texts[TXT_QUIT_CONFIRM]);
                    return;
                }
                break;
                
            case 27:
                drawBackground(g);
                ready = canSelect();
                drawMidBanner(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMessage(g, CheckersCanvas.texts[TXT_RESTART_CONFIRM]);
                    return;
                }
                break;
                
            case 28:
                drawBackground(g);
                ready = canSelect();
                drawMidBanner(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawPageIndicator(g);
                    return;
                }
                break;
                
            case 29:
                drawBackground(g);
                ready = canSelect();
                drawFooter(g);
                if (ready)
                {
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMenu(g, this.resultMenu, this.stepOffset, selectedIndex);
                    return;
                }
                break;
                
            // Quick or custom game menu, reached from free play in the options menu.
            case 61:
                drawBackground(g);
                this.stepOffset = 0;
                this.ready = canSelect();
                drawFooter(g);
                if (this.ready)
                {
                    g.setColor(0xFFFF00);
                    drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
                    drawMenu(g, this.modeMenu, this.stepOffset, selectedIndex);
                    return;
                }
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Draws the left label at the bottom-left corner and the right label at the bottom-right; a
     * null label is skipped. When the two widths together exceed screenWidth - 10, blinkTick
     * counts 0 to 9. The left label shows while blinkTick is below 5 and the right one from 5 on,
     * so each shows for five frames in turn. For example, widths 130 and 110 on a 240-pixel screen
     * exceed 230, so the labels alternate.
     */
    public static void drawSoftKeys(Graphics g, String left, String right)
    {
        int w;
        if (left == null)
        {
            w = 0;
        }
        else
        {
            w = menuFont.stringWidth(left.toCharArray());
        }
        int _w;
        if (right == null)
        {
            _w = 0;
        }
        else
        {
            _w = menuFont.stringWidth(right.toCharArray());
        }
        
        // when both labels do not fit, they are shown in turn
        int cut;
        if ((w += _w) > screenWidth - 10)
        {
            cut = 10;
            // blinkTick is static and advances only on frames where both labels are too wide.
            ++blinkTick;
            if (blinkTick == 10)
            {
                blinkTick = 0;
            }
        }
        else
        {
            cut = 0;
        }
        if (left != null)
        {
            if (cut != 0)
            {
                if (blinkTick % cut < cut / 2)
                {
                    menuFont.drawString(g, left, 2, screenHeight - 2, 36);
                }
            }
            else
            {
                menuFont.drawString(g, left, 2, screenHeight - 2, 36);
            }
        }
        if (right != null)
        {
            if (cut != 0)
            {
                if (blinkTick % cut >= cut / 2)
                {
                    menuFont.drawString(g, right, screenWidth - 2, screenHeight - 2, 40);
                }
            }
            else
            {
                menuFont.drawString(g, right, screenWidth - 2, screenHeight - 2, 40);
            }
        }
    }
    
    /**
     * Handles input for the current screen once per update, after first starting any pending
     * bluetooth connection. Each case either stays put or switches screens; most switches go
     * through setScreen, but some assign screenState directly and so skip its input clearing and
     * entry setup. Key code 131072 leads back on most screens, codes 65536 and 1048576 confirm on
     * most menus, codes 1 and 2 move through lists, and codes 4 and 8 change values sideways.
     */
    public final void update()
    {
        // A server chosen on an earlier update is connected here. needsStart keeps a second thread
        // from starting until setScreen(7) sets it again.
        if (this.pendingStart)
        {
            if (this.needsStart)
            {
                // connecting to the chosen server blocks, so it runs on its own thread
                new Thread(new Runnable()
                {
                    private final MainCanvas outer;
                    
                    {
                        outer = MainCanvas.this;
                    }
                    
                    public final void run()
                    {
                        Player.isClient = true;
                        // selectedIndex is static and read when the thread runs, so it must still
                        // hold the chosen server index at that point. After connecting, the thread
                        // opens the pause screen, sets game.skipIntro and restarts the game.
                        Player.link.connect(MainCanvas.selectedIndex);
                        outer.setScreen(17);
                        outer.game.skipIntro = true;
                        outer.game.restartGame();
                        outer.game.midlet.isRetrunMusic = false;
                    }
                }).start();
                this.needsStart = false;
            }
            this.pendingStart = false;
        }
        switch (screenState)
        {
            case 0:
                // handleMainMenu runs after navigateMenu, so it acts on the label under the cursor
                // after this update's move.
                navigateMenu(this.mainMenu);
                if (this.ready)
                {
                    handleMainMenu();
                    return;
                }
                break;
                
            case 1:
                return;
                
            case 2:
                handleHelpInput();
                // Back leaves help for the pause menu when a game is running, and for the main
                // menu otherwise.
                if (KeyInput.pressed(131072))
                {
                    if (!CheckersCanvas.inGame)
                    {
                        setScreen(0);
                        return;
                    }
                    setScreen(17);
                    return;
                }
                break;
                
            case 4:
                // About screen: the scroll speed is read on every update and KeyInput is cleared
                // on every update, so no press carries over to the next frame.
                this.readScrollSpeed();
                if (KeyInput.pressed(131072))
                {
                    setScreen(0);
                }
                KeyInput.clear();
                return;
                
            case 6:
                navigateMenu(this.optionsMenu);
                // The condition is true when no confirm key was pressed or the menu is not ready;
                // only then is back checked.
                if (!KeyInput.pressed(1048576) && !KeyInput.pressed(65536) || !this.ready)
                {
                    if (KeyInput.pressed(131072))
                    {
                        selectedIndex = 0;
                        setScreen(0);
                        return;
                    }
                    break;
                }
                // Items are matched by label text rather than position, which keeps this working
                // whether or not the bluetooth item is present.
                if (this.optionsMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_QUEST]))
                {
                    // Quest mode goes straight to the variant menu; questMode 1 makes that menu
                    // open the stage picker when the saved quest step is above 1.
                    CheckersCanvas.questMode = 1;
                    setScreen(15);
                    this.confirmMenu = new String[]{CheckersCanvas.texts[TXT_VARIANT_ONE], CheckersCanvas.texts[TXT_VARIANT_TWO]};
                }
                else if (this.optionsMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_BLUETOOTH]))
                {
                    // Bluetooth sets useMusic and the midlet's isRetrunMusic flag, then opens the
                    // host or join menu.
                    useMusic = true;
                    this.game.midlet.isRetrunMusic = true;
                    setScreen(7);
                    this.musicMenu = new String[]{CheckersCanvas.texts[TXT_BT_HOST], CheckersCanvas.texts[TXT_BT_JOIN]};
                }
                else if (this.optionsMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_FREE_PLAY]))
                {
                    setScreen(61);
                    this.modeMenu = new String[]{CheckersCanvas.texts[TXT_QUICK_GAME], CheckersCanvas.texts[TXT_CUSTOM_GAME]};
                }
                // Reset after the switch, so each new menu opens at its first item.
                selectedIndex = 0;
                return;
                
            case 7:
                navigateMenu(this.musicMenu);
                if (!KeyInput.pressed(1048576) && !KeyInput.pressed(65536))
                {
                    if (KeyInput.pressed(131072))
                    {
                        this.setScreen(6);
                        this.game.midlet.isRetrunMusic = false;
                        return;
                    }
                    break;
                }
                // Every confirm here makes a new MusicPlayer the Player.link. If its state is not
                // -1, the session is stopped at once and the failure screen is shown.
                Player.link = new MusicPlayer();
                Player.active = true;
                if (Player.link.getState() == -1)
                {
                    System.out.println(new StringBuffer().append("ismusic=").append(this.game.midlet.isRetrunMusic)
                            .toString());
                    if (this.musicMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_BT_HOST]))
                    {
                        // Hosting waits on screen 9 for a client; joining searches on screen 10.
                        Player.link.startServer();
                        setScreen(9);
                        Player.isClient = false;
                    }
                    else if (this.musicMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_BT_JOIN]))
                    {
                        Player.link.startSearch();
                        setScreen(10);
                    }
                }
                else
                {
                    stopMusicSession();
                    setScreen(8);
                    System.out.println("out 5");
                }
                selectedIndex = 0;
                return;
                
            case 8:
                if (KeyInput.pressed(131072))
                {
                    // When a game was running, leaving the failure screen also clears the link
                    // flags, sets CheckersCanvas.pendingAction to 7 and sets inputMode 4.
                    if (CheckersCanvas.inGame)
                    {
                        setScreen(0);
                        Player.active = false;
                        Player.isClient = false;
                        CheckersCanvas.pendingAction = 7;
                        this.inputMode = 4;
                        selectedIndex = 0;
                        return;
                    }
                    this.setScreen(0);
                    selectedIndex = 0;
                }
                break;
                
            case 9:
                // Host waiting: back, or a link state of 0, ends the session and shows the failure
                // screen. Once connected, the game restarts on the pause screen.
                if (KeyInput.pressed(131072))
                {
                    stopMusicSession();
                    this.setScreen(8);
                    System.out.println("out 6");
                    return;
                }
                if (Player.link.getState() == 0)
                {
                    stopMusicSession();
                    this.setScreen(8);
                    System.out.println("out 7");
                    return;
                }
                if (Player.link.connected)
                {
                    this.game.restartGame();
                    this.setScreen(17);
                    this.game.midlet.isRetrunMusic = false;
                    return;
                }
                break;
                
            // Join search: back, or a link state other than -1, ends the session. While the search
            // runs, pollSearch is called each update; when it stops, zero servers lead to the
            // failure screen, otherwise the found names fill the server list.
            case 10:
                if (KeyInput.pressed(131072))
                {
                    stopMusicSession();
                    this.setScreen(8);
                    System.out.println("out 8");
                    return;
                }
                if (Player.link.getState() != -1)
                {
                    stopMusicSession();
                    this.setScreen(8);
                    System.out.println("out 9");
                    return;
                }
                if (!Player.link.isSearching())
                {
                    if (Player.link.serverCount == 0)
                    {
                        this.setScreen(8);
                        System.out.println("out 10");
                        return;
                    }
                    this.serverNames = Player.link.serverNames;
                    selectedIndex = 0;
                    this.setScreen(11);
                    return;
                }
                Player.link.pollSearch();
                return;
                
            case 11:
                if (KeyInput.pressed(131072))
                {
                    stopMusicSession();
                    this.setScreen(8);
                    System.out.println("out 11");
                    return;
                }
                navigateMenu(this.serverNames);
                if (!KeyInput.pressed(1048576) && !KeyInput.pressed(65536))
                {
                    break;
                }
                // Only a flag is set here; the connection itself starts at the top of the next
                // update.
                this.pendingStart = true;
                return;
                
            case 14:
                // Game choice screen: item 0 is a header, and clampCursor keeps the cursor on
                // items 1 and up.
                clampCursor(this.infoMenu);
                if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576) || !this.ready)
                {
                    if (KeyInput.pressed(131072) && this.ready)
                    {
                        selectedIndex = 0;
                        this.setScreen(61);
                        return;
                    }
                    break;
                }
                selectedIndex = 0;
                // Without useMusic, the seat setup screen follows with the human, computer and
                // empty labels; with it, the variant menu opens directly.
                if (!useMusic)
                {
                    this.setScreen(19);
                    this.menuItems = new String[]{CheckersCanvas.texts[TXT_HUMAN], CheckersCanvas.texts[TXT_CPU], CheckersCanvas.texts[TXT_EMPTY]};
                }
                else
                {
                    selectedIndex = 0;
                    // Assigned directly, so setScreen's input clearing and its entry setup for
                    // screen 15 are skipped here.
                    screenState = 15;
                    this.confirmMenu = new String[]{CheckersCanvas.texts[TXT_VARIANT_ONE], CheckersCanvas.texts[TXT_VARIANT_TWO]};
                    this.inputMode = 4;
                }
                selectedIndex = 0;
                return;
                
            case 15:
                // Back returns to where the variant menu was opened from: the options menu in
                // quest mode (clearing questMode), the choice screen when useMusic is set, and
                // seat setup otherwise.
                if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576) || !this.ready)
                {
                    if (KeyInput.pressed(131072) && this.ready)
                    {
                        selectedIndex = 0;
                        if (CheckersCanvas.questMode == 1)
                        {
                            this.setScreen(6);
                            CheckersCanvas.questMode = 0;
                        }
                        else if (useMusic)
                        {
                            this.setScreen(14);
                        }
                        else
                        {
                            this.setScreen(19);
                        }
                    }
                }
                else
                {
                    KeyInput.clear();
                    // Quest mode reads the saved quest step. A value of 1 or less, including the
                    // -1 returned when nothing is saved, starts the game at once with pageCount 1;
                    // a larger value opens the stage picker with that many stages.
                    if (CheckersCanvas.questMode == 1)
                    {
                        pageCount = loadQuestStep();
                        if (pageCount <= 1)
                        {
                            pageCount = 1;
                            this.game.restartGame();
                            this.setScreen(17);
                            // variant takes the chosen item (0 or 1) before selectedIndex is
                            // reset, so these two lines must stay in this order.
                            this.game.variant = selectedIndex;
                            selectedIndex = 0;
                        }
                        else
                        {
                            this.setScreen(28);
                            this.game.variant = selectedIndex;
                            selectedIndex = 0;
                        }
                    }
                    else
                    {
                        this.game.restartGame();
                        this.setScreen(17);
                        this.game.variant = selectedIndex;
                        selectedIndex = 0;
                    }
                }
                // Navigation runs after the confirm check, so a confirm acts on the cursor
                // position left by the previous update.
                navigateMenu(this.confirmMenu);
                return;
                
            case 16:
                // Only code 1048576 leaves the splash, and the main menu is built at this point.
                // The more-games item is added only when appUrl is non-empty and neither "0" nor
                // "NULL", which moves the later items down by one.
                if (KeyInput.pressed(1048576))
                {
                    this.stateTimer = 0;
                    this.setScreen(0);
                    if (appUrl != null && !appUrl.equals("0") && !appUrl.equals("NULL") && !appUrl.equals(""))
                    {
                        this.mainMenu = new String[]{CheckersCanvas.texts[TXT_PLAY], CheckersCanvas.texts[TXT_SOUND],
                                CheckersCanvas.texts[TXT_HIGH_SCORES], CheckersCanvas.texts[TXT_HELP],
                                CheckersCanvas.texts[TXT_MORE_GAMES], CheckersCanvas.texts[TXT_ABOUT],
                                CheckersCanvas.texts[TXT_EXIT]};
                    }
                    else
                    {
                        this.mainMenu = new String[]{CheckersCanvas.texts[TXT_PLAY], CheckersCanvas.texts[TXT_SOUND],
                                CheckersCanvas.texts[TXT_HIGH_SCORES], CheckersCanvas.texts[TXT_HELP],
                                CheckersCanvas.texts[TXT_ABOUT], CheckersCanvas.texts[TXT_EXIT]};
                    }
                    // Index 1 is the sound item in both layouts; its label gets the current on or
                    // off suffix, which handleMainMenu matches by suffix.
                    if (CheckersCanvas.soundOn)
                    {
                        this.mainMenu[1] = this.mainMenu[1] + ": " + CheckersCanvas.texts[TXT_ON];
                    }
                    else
                    {
                        this.mainMenu[1] = this.mainMenu[1] + ": " + CheckersCanvas.texts[TXT_OFF];
                    }
                    // Dropping the splash image makes later passes through the sound question skip
                    // the splash.
                    splashImage = null;
                    return;
                }
                break;
                
            case 17:
                navigateMenu(this.pauseMenu);
                // With an active link, each update checks for a received message. If its first
                // byte equals Player.quitCode, inGame is set, the link is closed and the failure
                // screen is shown directly.
                if (Player.active)
                {
                    byte[] received = new byte[3];
                    if (Player.link.receive(false))
                    {
                        Player.idleTicks = 0;
                        byte[] buffer = Player.link.buffer;
                        received[0] = buffer[0];
                        received[1] = buffer[1];
                        received[2] = buffer[2];
                        if (received[0] == Player.quitCode)
                        {
                            CheckersCanvas.inGame = true;
                            Player.link.close();
                            screenState = 8;
                            return;
                        }
                    }
                    // After more than 10 updates without a received message, an empty message is
                    // sent and the count restarts; the send happens on the 11th quiet update.
                    Player.idleTicks++;
                    if (Player.idleTicks > 10)
                    {
                        Player.idleTicks = 0;
                        Player.send(new byte[]{});
                        this.sendPending = false;
                    }
                    // sendPending forces one extra empty send on the first update after this
                    // screen is entered again.
                    if (this.sendPending)
                    {
                        Player.idleTicks = 0;
                        Player.send(new byte[]{});
                        this.sendPending = false;
                    }
                    Player.needsSend = true;
                }
                // Confirm here also accepts the board canvas's firePressed flag, which is cleared
                // below; back runs the same steps as the first pause item.
                if (!KeyInput.pressed(1048576) && !KeyInput.pressed(65536) && !CheckersCanvas.firePressed || !this.ready)
                {
                    if (KeyInput.pressed(131072))
                    {
                        CheckersCanvas.inGame = false;
                        this.inputMode = 0;
                        selectedIndex = 0;
                        if (CheckersCanvas.soundOn)
                        {
                            CheckersCanvas.playMusic("questMode");
                        }
                        if (Player.active)
                        {
                            Player.send(new byte[]{});
                        }
                        this.sendPending = true;
                        return;
                    }
                    break;
                }
                CheckersCanvas.firePressed = false;
                KeyInput.clear();
                // The first pause item clears inGame, sets inputMode 0, plays the questMode music
                // when sound is on, sends an empty message when linked, and sets sendPending.
                if (this.pauseMenu[selectedIndex].equals(CheckersCanvas.texts[PAUSE_MENU_TEXTS[0]]))
                {
                    CheckersCanvas.inGame = false;
                    this.inputMode = 0;
                    if (CheckersCanvas.soundOn)
                    {
                        CheckersCanvas.playMusic("questMode");
                    }
                    if (Player.active)
                    {
                        Player.send(new byte[]{});
                    }
                    this.sendPending = true;
                    return;
                }
                if (this.pauseMenu[selectedIndex].equals(CheckersCanvas.texts[PAUSE_MENU_TEXTS[1]]))
                {
                    this.setScreen(27);
                    return;
                }
                if (this.pauseMenu[selectedIndex].equals(CheckersCanvas.texts[PAUSE_MENU_TEXTS[2]]))
                {
                    this.setScreen(2);
                    this.initPaging();
                    return;
                }
                // The sound item is recognised by its on or off suffix because its label changes
                // with the setting; an item that has neither suffix and matches none of the other
                // labels does nothing.
                if (!this.pauseMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_ON])
                        && !this.pauseMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_OFF]))
                {
                    if (this.pauseMenu[selectedIndex].equals(CheckersCanvas.texts[PAUSE_MENU_TEXTS[4]]))
                    {
                        this.setScreen(26);
                        return;
                    }
                    if (this.pauseMenu[selectedIndex].equals(CheckersCanvas.texts[PAUSE_MENU_TEXTS[5]]))
                    {
                        this.setScreen(25);
                        this.inputMode = 3;
                        return;
                    }
                    break;
                }
                // Turning sound on also calls CheckersCanvas.sound.resume.
                CheckersCanvas.soundOn = !CheckersCanvas.soundOn;
                if (CheckersCanvas.soundOn)
                {
                    this.pauseMenu[selectedIndex] = CheckersCanvas.texts[TXT_SOUND] + ": " + CheckersCanvas.texts[TXT_ON];
                    CheckersCanvas.sound.resume();
                    return;
                }
                this.pauseMenu[selectedIndex] = CheckersCanvas.texts[TXT_SOUND] + ": " + CheckersCanvas.texts[TXT_OFF];
                return;
                
            case 18:
                // Sound question: confirm turns sound on and starts the title music, while back
                // leaves the setting unchanged. Both then go to the splash, or straight to the
                // main menu when the splash image is already gone.
                if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576))
                {
                    if (KeyInput.pressed(131072))
                    {
                        this.setScreen(16);
                        if (splashImage == null)
                        {
                            this.setScreen(0);
                            return;
                        }
                    }
                    break;
                }
                CheckersCanvas.soundOn = true;
                CheckersCanvas.playMusic("Title");
                this.setScreen(16);
                if (splashImage == null)
                {
                    this.setScreen(0);
                    return;
                }
                break;
                
            case 19:
                this.handleLevelInput();
                return;
                
            case 21:
                // Next, either code 65536 or the left soft flag, arms the ranking sequence below.
                if (KeyInput.pressed(65536) || CheckersCanvas.leftSoftPressed)
                {
                    CheckersCanvas.leftSoftPressed = false;
                    this.questActive = true;
                }
                // the result is processed one step per frame
                if (this.questActive)
                {
                    ++this.questStep;
                    switch (this.questStep)
                    {
                        // Steps 1 to 3 rebuild the table from the store: fresh arrays, saved
                        // values, then rank order. Step 4 takes the best human step count and step
                        // 5 inserts it. Step 6 falls to the default case and does nothing.
                        case 1:
                            this.resetScores();
                            return;
                            
                        case 2:
                            this.loadScores();
                            return;
                            
                        case 3:
                            this.shuffleRanks();
                            return;
                            
                        case 4:
                            playerScore = this.findLowestScore();
                            return;
                            
                        case 5:
                            selectedRank = this.insertScore(playerScore);
                            return;
                            
                        case 7:
                            // No rank means the score missed the table, so the main menu opens
                            // with pendingAction 7; otherwise name entry opens for that rank.
                            if (selectedRank == -1)
                            {
                                this.setScreen(0);
                                CheckersCanvas.pendingAction = 7;
                                this.inputMode = 4;
                                this.questStep = 0;
                            }
                            else
                            {
                                this.setScreen(22);
                                this.questStep = 0;
                            }
                            this.questActive = false;
                            return;
                            
                        default:
                            return;
                    }
                }
                break;
                
            case 22:
                this.handleNameEntry();
                return;
                
            case 23:
                // Back (code 131072 or the right soft flag) acts only when the table is merely
                // being viewed, and it returns to the results menu. Next acts only after a new
                // entry, and it opens the upload prompt.
                if (!KeyInput.pressed(131072) && !CheckersCanvas.rightSoftPressed)
                {
                    if (!KeyInput.pressed(65536) && !CheckersCanvas.leftSoftPressed)
                    {
                        break;
                    }
                    CheckersCanvas.leftSoftPressed = false;
                    if (selectedRank != -1)
                    {
                        this.setScreen(24);
                        return;
                    }
                    break;
                }
                CheckersCanvas.rightSoftPressed = false;
                if (selectedRank == -1)
                {
                    this.setScreen(29);
                    CheckersCanvas.pendingAction = 7;
                    return;
                }
                break;
                
            case 24:
                if (KeyInput.pressed(131072))
                {
                    this.setScreen(0);
                    return;
                }
                if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576))
                {
                    break;
                }
                this.setScreen(0);
                // Uploaded points derive from the step count; for example, 30 steps give 1000 -
                // 150 = 850. MenuConfig.mode 1 and SessionReset then precede the midlet's
                // changeCanvas call.
                uploadScore = 1000 - playerScore * 5;
                System.out.println("step=" + playerScore);
                System.out.println("uploadscore=" + uploadScore);
                MenuConfig.mode = 1;
                SessionReset.reset();
                this.game.midlet.changeCanvas();
                return;
                
            case 25:
                // The exit confirmation keeps the link busy with the same empty sends as the pause
                // screen.
                if (Player.active)
                {
                    ++Player.idleTicks;
                    if (Player.idleTicks > 10)
                    {
                        Player.idleTicks = 0;
                        Player.send(new byte[]{});
                    }
                    Player.needsSend = true;
                }
                if (KeyInput.pressed(131072))
                {
                    if (!CheckersCanvas.inGame)
                    {
                        this.setScreen(0);
                    }
                    else
                    {
                        this.setScreen(17);
                    }
                    this.stateTimer = 0;
                    return;
                }
                if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576) && !CheckersCanvas.leftSoftPressed)
                {
                    break;
                }
                CheckersCanvas.leftSoftPressed = false;
                // When linked, inGame is marked, screenState is set to 8 directly and an empty
                // message is sent before the app quits.
                if (Player.active)
                {
                    CheckersCanvas.inGame = true;
                    screenState = 8;
                    Player.idleTicks = 0;
                    Player.send(new byte[]{});
                    Player.needsSend = true;
                }
                this.game.midlet.quitApp();
                return;
                
            case 26:
                // Quit confirmation: the empty sends run only while GameFlags.state is 2.
                if (Player.active && GameFlags.state == 2)
                {
                    ++Player.idleTicks;
                    if (Player.idleTicks > 10)
                    {
                        Player.idleTicks = 0;
                        Player.send(new byte[]{});
                    }
                    Player.needsSend = true;
                }
                // Back here is code 131072 or the right soft flag, and it returns to the pause
                // menu. Confirm ends the game: locally by going to the main menu with
                // pendingAction 7, or over a link by going to the failure screen after an empty
                // send.
                if (!KeyInput.pressed(131072) && !CheckersCanvas.rightSoftPressed)
                {
                    if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576) && !CheckersCanvas.leftSoftPressed)
                    {
                        break;
                    }
                    CheckersCanvas.leftSoftPressed = false;
                    KeyInput.clear();
                    if (!Player.active)
                    {
                        this.setScreen(0);
                        CheckersCanvas.pendingAction = 7;
                    }
                    else if (Player.active)
                    {
                        CheckersCanvas.inGame = true;
                        screenState = 8;
                        System.out.println("out 4");
                        Player.idleTicks = 0;
                        Player.send(new byte[]{});
                        Player.needsSend = true;
                    }
                    this.inputMode = 4;
                    selectedIndex = 0;
                    return;
                }
                CheckersCanvas.rightSoftPressed = false;
                this.inputMode = 3;
                this.setScreen(17);
                return;
                
            case 27:
                if (Player.active)
                {
                    ++Player.idleTicks;
                    if (Player.idleTicks > 10)
                    {
                        Player.idleTicks = 0;
                        Player.send(new byte[]{});
                    }
                    Player.needsSend = true;
                }
                if (KeyInput.pressed(131072))
                {
                    this.inputMode = 3;
                    this.setScreen(17);
                    return;
                }
                if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576))
                {
                    break;
                }
                // A confirmed restart sets CheckersCanvas.pendingAction to 4; screenState is not
                // changed here.
                CheckersCanvas.pendingAction = 4;
                if (CheckersCanvas.soundOn)
                {
                    CheckersCanvas.playMusic("questMode");
                }
                selectedIndex = 0;
                return;
                
            case 28:
                // Code 16384 raises pageCount to 65, so the picker then cycles through 65 stages.
                if (KeyInput.pressed(16384))
                {
                    pageCount = 65;
                }
                // Codes 4 and 8 step the stage with wrap-around; with pageCount 5, stepping back
                // from 1 gives 5 and stepping forward from 5 gives 1.
                if (KeyInput.pressed(4))
                {
                    if (currentPage > 1)
                    {
                        currentPage--;
                        return;
                    }
                    currentPage = pageCount;
                    return;
                }
                if (KeyInput.pressed(8))
                {
                    if (currentPage < pageCount)
                    {
                        currentPage++;
                        return;
                    }
                    currentPage = 1;
                    return;
                }
                if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576))
                {
                    if (KeyInput.pressed(131072))
                    {
                        this.setScreen(15);
                        selectedIndex = 0;
                        return;
                    }
                    break;
                }
                this.game.restartGame();
                this.setScreen(17);
                return;
                
            case 29:
                navigateMenu(this.resultMenu);
                if (!KeyInput.pressed(1048576) && !KeyInput.pressed(65536) || !this.ready)
                {
                    if (KeyInput.pressed(131072))
                    {
                        selectedIndex = 0;
                        this.setScreen(0);
                        return;
                    }
                    break;
                }
                // Local ranking reloads and orders the table, then shows it through a direct state
                // change. selectedRank is -1 on both routes into this menu, so the table opens
                // view-only.
                if (this.resultMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_RANKING]))
                {
                    this.resetScores();
                    this.loadScores();
                    this.shuffleRanks();
                    screenState = 23;
                    return;
                }
                if (this.resultMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_ONLINE_RANKING]))
                {
                    // Online ranking switches canvas with MenuConfig.mode 0, whereas the upload
                    // path uses mode 1.
                    MenuConfig.mode = 0;
                    KeyInput.clear();
                    this.game.midlet.changeCanvas();
                    return;
                }
                break;
                
            case 61:
                navigateMenu(this.modeMenu);
                if (!KeyInput.pressed(1048576) && !KeyInput.pressed(65536) || !this.ready)
                {
                    if (KeyInput.pressed(131072))
                    {
                        selectedIndex = 0;
                        this.setScreen(6);
                        return;
                    }
                    break;
                }
                // Custom game clears useMusic, so seat setup follows the choice screen; quick game
                // sets it, so the variant menu follows directly. Both fill the same choice list,
                // with item 0 as its header.
                if (this.modeMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_CUSTOM_GAME]))
                {
                    useMusic = false;
                    this.setScreen(14);
                    this.infoMenu = new String[]{CheckersCanvas.texts[TXT_CHOICE_HEADER], CheckersCanvas.texts[TXT_CHOICE_FIRST],
                            CheckersCanvas.texts[TXT_CHOICE_SECOND], CheckersCanvas.texts[TXT_CHOICE_THIRD]};
                }
                else if (this.modeMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_QUICK_GAME]))
                {
                    useMusic = true;
                    this.setScreen(14);
                    this.infoMenu = new String[]{CheckersCanvas.texts[TXT_CHOICE_HEADER], CheckersCanvas.texts[TXT_CHOICE_FIRST],
                            CheckersCanvas.texts[TXT_CHOICE_SECOND], CheckersCanvas.texts[TXT_CHOICE_THIRD]};
                }
                // Set to 1 after setScreen, which already chose 1 for screen 14, so the cursor
                // starts on the first real choice.
                selectedIndex = 1;
                return;
                
            default:
                break;
        }
    }
    
    /**
     * Clears Player.active and closes the link; Player.link must already exist.
     */
    private static void stopMusicSession()
    {
        Player.active = false;
        Player.link.close();
    }
    
    /**
     * Resets the clip to the full screen first, because arrow drawing leaves 9 by 9 clips behind,
     * then draws the title image.
     */
    private static void drawBackdrop(Graphics g)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (titleImage != null)
        {
            g.drawImage(titleImage, screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Draws the leading non-null items as a centred list, with the selected one in titleFont;
     * counting stops at the first null. With more than four items the list starts at (screenHeight
     * - totalHeight) * 3 / 4 - 10, otherwise at screenHeight / 2 + 29; for example, screenHeight
     * 320 with three items starts at y 189. Arrays shorter than three get rows 3 * size + 3 apart,
     * others size + 3. Items at least as wide as the screen go in a wrapped box when the array is
     * short, and scroll sideways otherwise.
     */
    public static void drawMenu(Graphics g, String[] items, int yOffset, int selected)
    {
        int itemCount = items.length;
        int visibleCount = 0;
        int totalHeight = itemCount * (menuFont.size + menuFont.spacing);
        drawBackdrop(g);
        for (int i = 0; i < itemCount && items[i] != null; ++i)
        {
            ++visibleCount;
        }
        int startY;
        if (visibleCount > 4)
        {
            startY = (screenHeight - totalHeight) * 3 / 4 - 6;
            startY -= 4;
        }
        else
        {
            startY = screenHeight / 2 + 25 + 4;
        }
        for (int i = 0; i < visibleCount; ++i)
        {
            int strWidth = menuFont.stringWidth(items[i].toCharArray());
            if (i == selected)
            {
                if (items.length < 3)
                {
                    if (strWidth < screenWidth)
                    {
                        titleFont.drawString(g, items[i], screenWidth / 2,
                                startY + yOffset + (3 * menuFont.size + 3) * i, 17);
                    }
                    else
                    {
                        titleFont.drawString(g, items[i], 5,
                                startY + yOffset + (3 * menuFont.size + 3) * i,
                                screenWidth - 10, 50, 17);
                    }
                }
                else if (strWidth < screenWidth)
                {
                    titleFont.drawString(g, items[i], screenWidth / 2,
                            startY + yOffset + (menuFont.size + 3) * i, 17);
                }
                else
                {
                    // items wider than the screen scroll sideways
                    titleFont.drawString(g, items[i], screenWidth / 2 - scrollTick,
                            startY + yOffset + (menuFont.size + 3) * i, 17);
                    // A second copy follows 1.5 text widths to the right, and scrollTick resets
                    // once it passes that distance, so the text loops; for a width of 300 the
                    // reset comes after 450.
                    titleFont.drawString(g, items[i],
                            screenWidth / 2 + strWidth * 3 / 2 - scrollTick,
                            startY + yOffset + (menuFont.size + 3) * i, 17);
                    if (scrollTick > strWidth * 3 / 2)
                    {
                        scrollTick = 0;
                    }
                }
            }
            else if (items.length < 3)
            {
                if (strWidth < screenWidth)
                {
                    menuFont.drawString(g, items[i], screenWidth / 2,
                            startY + yOffset + (3 * menuFont.size + 3) * i, Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    menuFont.drawString(g, items[i], 5,
                            startY + yOffset + (3 * menuFont.size + 3) * i,
                            screenWidth - 10, 50, 17);
                }
            }
            else if (strWidth < screenWidth)
            {
                menuFont.drawString(g, items[i], screenWidth / 2,
                        startY + yOffset + (menuFont.size + 3) * i, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                menuFont.drawString(g, items[i], screenWidth / 2 - scrollTick,
                        startY + yOffset + (menuFont.size + 3) * i, Graphics.TOP | Graphics.HCENTER);
                menuFont.drawString(g, items[i],
                        screenWidth / 2 + strWidth * 3 / 2 - scrollTick,
                        startY + yOffset + (menuFont.size + 3) * i, Graphics.TOP | Graphics.HCENTER);
                if (scrollTick > strWidth * 3 / 2)
                {
                    scrollTick = 0;
                }
            }
        }
    }
    
    /**
     * Draws the header items[0], then only the selected choice with an arrow on each side. The
     * left arrow is hidden on item 1 and the right one on the last item, matching the limits that
     * clampCursor enforces. Each arrow is clipped to 9 by 9, and the right one is drawn a quarter
     * of the image width further left, so a different part of the image shows in its window.
     */
    private static void drawSelector(Graphics g, String[] items)
    {
        drawBackdrop(g);
        
        int spacing = 5 * menuFont.size;
        menuFont.drawString(g, items[0], screenWidth / 2, spacing + screenHeight / 2 - 30, 17);
        
        g.setColor(0xFFFF00);
        
        int selectedWidth = menuFont.stringWidth(items[selectedIndex].toCharArray()) / 2;
        menuFont.drawString(g, items[selectedIndex], screenWidth / 2,
                spacing + screenHeight / 2 - 30 + 20, Graphics.TOP | Graphics.HCENTER);
        
        // Draw left selection arrow
        g.setClip(screenWidth / 2 - selectedWidth - 17, spacing + screenHeight / 2 - 30 + 22, 9, 9);
        if (selectedIndex != 1)
        {
            g.drawImage(arrowImage, screenWidth / 2 - selectedWidth - 17,
                    spacing + screenHeight / 2 - 30 + 22, Graphics.TOP | Graphics.LEFT);
        }
        
        // Draw right selection arrow
        g.setClip(screenWidth / 2 + selectedWidth + 5, spacing + screenHeight / 2 - 30 + 22, 9, 9);
        if (selectedIndex < items.length - 1)
        {
            g.drawImage(arrowImage,
                    screenWidth / 2 + selectedWidth + 5 - arrowImage.getWidth() / 4,
                    spacing + screenHeight / 2 - 30 + 22, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Keeps selectedIndex between 1 and items.length - 1, because item 0 is a header. It first
     * lifts 0 to 1; then code 8 moves forward and code 4 moves back, without wrapping.
     */
    private static void clampCursor(String[] items)
    {
        int itemCount = items.length;
        
        if (selectedIndex <= 1)
        {
            selectedIndex = 1;
        }
        if (KeyInput.pressed(8) && selectedIndex < itemCount - 1)
        {
            ++selectedIndex;
        }
        if (KeyInput.pressed(4) && selectedIndex > 1)
        {
            --selectedIndex;
        }
    }
    
    /**
     * Moves the shared cursor over the leading non-null items with wrap-around: code 2 goes
     * forward and code 1 goes back. With three items, code 2 from index 2 gives 0, and code 1 from
     * index 0 gives 2. After a move, KeyInput is cleared along with the matching CheckersCanvas
     * direction flag.
     */
    private static void navigateMenu(String[] items)
    {
        int totalSlots = items.length;
        
        int activeCount = 0;
        for (int i = 0; i < totalSlots && items[i] != null; ++i)
        {
            ++activeCount;
        }
        if (KeyInput.pressed(2))
        {
            KeyInput.clear();
            CheckersCanvas.downPressed = false;
            ++selectedIndex;
            if (selectedIndex == activeCount)
            {
                selectedIndex = 0;
            }
        }
        if (KeyInput.pressed(1))
        {
            KeyInput.clear();
            CheckersCanvas.upPressed = false;
            --selectedIndex;
            if (selectedIndex < 0)
            {
                selectedIndex = activeCount - 1;
            }
        }
    }
    
    public static void drawDashes(Graphics g, int frame)
    {
        int charWidth = menuFont.size;
        int maxDashes = screenWidth / charWidth;
        g.setColor(0xFFFF00);
        for (int i = 0; i < frame % maxDashes; ++i)
        {
            menuFont.drawString(g, "_", 3 + i * charWidth, screenHeight - 60, 0);
        }
    }
    
    /**
     * Loads images, music and the title font; an IOException ends the first block early and leaves
     * every asset after the failing one null. Bluetooth support is probed by loading
     * javax.bluetooth.LocalDevice. The Board texts and MenuConfig arrays are copied from
     * CheckersCanvas.texts, which must already be loaded.
     */
    public static void loadAssets()
    {
        try
        {
            hexImage = Image.createImage("/hexagon.png");
            CheckersCanvas.loadMusic();
            splashImage = Image.createImage("/splash0.png");
            arrowImage = Image.createImage("/Interface.png");
            hexGrid = new HexSprite("/hexagon.dat", hexImage);
            titleImage = Image.createImage("/tilte.png");
            titleFont = new BitmapFont(new DataInputStream("".getClass().getResourceAsStream("/bigfont2.ssf")));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            Class.forName("javax.bluetooth.LocalDevice");
            bluetoothAvailable = true;
        }
        catch (Exception e)
        {
            bluetoothAvailable = false;
        }
        try
        {
            System.getProperty("javax.microedition.io.file.FileConnection");
        }
        catch (Exception e)
        {
        }
        Board.titleText = CheckersCanvas.texts[TXT_BOARD_TITLE];
        Board.enterNameText = CheckersCanvas.texts[TXT_ENTER_NAME];
        Board.hintText = CheckersCanvas.texts[TXT_BOARD_HINT];
        Board.nameText = CheckersCanvas.texts[TXT_NAME];
        Board.scoreText = CheckersCanvas.texts[TXT_SCORE];
        Board.stepsText = CheckersCanvas.texts[TXT_STEPS];
        MenuConfig.uploadItems = new String[]{CheckersCanvas.texts[TXT_ONLINE_RANKING]};
        MenuConfig.uploadPrompts = new String[]{CheckersCanvas.texts[TXT_UPLOAD_PROMPT]};
    }
    
    /**
     * Draws bgImages[0] at bgOffset from the left edge; it does nothing until the ground images
     * are loaded.
     */
    public static void drawBackground(Graphics g)
    {
        if (bgImages[0] != null)
        {
            g.drawImage(bgImages[0], bgOffset, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    /**
     * Returns true in every case, so the ready checks in paint and update always pass.
     */
    private static boolean canSelect()
    {
        return true;
    }
    
    /**
     * True when the two values differ by at most 1; for example, 121 and 122.
     */
    private static boolean isNear(int target, int current)
    {
        if (current > target)
        {
            if (current - target <= 1)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else if (target - current <= 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /** Moves position[0] halfway to position[1]; true once it arrives */
    private boolean stepTowards(int[] position)
    {
        // Integer halving stalls one short of the target, and isNear snaps the rest: 24 towards
        // 122 goes 73, 97, 109, 115, 118, 120, reaches 121 and is snapped to 122 on that call.
        position[0] += (position[1] - position[0]) / 2;
        if (isNear(position[0], position[1]))
        {
            position[0] = position[1];
            return true;
        }
        return false;
    }
    
    /**
     * Draws the banner bgImages[1] centred at two thirds of the height, behind list menus.
     */
    private static void drawFooter(Graphics g)
    {
        if (bgImages[1] != null)
        {
            g.drawImage(bgImages[1], screenWidth / 2, screenHeight * 2 / 3,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    /**
     * Draws the same banner centred at half height, behind message screens.
     */
    private static void drawMidBanner(Graphics g)
    {
        if (bgImages[1] != null)
        {
            g.drawImage(bgImages[1], screenWidth / 2, screenHeight / 2 + 0, Graphics.VCENTER | Graphics.HCENTER);
        }
    }
    
    /**
     * Counts frames on the logo screen. Frame 1 loads /logo.png and draws nothing, and frames 2 to
     * 31 draw the logo centred on a solid fill. After frame 30 the timer resets and screenState
     * moves to loading (12) directly, without setScreen.
     */
    private void drawLogo(Graphics g)
    {
        ++this.stateTimer;
        if (this.stateTimer == 1)
        {
            try
            {
                this.logoImage = Image.createImage("/logo.png");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            g.setColor(0x700A31);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.logoImage, screenWidth / 2, screenHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
        }
        if (this.stateTimer > 30)
        {
            this.stateTimer = 0;
            screenState = 12;
        }
    }
    
    /**
     * Draws the splash image centred and shows the press-key text on 7 of every 10 frames, so it
     * blinks; nothing is drawn once the image is null.
     */
    private void drawBlinkPrompt(Graphics g)
    {
        if (splashImage != null)
        {
            g.drawImage(splashImage, screenWidth / 2, screenHeight / 2,
                    Graphics.VCENTER | Graphics.HCENTER);
            ++this.stateTimer;
            g.setColor(0xFFFFFF);
            int fontHeight = menuFont.size;
            if (this.stateTimer % 10 < 7)
            {
                menuFont.drawString(g, CheckersCanvas.texts[TXT_PRESS_KEY], 5,
                        screenHeight - 40,
                        screenWidth - 10, 4 * (fontHeight + 3) + 20, 17);
            }
        }
    }
    
    /**
     * Runs one loading step per frame: timer 0 creates the menu font, 1 loads the language texts,
     * 2 loads the ground images and 3 starts the loader thread. From 4 on, the bar shows the timer
     * as a percentage. The timer climbs by 1 per frame and waits at 100 until loadDone, after
     * which screenState moves to 18 directly. The bar needs bgImages[2] and the texts from the
     * earlier steps.
     */
    private void drawLoading(Graphics g)
    {
        if (this.stateTimer == 0)
        {
            this.logoImage = null;
            loadDone = false;
            menuFont = new BitmapFont(new DataInputStream("".getClass().getResourceAsStream("/bigfont.ssf")));
        }
        else if (this.stateTimer == 1)
        {
            CheckersCanvas.texts = langLoader.load("/txt.lang");
        }
        else if (this.stateTimer == 2)
        {
            loadGroundImages();
        }
        else if (this.stateTimer == 3)
        {
            this.loaderThread = new LoaderThread();
            this.loaderThread.start();
        }
        else
        {
            drawLoadingBar(g, this.stateTimer);
        }
        // once loading is done the bar closes the remaining gap quickly
        if (loadDone)
        {
            // This halves the remaining gap; from 40 the timer goes 70, 85, 93, 97, 99, 100.
            this.stateTimer += (101 - this.stateTimer) / 2;
        }
        else
        {
            ++this.stateTimer;
        }
        if (this.stateTimer > 100)
        {
            this.stateTimer = 100;
        }
        if (this.stateTimer == 100 && loadDone)
        {
            this.stateTimer = 0;
            this.loaderThread = null;
            screenState = 18;
        }
    }
    
    /**
     * bgImages[2] holds two bar states stacked vertically. The top half is drawn whole; then the
     * clip is cut to progress percent of the width and the image is drawn one half-height higher,
     * so the bottom half covers that part. For progress 50 and width 120, the covered part is 50 *
     * 10000 / 100 * 120 / 10000 = 60 pixels. The font window is left set to the bar area.
     */
    public static void drawLoadingBar(Graphics g, int progress)
    {
        if (bgImages[0] != null)
        {
            g.drawImage(bgImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        int barWidth = bgImages[2].getWidth();
        int barHeight = bgImages[2].getHeight() / 2;
        int barX = (screenWidth - barWidth) / 2;
        int barY = (screenHeight - barHeight) / 2;
        g.setClip(barX, barY, barWidth, barHeight);
        g.drawImage(bgImages[2], barX, barY, Graphics.TOP | Graphics.LEFT);
        g.setClip(barX, barY, progress * 10000 / 100 * barWidth / 10000, barHeight);
        g.drawImage(bgImages[2], barX, barY - barHeight, Graphics.TOP | Graphics.LEFT);
        menuFont.drawString(g, CheckersCanvas.texts[TXT_LOADING] + "#. . .", screenWidth / 2,
                barY - menuFont.size - menuFont.spacing, 17);
        menuFont.setWindow(false, barX, barY, barWidth, barHeight);
    }
    
    /**
     * Asks whether to turn sound on, with the on and off texts as the soft keys.
     */
    private static void drawSplash(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        int fontHeight = menuFont.size;
        menuFont.drawString(g, CheckersCanvas.texts[TXT_SOUND_QUESTION], 5, screenHeight / 2,
                screenWidth - 10, 2 * (fontHeight + 3), 17);
        drawSoftKeys(g, CheckersCanvas.texts[TXT_ON], CheckersCanvas.texts[TXT_OFF]);
    }
    
    /**
     * Acts on the main menu item under the cursor when a confirm key is pressed, matching items by
     * label text. Holding the game's shortcut key sets game.shortcutPressed on any update, with or
     * without a confirm.
     */
    private void handleMainMenu()
    {
        if (KeyInput.held(this.game.shortcutKey))
        {
            this.game.shortcutPressed = true;
        }
        if (KeyInput.pressed(1048576) || KeyInput.pressed(65536))
        {
            KeyInput.clear();
            CheckersCanvas.firePressed = false;
            CheckersCanvas.leftSoftPressed = false;
            if (this.mainMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_PLAY]))
            {
                this.resetMenu();
                this.setScreen(6);
                // The bluetooth item is offered only when loadAssets found the bluetooth classes.
                if (bluetoothAvailable)
                {
                    this.optionsMenu = new String[]{CheckersCanvas.texts[TXT_FREE_PLAY], CheckersCanvas.texts[TXT_QUEST], CheckersCanvas.texts[TXT_BLUETOOTH]};
                    return;
                }
                this.optionsMenu = new String[]{CheckersCanvas.texts[TXT_FREE_PLAY], CheckersCanvas.texts[TXT_QUEST]};
                return;
            }
            if (this.mainMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_HELP]))
            {
                // Help and about assign screenState directly, so setScreen's input clearing is
                // skipped; help lays out its pages and about lays out its scrolling line
                // positions.
                screenState = 2;
                this.stateTimer = 0;
                this.inputMode = 1;
                this.initPaging();
                return;
            }
            if (this.mainMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_ABOUT]))
            {
                screenState = 4;
                this.stateTimer = 0;
                this.inputMode = 1;
                final int creditsLen = ABOUT_TEXTS.length;
                String[] words = new String[creditsLen];
                for (int i = 0; i < creditsLen; ++i)
                {
                    words[i] = CheckersCanvas.texts[ABOUT_TEXTS[i]];
                }
                this.textHeight = this.layoutLines(words, screenWidth - 20);
                return;
            }
            // The sound item is matched by its suffix; toggling rewrites the label and starts or
            // stops the title music.
            if (this.mainMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_ON]) || this.mainMenu[selectedIndex].endsWith(CheckersCanvas.texts[TXT_OFF]))
            {
                CheckersCanvas.soundOn = !CheckersCanvas.soundOn;
                if (CheckersCanvas.soundOn)
                {
                    this.mainMenu[selectedIndex] = CheckersCanvas.texts[TXT_SOUND] + ": " + CheckersCanvas.texts[TXT_ON];
                    CheckersCanvas.playMusic("Title");
                    return;
                }
                this.mainMenu[selectedIndex] = CheckersCanvas.texts[TXT_SOUND] + ": " + CheckersCanvas.texts[TXT_OFF];
                CheckersCanvas.stopMusic("Title");
                return;
            }
            // The literal "CLASSIFICA" is accepted as well as the ranking text. The results menu
            // then opens with selectedRank -1, so the table is view-only.
            if (this.mainMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_RANKING]) || this.mainMenu[selectedIndex].equals("CLASSIFICA"))
            {
                this.resetMenu();
                this.setScreen(29);
                selectedRank = -1;
                return;
            }
            if (this.mainMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_MORE_GAMES]))
            {
                KeyInput.clear();
                this.openUrlIfSet();
                return;
            }
            // Exit opens the exit confirmation directly, without setScreen.
            if (this.mainMenu[selectedIndex].equals(CheckersCanvas.texts[TXT_EXIT]))
            {
                screenState = 25;
                this.stateTimer = 0;
                this.inputMode = 4;
            }
        }
    }
    
    /**
     * Maps the global page index to one of the three help topics: pages 0 to countA - 1 show the
     * first, the next countB pages the second, and the rest the third. Within a topic, the text
     * moves up one rowHeight per page while the font window clips it. With counts 2, 3 and 1, page
     * 3 is page 1 of the second topic, drawn at startY - rowHeight. The page number is drawn after
     * the window is reset to the full screen.
     */
    private void drawPagedText(Graphics g)
    {
        drawSoftKeys(g, CheckersCanvas.texts[TXT_NEXT], CheckersCanvas.texts[TXT_BACK]);
        
        menuFont.setWindow(true, 10, 0, this.textWidth, screenHeight);
        int itemHeight = menuFont.size + menuFont.spacing;
        
        int dy;
        if (this.pageIndex + 1 <= this.countA)
        {
            dy = this.startY - this.pageIndex * this.rowHeight;
            menuFont.drawString(g, CheckersCanvas.texts[TXT_FREE_PLAY], screenWidth / 2, dy - itemHeight, Graphics.TOP | Graphics.HCENTER);
            menuFont.drawString(g, CheckersCanvas.texts[HELP_TEXTS[0]], 10, dy + 0, this.textWidth, this.textHeight, 0);
        }
        else if (this.pageIndex + 1 <= this.countA + this.countB)
        {
            dy = this.startY - (this.pageIndex - this.countA) * this.rowHeight;
            menuFont.drawString(g, CheckersCanvas.texts[TXT_QUEST], screenWidth / 2, dy - itemHeight - 14, Graphics.TOP | Graphics.HCENTER);
            menuFont.drawString(g, CheckersCanvas.texts[HELP_TEXTS[1]], 10, dy - 14 + 0, this.textWidth, this.textHeight + 40, 0);
        }
        else if (this.pageIndex + 1 <= this.totalLines)
        {
            dy = this.startY - (this.pageIndex - (this.countA + this.countB)) * this.rowHeight;
            menuFont.drawString(g, CheckersCanvas.texts[TXT_HELP_TITLE], screenWidth / 2, dy - itemHeight - 14,
                    Graphics.TOP | Graphics.HCENTER);
            String s = CheckersCanvas.texts[HELP_TEXTS[2]];
            menuFont.drawString(g, s, 10, dy - 14 + 0, this.textWidth, this.textHeight, 0);
        }
        menuFont.setWindow(true, 0, 0, screenWidth, screenHeight);
        menuFont.drawString(g, (this.pageIndex + 1) + "/" + this.totalLines,
                screenWidth / 2,
                screenHeight * 6 / 7 + 15, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Draws each about line at its own itemY inside a window that leaves room for the soft key.
     * Each line then moves up by scrollSpeed, and once above -30 it moves down by 60 + textHeight,
     * so the lines loop; with textHeight 84, a line at -31 reappears at 113. A line whose text is
     * exactly "VERSION" gets the MIDlet-Version property appended. Only lines between -size and
     * screenHeight are drawn.
     */
    private void drawCredits(Graphics g)
    {
        int groupCount = ABOUT_TEXTS.length;
        
        menuFont.setWindow(true, 0, 0, screenWidth, screenHeight - menuFont.size - 2 * menuFont.spacing);
        
        for (int i = 0; i < groupCount; ++i)
        {
            String text = CheckersCanvas.texts[ABOUT_TEXTS[i]];
            if (text.equals("VERSION"))
            {
                text = text + " " + this.game.midlet.getAppProperty("MIDlet-Version");
            }
            System.out.println("STR  === " + text);
            if (this.itemY[i] > -menuFont.size && this.itemY[i] < screenHeight)
            {
                menuFont.drawString(g, text, 10, this.itemY[i], screenWidth - 20,
                        this.textHeight, Graphics.TOP | Graphics.HCENTER);
            }
            this.itemY[i] -= this.scrollSpeed;
            if (this.itemY[i] < -30)
            {
                this.itemY[i] += 60 + this.textHeight;
            }
        }
        
        g.setClip(0, 0, screenWidth, screenHeight);
        menuFont.setWindow(false, 0, 0, screenWidth,
                screenHeight - 2 * menuFont.size - 2 * menuFont.spacing);
        drawSoftKeys(g, null, CheckersCanvas.texts[TXT_BACK]);
    }
    
    /**
     * Code 2 or 65536 turns to the next page and code 1 to the previous, wrapping at both ends;
     * with 6 pages, next from page 5 gives page 0.
     */
    private void handleHelpInput()
    {
        if (KeyInput.pressed(2) || KeyInput.pressed(65536))
        {
            ++this.pageIndex;
            if (this.pageIndex >= this.totalLines)
            {
                this.pageIndex = 0;
            }
            return;
        }
        if (KeyInput.pressed(1))
        {
            --this.pageIndex;
            if (this.pageIndex < 0)
            {
                this.pageIndex = this.totalLines - 1;
            }
        }
    }
    
    private void readScrollSpeed()
    {
        this.scrollSpeed = 1;
        if (KeyInput.held(2))
        {
            this.scrollSpeed = 10;
        }
    }
    
    /**
     * Starts help on page 0 and sums the page counts of the three topics, using half a screen of
     * lines per page. Each layoutPages call overwrites startY, rowHeight and textHeight, so
     * drawing uses the values left by the third topic.
     */
    private void initPaging()
    {
        this.pageIndex = 0;
        this.textWidth = screenWidth - 20;
        this.totalLines = 0;
        this.countA = this.layoutPages(CheckersCanvas.texts[HELP_TEXTS[0]], this.textWidth, screenHeight / 2 - 0);
        this.countB = this.layoutPages(CheckersCanvas.texts[HELP_TEXTS[1]], this.textWidth, screenHeight / 2 - 0);
        this.countC = this.layoutPages(CheckersCanvas.texts[HELP_TEXTS[2]], this.textWidth, screenHeight / 2 - 0);
        this.totalLines += this.countA;
        this.totalLines += this.countB;
        this.totalLines += this.countC;
    }
    
    /** Returns the number of pages the wrapped text needs */
    private int layoutPages(String text, int width, int pageHeight)
    {
        this.startY = screenHeight / 8;
        this.textLineCount = menuFont.wrap(text, width).length;
        int maxLines = menuFont.maxLines(pageHeight);
        this.lineHeight = menuFont.size + menuFont.spacing;
        this.rowHeight = this.lineHeight * maxLines;
        this.textHeight = this.textLineCount * this.lineHeight;
        // This is ceiling division: 25 lines of 14 pixels with 10 lines per page give (350 + 139)
        // / 140 = 3 pages, and empty text still counts as one page.
        int pages = (this.textHeight + this.rowHeight - 1) / this.rowHeight;
        if (pages == 0)
        {
            pages = 1;
        }
        return pages;
    }
    
    /**
     * Gives each about line a start y, with the first at four fifths of the height and each later
     * one below the previous line's wrapped block, and returns the total height. rowHeight still
     * holds the previous line's height when the next y is set, which is why it is reassigned
     * afterwards. With height 320, lineHeight 14 and wraps of 2, 1 and 3 lines, the y values are
     * 256, 284 and 298, and the total is 84.
     */
    private int layoutLines(String[] lines, int width)
    {
        int lineCount = lines.length;
        this.itemY = new int[lineCount];
        this.lineHeight = menuFont.size + menuFont.spacing;
        int totalHeight = 0;
        for (int i = 0; i < lineCount; ++i)
        {
            if (i == 0)
            {
                this.itemY[i] = screenHeight * 4 / 5;
            }
            else
            {
                this.itemY[i] = this.itemY[i - 1] + this.rowHeight;
            }
            int wrappedCount = menuFont.wrap(lines[i], width).length;
            this.rowHeight = this.lineHeight * wrappedCount;
            totalHeight += this.rowHeight;
        }
        return totalHeight;
    }
    
    /**
     * Animates the seven hexes towards their targets, draws the banner and the six seat rows with
     * labels, and places arrows around the selected seat's label. Hex i stands for seat i - 1, so
     * hex 0 has no seat. The soft keys offer Select only when canStartGame allows a start.
     */
    private void drawHexGrid(Graphics g)
    {
        for (int i = 0; i < 7; ++i)
        {
            hexGrid.setFrame(i, -1);
            // The non-short-circuit & makes both x and y advance every frame; with &&, y would
            // wait until x arrived. The selected hex uses its third coordinates only once both
            // have arrived.
            if (this.stepTowards(this.hexX[i]) & this.stepTowards(this.hexY[i]))
            {
                if (i == selectedIndex + 1)
                {
                    // the selected piece shakes slightly
                    int rx = this.rng.nextInt() % 2;
                    // nextInt() % 2 is -1, 0 or 1, so the hex moves by at most one pixel each way.
                    int ry = this.rng.nextInt() % 2;
                    hexGrid.paint(g, this.hexX[i][2] + rx, this.hexY[i][2] + ry + 0);
                }
                else
                {
                    hexGrid.paint(g, this.hexX[i][0], this.hexY[i][0] + 0);
                }
            }
            else
            {
                hexGrid.paint(g, this.hexX[i][0], this.hexY[i][0] + 0);
            }
        }
        if (this.cursorFrame < 7)
        {
            ++this.cursorFrame;
        }
        if (this.game.frameCounter % 50 == 0)
        {
            this.cursorFrame = 1;
        }
        // The banner sits 88 pixels plus one hex height from the top, and the seat rows below are
        // laid out from that same base.
        g.drawImage(bgImages[1], 0, 88 + hexImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        
        int itemGap = menuFont.spacing + menuFont.size;
        int _menuWidth = 0;
        
        if (!canStartGame())
        {
            drawSoftKeys(g, null, CheckersCanvas.texts[TXT_BACK]);
        }
        else
        {
            drawSoftKeys(g, CheckersCanvas.texts[TXT_SELECT], CheckersCanvas.texts[TXT_BACK]);
        }
        // Seat rows 1 to 6 show the seat number, then the type label from difficulties[j - 1],
        // with human seats also numbered after the label. The selected seat's label half-width
        // plus 4 positions the arrows.
        for (int j = 1; j < 7; ++j)
        {
            BitmapFont font = menuFont;
            
            g.setClip(0, 0, screenWidth, screenHeight);
            if (j == 1)
            {
                font.drawString(g, " " + j + ":", 44, 93 + hexImage.getHeight() + j * itemGap + 0, 36);
            }
            else
            {
                font.drawString(g, j + ":", 44, 93 + hexImage.getHeight() + j * itemGap + 0, 36);
            }
            if (difficulties[j - 1] == 0)
            {
                font.drawString(g, this.menuItems[difficulties[j - 1]] + " " + j, 34 + screenWidth / 2 + 0,
                        93 + hexImage.getHeight() + j * itemGap - 0 + 0, 33);
            }
            else
            {
                font.drawString(g, this.menuItems[difficulties[j - 1]], 34 + screenWidth / 2 + 0,
                        93 + hexImage.getHeight() + j * itemGap - 0 + 0, 33);
            }
            char[] tmpChars = this.menuItems[difficulties[j - 1]].toCharArray();
            if (j - 1 == selectedIndex)
            {
                _menuWidth = font.stringWidth(tmpChars) / 2 + 4;
            }
        }
        
        int clipOffset = arrowImage.getHeight() - 2;
        int offset;
        // The computer label pulls both arrows 5 pixels closer to the text.
        if (this.menuItems[difficulties[selectedIndex]].equals(CheckersCanvas.texts[TXT_CPU]))
        {
            offset = 5;
        }
        else
        {
            offset = 0;
        }
        // left arrow
        g.setClip(screenWidth / 2 - _menuWidth - 2 * menuFont.size + 34 + offset - 1 + 0 + 0 + 0,
                hexImage.getHeight() + selectedIndex * itemGap + 88 + clipOffset + 0, 9, 9);
        g.drawImage(arrowImage, screenWidth / 2 - _menuWidth - 2 * menuFont.size + 34 + offset - 1 + 0 + 0 + 0,
                hexImage.getHeight() + selectedIndex * itemGap + 88 + clipOffset + 0, Graphics.TOP | Graphics.LEFT);
        // right arrow
        g.setClip(screenWidth / 2 + _menuWidth + menuFont.size + 34 - offset + 0 + 0 + 0,
                hexImage.getHeight() + selectedIndex * itemGap + 88 + clipOffset + 0, 9, 9);
        g.drawImage(arrowImage, screenWidth / 2 + _menuWidth + menuFont.size + 34 - offset - arrowImage.getWidth() / 4 + 0 + 0 + 0,
                hexImage.getHeight() + selectedIndex * itemGap + 88 + clipOffset + 0, Graphics.TOP | Graphics.LEFT);
    }
    
    /** At least one human seat and no more than four empty seats */
    private static boolean canStartGame()
    {
        // With six seats, this also means at least two seats are filled; the defaults {0, 2, 2, 1,
        // 2, 2} pass with one human seat and four empty ones.
        int count2 = 0, count0 = 0;
        for (int i = 0; i < difficulties.length; i++)
        {
            if (difficulties[i] == 2)
            {
                count2++;
            }
            else if (difficulties[i] == 0)
            {
                count0++;
            }
        }
        if (count0 < 1)
        {
            return false;
        }
        else if (count2 > 4)
        {
            return false;
        }
        return true;
    }
    
    /**
     * Seat setup input: codes 1 and 2 move between the six seats without wrapping, and codes 4 and
     * 8 cycle the seat's type through 0, 1 and 2 with wrap-around. Back returns to the choice
     * screen and restores the default seats. Confirm opens the variant menu directly, but only
     * when canStartGame passes.
     */
    private void handleLevelInput()
    {
        if (KeyInput.pressed(1))
        {
            if (selectedIndex > 0)
            {
                --selectedIndex;
                return;
            }
        }
        else if (KeyInput.pressed(2))
        {
            if (selectedIndex < difficulties.length - 1)
            {
                ++selectedIndex;
                return;
            }
        }
        else if (KeyInput.pressed(4))
        {
            --difficulties[selectedIndex];
            if (difficulties[selectedIndex] < 0)
            {
                difficulties[selectedIndex] = 2;
                return;
            }
        }
        else if (KeyInput.pressed(8))
        {
            ++difficulties[selectedIndex];
            if (difficulties[selectedIndex] > 2)
            {
                difficulties[selectedIndex] = 0;
                return;
            }
        }
        else if (!KeyInput.pressed(65536) && !KeyInput.pressed(1048576))
        {
            if (KeyInput.pressed(131072))
            {
                selectedIndex = 0;
                this.setScreen(14);
                difficulties = new int[]{0, 2, 2, 1, 2, 2};
            }
        }
        else if (canStartGame())
        {
            selectedIndex = 0;
            screenState = 15;
            this.confirmMenu = new String[]{CheckersCanvas.texts[TXT_VARIANT_ONE], CheckersCanvas.texts[TXT_VARIANT_TWO]};
            this.inputMode = 4;
            return;
        }
    }
    
    /**
     * Results table of the finished game. Only seats whose playerTypes entry is 0 get a row, each
     * two line heights below the last, showing the seat number, its steps and 1000 - 5 * steps; 40
     * steps score 800. The three column headers take turns for 7 frames each over creditsTick's
     * cycle. The title is drawn only when narrower than screenWidth - 10.
     */
    private void drawCreditsText(Graphics g)
    {
        ++this.creditsTick;
        int count = this.game.board.steps.length;
        int rowHeight = 0;
        int lineHeight = menuFont.size + menuFont.spacing;
        if (this.creditsTick > 21)
        {
            this.creditsTick = 0;
        }
        // the three column headers are shown in turn
        if (this.creditsTick < 7)
        {
            menuFont.drawString(g, CheckersCanvas.texts[TXT_HUMAN], 2, screenHeight / 4 + 0, Graphics.TOP | Graphics.LEFT);
        }
        if (this.creditsTick >= 14 && this.creditsTick < 21)
        {
            menuFont.drawString(g, CheckersCanvas.texts[TXT_SCORE] + " ", screenWidth - 3, screenHeight / 4 + 0, Graphics.TOP | Graphics.RIGHT);
        }
        if (this.creditsTick >= 7 && this.creditsTick < 14)
        {
            menuFont.drawString(g, CheckersCanvas.texts[TXT_STEPS] + " ", screenWidth / 2 + 0, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < count; ++i)
        {
            int owner = this.game.board.playerTypes[i];
            if (owner == 0)
            {
                int len = menuFont.stringWidth(CheckersCanvas.texts[TXT_RESULTS_TITLE].toCharArray());
                if (len < screenWidth - 10)
                {
                    menuFont.drawString(g, CheckersCanvas.texts[TXT_RESULTS_TITLE], screenWidth / 2, 14, Graphics.TOP | Graphics.HCENTER);
                }
                menuFont.drawString(g, CheckersCanvas.texts[TXT_HUMAN] + " " + (i + 1), 2, screenHeight / 3 + rowHeight * lineHeight * 2 + 0, Graphics.TOP | Graphics.LEFT);
                int score = this.game.board.steps[i];
                menuFont.drawString(g, score + " ", screenWidth / 2 + 0, screenHeight / 3 + rowHeight * lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
                menuFont.drawString(g, (1000 - score * 5) + " ", screenWidth, screenHeight / 3 + rowHeight * lineHeight * 2 + 0, Graphics.TOP | Graphics.RIGHT);
                ++rowHeight;
            }
        }
    }
    
    /**
     * Stores the step under "questMode2" as a pair whose second value is always 0; loadQuestStep
     * reads back the first value.
     */
    public static void saveQuestStep(int step)
    {
        int[] values = {step, 0};
        ScoreStore.getInstance().putInts("questMode2", values);
    }
    
    /**
     * Returns the saved quest step, or -1 when none is stored.
     */
    private static int loadQuestStep()
    {
        int[] values = ScoreStore.getInstance().getInts("questMode2");
        if (values != null)
        {
            return values[0];
        }
        return -1;
    }
    
    /**
     * Writes the scores as one int array, and each name under its own key made of "score_Str2"
     * plus the slot index.
     */
    private void saveScores()
    {
        ScoreStore store = ScoreStore.getInstance();
        store.putInts("score_Data2", this.scores);
        for (int i = 0; i < this.scoreNames.length; i++)
        {
            store.putString("score_Str2" + i, this.scoreNames[i]);
        }
    }
    
    /**
     * Overwrites the arrays with stored values where they exist, so slots without a saved name
     * keep their current text; it runs after resetScores, so missing data shows as empty slots.
     */
    private void loadScores()
    {
        int length = this.scores.length;
        ScoreStore store = ScoreStore.getInstance();
        int[] saved = store.getInts("score_Data2");
        if (saved != null)
        {
            for (int i = 0; i < length; i++)
            {
                this.scores[i] = saved[i];
            }
        }
        for (int i = 0; i < length; i++)
        {
            String name = store.getString("score_Str2" + i);
            if (name != null)
            {
                this.scoreNames[i] = name;
            }
        }
    }
    
    /**
     * Fills five empty slots with the 9999 marker and "___" names, and recreates the rank arrays,
     * which clears every picked mark.
     */
    private void resetScores()
    {
        this.scores = new int[]{9999, 9999, 9999, 9999, 9999};
        this.scoreNames = new String[]{"___", "___", "___", "___", "___"};
        int length = this.scores.length;
        this.rankOrder = new int[length];
        this.rankUsed = new int[length];
    }
    
    /** Fills rankOrder with score indices from lowest to highest */
    private void shuffleRanks()
    {
        int length = this.rankOrder.length;
        // Picking the lowest unpicked slot five times sorts the slots by score; scores 30, 10, 10,
        // 9999, 20 give the order 1, 2, 4, 0, 3.
        for (int i = 0; i < length; i++)
        {
            this.rankOrder[i] = this.pickLowest();
        }
    }
    
    /** Returns the index of the lowest score not picked yet and marks it as picked */
    private int pickLowest()
    {
        // Starts from the first unpicked slot and takes a later slot only when its score is
        // strictly lower, so ties go to the lower index. If every slot is already picked, slot 0
        // is returned and marked again.
        int index = 0;
        int lowest = 0;
        for (int i = 0; i < this.scores.length; i++)
        {
            if (this.rankUsed[i] == 0)
            {
                index = i;
                lowest = this.scores[i];
                break;
            }
        }
        for (int i = index + 1; i < this.scores.length; i++)
        {
            if (this.rankUsed[i] == 0 && this.scores[i] < lowest)
            {
                index = i;
                lowest = this.scores[i];
            }
        }
        this.rankUsed[index] = 1;
        return index;
    }
    
    /**
     * Edits the three-character name. Codes 1 and 2 step the character under the cursor back and
     * forward through charSet indices 0 to 36 with wrap-around; an unset character (-1) jumps to
     * 36 or 0. Codes 4 and 8 move the cursor over positions 0 to 2 with wrap-around. Code 65536
     * builds the name, shifts it into the table at selectedRank, shows the high-score screen and
     * saves the table.
     */
    private void handleNameEntry()
    {
        if (KeyInput.pressed(1))
        {
            if (this.nameDigits[this.nameCursor] != 0 && this.nameDigits[this.nameCursor] != -1)
            {
                --this.nameDigits[this.nameCursor];
            }
            else
            {
                this.nameDigits[this.nameCursor] = 36;
            }
            this.nameChars[this.nameCursor] = charSet[this.nameDigits[this.nameCursor]].charAt(0);
            return;
        }
        if (KeyInput.pressed(2))
        {
            if (this.nameDigits[this.nameCursor] != 36 && this.nameDigits[this.nameCursor] != -1)
            {
                ++this.nameDigits[this.nameCursor];
            }
            else
            {
                this.nameDigits[this.nameCursor] = 0;
            }
            this.nameChars[this.nameCursor] = charSet[this.nameDigits[this.nameCursor]].charAt(0);
            return;
        }
        if (KeyInput.pressed(4))
        {
            if (this.nameCursor == 0)
            {
                this.nameCursor = 2;
                return;
            }
            --this.nameCursor;
            return;
        }
        if (KeyInput.pressed(8))
        {
            if (this.nameCursor == 2)
            {
                this.nameCursor = 0;
                return;
            }
            ++this.nameCursor;
            return;
        }
        if (KeyInput.pressed(65536))
        {
            enteredName = String.valueOf(this.nameChars);
            insertName(selectedRank, enteredName);
            this.setScreen(23);
            saveScores();
        }
    }
    
    /**
     * Draws the prompt and the three characters 20 pixels apart around the centre. A dash under
     * the edited character sits at (nameCursor - 1) * 20 from the centre, so positions 0, 1 and 2
     * fall at -20, 0 and +20.
     */
    private void drawNameEntry(Graphics g)
    {
        menuFont.drawString(g, CheckersCanvas.texts[TXT_ENTER_NAME],
                screenWidth / 2, screenHeight / 3 + 0, Graphics.TOP | Graphics.HCENTER);
        menuFont.drawString(g, new String("" + this.nameChars[0]),
                screenWidth / 2 - 20,
                screenHeight / 3 + 3 * menuFont.size + 0,
                Graphics.TOP | Graphics.HCENTER);
        menuFont.drawString(g, new String("" + this.nameChars[1]),
                screenWidth / 2,
                screenHeight / 3 + 3 * menuFont.size + 0,
                Graphics.TOP | Graphics.HCENTER);
        menuFont.drawString(g, new String("" + this.nameChars[2]),
                screenWidth / 2 + 20,
                screenHeight / 3 + 3 * menuFont.size + 0,
                Graphics.TOP | Graphics.HCENTER);
        menuFont.drawString(g, new String("-"),
                screenWidth / 2 + (this.nameCursor - 1) * 20,
                screenHeight / 3 + 3 * menuFont.size + 10 + 0,
                Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Returns the smallest step count among seats whose playerTypes entry is 0, starting from the
     * first such seat; human steps of 42 and 35 give 35. With no such seat it returns 0.
     */
    private int findLowestScore()
    {
        int best = 0;
        int start = 0;
        int count = this.game.board.steps.length;
        for (int i = 0; i < count; ++i)
        {
            if (this.game.board.playerTypes[i] == 0)
            {
                best = this.game.board.steps[i];
                start = i;
                break;
            }
        }
        for (int j = start + 1; j < count; ++j)
        {
            if (this.game.board.playerTypes[j] == 0 && this.game.board.steps[j] < best)
            {
                best = this.game.board.steps[j];
            }
        }
        return best;
    }
    
    /** Inserts the score into the ranking; returns its rank or -1 */
    private int insertScore(int score)
    {
        int count = this.scores.length;
        // Walks the ranks from best to worst through rankOrder and stops at the first stored score
        // strictly greater than the new one. It then shifts that score and all later ones down one
        // rank, dropping the last. With ranked scores 10, 20, 30, 9999, 9999, a score of 25 lands
        // at rank 2 and 30 moves to rank 3. A score equal to a stored one goes after it. Requires
        // rankOrder from shuffleRanks.
        for (int i = 0; i < count; ++i)
        {
            System.out.println("num=" + this.scores[this.rankOrder[i]]);
            if (this.scores[this.rankOrder[i]] > score)
            {
                int last = score;
                for (int j = i; j < count; ++j)
                {
                    int tmp = this.scores[this.rankOrder[j]];
                    this.scores[this.rankOrder[j]] = last;
                    last = tmp;
                }
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Puts the name at index rank and moves each later name one index along, dropping the last. It
     * is called with selectedRank, which is never -1 on the name entry path.
     */
    private void insertName(int rank, String name)
    {
        int length = this.scoreNames.length;
        for (int i = rank; i < length; i++)
        {
            String previous = this.scoreNames[i];
            this.scoreNames[i] = name;
            name = previous;
        }
    }
    
    /**
     * Draws the five ranks in rankOrder, two line heights apart, with rotating column headers like
     * the results screen. A "-" in a name shows as a space and an empty name as "___". The 9999
     * marker shows "____" in both number columns; any other score shows its steps and 1000 - 5 *
     * steps.
     */
    private void drawHighScoreTable(Graphics g)
    {
        ++this.creditsTick;
        menuFont.drawString(g, CheckersCanvas.texts[TXT_HIGH_SCORES],
                screenWidth / 2, screenHeight / 10, Graphics.TOP | Graphics.HCENTER);
        if (this.creditsTick > 21)
        {
            this.creditsTick = 0;
        }
        int itemHeight = menuFont.size + menuFont.spacing;
        
        if (this.creditsTick < 7)
        {
            menuFont.drawString(g, CheckersCanvas.texts[TXT_NAME],
                    menuFont.size * 2, screenHeight / 4, Graphics.TOP | Graphics.LEFT);
        }
        if (this.creditsTick >= 14 && this.creditsTick < 21)
        {
            menuFont.drawString(g, CheckersCanvas.texts[TXT_SCORE],
                    screenWidth - 2, screenHeight / 4, Graphics.TOP | Graphics.RIGHT);
        }
        if (this.creditsTick >= 7 && this.creditsTick < 14)
        {
            menuFont.drawString(g, CheckersCanvas.texts[TXT_STEPS],
                    screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
        }
        for (int i = 0; i < this.scores.length; ++i)
        {
            menuFont.drawString(g, (i + 1) + "",
                    2, 20 + screenHeight / 4 + i * itemHeight * 2 - 0, Graphics.TOP | Graphics.LEFT);
            String display = "";
            for (int j = 0; j < this.scoreNames[this.rankOrder[i]].length(); ++j)
            {
                String ch = this.scoreNames[this.rankOrder[i]].substring(j, j + 1);
                if (ch.equals("-"))
                {
                    display = display + " ";
                }
                else
                {
                    display = display + ch;
                }
            }
            if (display.equals(""))
            {
                menuFont.drawString(g, "___",
                        menuFont.size * 2, 20 + screenHeight / 4 + i * itemHeight * 2 - 0, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                menuFont.drawString(g, display, menuFont.size * 2,
                        20 + screenHeight / 4 + i * itemHeight * 2 - 0, Graphics.TOP | Graphics.LEFT);
            }
            if (this.scores[this.rankOrder[i]] == 9999)
            {
                menuFont.drawString(g, "____",
                        screenWidth / 2, 20 + screenHeight / 4 + i * itemHeight * 2 - 0, Graphics.TOP | Graphics.HCENTER);
                menuFont.drawString(g, "____",
                        screenWidth - 2, 20 + screenHeight / 4 + i * itemHeight * 2 - 0, Graphics.TOP | Graphics.RIGHT);
            }
            else
            {
                menuFont.drawString(g, this.scores[this.rankOrder[i]] + "",
                        screenWidth / 2, 20 + screenHeight / 4 + i * itemHeight * 2 - 0, Graphics.TOP | Graphics.HCENTER);
                menuFont.drawString(g, (1000 - this.scores[this.rankOrder[i]] * 5) + "",
                        screenWidth - 2, 20 + screenHeight / 4 + i * itemHeight * 2 - 0, Graphics.TOP | Graphics.RIGHT);
            }
        }
    }
    
    /**
     * Wraps the text into a box 10 pixels narrower than the screen and six line heights tall,
     * starting at a third of the height plus 35.
     */
    private static void drawMessage(Graphics g, String text)
    {
        int itemHeight = menuFont.size + menuFont.spacing;
        int y = screenHeight / 3 + 35;
        menuFont.drawString(g, text, 5, y, screenWidth - 10, 6 * itemHeight, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Stage picker: draws the prompt, then "current/count" with an arrow just left and right of
     * it. Each arrow is clipped to 9 by 9, and the right one is drawn 9 pixels left of its window,
     * so image columns 9 to 17 show in it.
     */
    private static void drawPageIndicator(Graphics g)
    {
        int _h = menuFont.size + menuFont.spacing;
        menuFont.drawString(g, CheckersCanvas.texts[TXT_CHOOSE_STAGE], 5, screenHeight / 3 + 25 + 0, screenWidth - 10, 80, Graphics.TOP | Graphics.HCENTER);
        menuFont.drawString(g, currentPage + "/" + pageCount, screenWidth / 2,
                screenHeight / 3 + 25 + 0 + 2 * _h, Graphics.TOP | Graphics.HCENTER);
        char[] pageChars = (currentPage + "/" + pageCount).toCharArray();
        int len = menuFont.stringWidth(pageChars) / 2;
        g.setClip(screenWidth / 2 - len - menuFont.size - 2,
                screenHeight / 3 + 25 + 2 * _h + 2, 9, 9);
        g.drawImage(arrowImage,
                screenWidth / 2 - len - menuFont.size - 2,
                screenHeight / 3 + 25 + 2 * _h + 2, Graphics.TOP | Graphics.LEFT);
        g.setClip(screenWidth / 2 + len + 3,
                screenHeight / 3 + 25 + 2 * _h + 2, 9, 9);
        g.drawImage(arrowImage,
                screenWidth / 2 + len + 3 - 9,
                screenHeight / 3 + 25 + 2 * _h + 2, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Clears KeyInput and every direction, fire, select, clear and soft-key flag of
     * CheckersCanvas, so the press that caused the switch cannot act on the new screen, then
     * stores the screen and runs its entry setup. Entering the main menu resets the session: quest
     * mode off, default seats, stage 1, the sound label refreshed, the title music restarted when
     * needed, and any link closed.
     */
    public final void setScreen(int screen)
    {
        KeyInput.clear();
        CheckersCanvas.upPressed = false;
        CheckersCanvas.downPressed = false;
        CheckersCanvas.leftPressed = false;
        CheckersCanvas.rightPressed = false;
        CheckersCanvas.firePressed = false;
        CheckersCanvas.selectPressed = false;
        CheckersCanvas.leftSoftPressed = false;
        CheckersCanvas.rightSoftPressed = false;
        CheckersCanvas.clearPressed = false;
        screenState = screen;
        switch (screenState)
        {
            case 0:
                SessionReset.reset();
                CheckersCanvas.inGame = false;
                useMusic = false;
                this.stateTimer = 0;
                currentPage = 1;
                CheckersCanvas.questMode = 0;
                difficulties = new int[]{0, 2, 2, 1, 2, 2};
                this.inputMode = 3;
                if (this.mainMenu != null)
                {
                    if (CheckersCanvas.soundOn)
                    {
                        this.mainMenu[1] = CheckersCanvas.texts[TXT_SOUND] + ": " + CheckersCanvas.texts[TXT_ON];
                    }
                    else
                    {
                        this.mainMenu[1] = CheckersCanvas.texts[TXT_SOUND] + ": " + CheckersCanvas.texts[TXT_OFF];
                    }
                }
                // Starts the title music when sound is on and the music player does not report
                // state 400, the same test paint uses on the main menu.
                if (CheckersCanvas.soundOn && CheckersCanvas.music.getState() != 400)
                {
                    CheckersCanvas.playMusic("Title");
                }
                if (Player.active)
                {
                    Player.active = false;
                    stopMusicSession();
                    return;
                }
                break;
                
            case 1:
                this.inputMode = 3;
                return;
                
            case 6:
                this.inputMode = 3;
                return;
                
            case 7:
                // Sets needsStart again so a new connect thread may start, and resets the variant
                // to 0.
                this.needsStart = true;
                this.inputMode = 3;
                this.game.variant = 0;
                return;
                
            case 8:
                this.game.midlet.isRetrunMusic = false;
                break;
                
            case 14:
                this.inputMode = 3;
                // Item 0 of the choice list is a header, so the cursor starts at 1.
                selectedIndex = 1;
                return;
                
            case 15:
                this.inputMode = 3;
                return;
                
            case 16:
                this.stateTimer = 0;
                String[] soundLabels = {CheckersCanvas.texts[TXT_SOUND], CheckersCanvas.texts[TXT_ON], CheckersCanvas.texts[TXT_OFF]};
                return;
                
            case 17:
                return;
                
            case 19:
                this.inputMode = 3;
                // Rebuilds the hex positions so the fly-in animation starts over.
                initGrid();
                return;
                
            case 22:
                this.inputMode = 4;
                return;
                
            case 24:
                this.stateTimer = 0;
                this.inputMode = 4;
                return;
                
            case 25:
                return;
                
            case 26:
                this.inputMode = 3;
                // The quit and restart confirmations clear the step counts of all six seats on
                // entry, before the player answers.
                this.game.board.steps = new int[6];
                return;
                
            case 27:
                this.inputMode = 3;
                this.game.board.steps = new int[6];
                // Entering the restart confirmation also closes any active link.
                if (Player.active)
                {
                    Player.active = false;
                    stopMusicSession();
                    return;
                }
                break;
                
            case 28:
                this.inputMode = 3;
                return;
                
            case 29:
                this.inputMode = 3;
                // The results menu offers the local ranking and the online ranking.
                this.resultMenu = new String[]{CheckersCanvas.texts[TXT_RANKING], CheckersCanvas.texts[TXT_ONLINE_RANKING]};
                return;
                
            case 61:
                this.inputMode = 3;
                return;
                
            default:
                break;
        }
    }
    
    /**
     * Reads the URL_ECAP_GMG application property into appUrl; if an exception is thrown, appUrl
     * keeps its previous value.
     */
    private void loadUrl()
    {
        try
        {
            appUrl = this.game.midlet.getAppProperty("URL_ECAP_GMG");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.out.println(appUrl);
    }
    
    /**
     * Asks the platform to open appUrl unless it is null, empty, "0" or "NULL"; a
     * ConnectionNotFoundException is only printed.
     */
    private void openUrl()
    {
        if (appUrl != null && !appUrl.equals("0") && !appUrl.equals("NULL") && !appUrl.equals(""))
        {
            try
            {
                this.game.midlet.platformRequest(appUrl);
            }
            catch (ConnectionNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private void openUrlIfSet()
    {
        if (appUrl != null)
        {
            this.openUrl();
        }
    }
    
    /**
     * Puts the cursor on the first item and resets the frame timer and inputMode before another
     * menu opens.
     */
    private void resetMenu()
    {
        this.inputMode = 1;
        this.stateTimer = 0;
        selectedIndex = 0;
    }
    
    /**
     * Loads /ground0.png, /ground1.png and /ground2.png into bgImages; an IOException stops the
     * loop and leaves the remaining entries null.
     */
    private static void loadGroundImages()
    {
        try
        {
            for (int i = 0; i < bgImages.length; ++i)
            {
                bgImages[i] = Image.createImage("/ground" + i + ".png");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
