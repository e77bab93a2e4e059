/*
 * Runs the game's menus as a state machine keyed on the static `state` value. paint draws the
 * screen for the current state each frame, and update reads keys and moves between states, mostly
 * through setMode, which clears pending input and prepares the state being entered. At startup the
 * states run in a chain: logo (13), loading (12), sound prompt (18), splash (16), then the main
 * menu (0). Menu label arrays are built from CheckersCanvas.labels when a state is entered, and a
 * selection is recognised by comparing the chosen string with those labels. The class also keeps a
 * local high-score table through Storage, handles three-letter name entry and six-slot player
 * setup, and follows the Bluetooth link through ServerLink and GameState flags; the static cursor
 * is shared by every menu.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-screen data such as menus, scores and name entry lives in instance fields, while the state,
 * cursor, fonts, screen size and images are static, so the instance methods and the static drawing
 * helpers all read the same values.
 */
public final class MenuScreen extends BaseScreen {
    /**
     * The current menu state that paint and update switch on. Values in use are 0, 2, 4, 6 to 19,
     * 21 to 29 and 61. Most changes go through setMode, but several handlers assign the field
     * directly and so skip setMode's input clearing and per-state setup.
     */
    public static int state;

    /**
     * Set on many transitions. setMode stores 3 for most menu states and 4 for name entry and the
     * upload prompt, resuming from the pause menu stores 0, and resetMenuState stores 1.
     */
    public int pendingMode = 1;

    /**
     * paint copies isReady() into this field before it draws a menu, and update ignores a
     * selection while the field is false. Because it starts false, a menu reacts only after paint
     * has run at least once in a state that sets it.
     */
    public boolean ready;

    /**
     * Horizontal offset of the background image. It keeps its default of 0 in this class.
     */
    private static int bgX;
    /**
     * Filled from ServerLink.listServers once a search finds at least one server. State 11 draws
     * these names and navigates them.
     */
    private String[] serverNames;
    /**
     * Vertical offset passed to drawMenu. paint resets it to 0 at the start of every frame.
     */
    private int scrollOffset = 0;
    public int pendingAction;

    public int lastAction;
    /**
     * Height of one text line, lineHeight plus spacing. layoutScrollText sets it.
     */
    private int rowHeight;
    /**
     * Height of the block just measured in layoutScrollText. It is kept between loop passes so
     * that each line starts below the previous block.
     */
    private int blockHeight;
    /**
     * Total height of the help or about text. It serves as the text box height and as part of the
     * distance a line jumps back when it wraps.
     */
    private int textHeight;
    /**
     * Current y of each help or about line. The paint methods lower each value by scrollSpeed
     * every frame.
     */
    private int[] rowY;
    /**
     * Scroll step in pixels per frame, 1 normally and 10 while key 2 is held.
     */
    private int scrollSpeed;
    /**
     * Labels for the slot kinds, indexed by the values in slotKinds: 0 for a human player, 1 for
     * the CPU, 2 for an empty slot.
     */
    public String[] subMenu;
    /**
     * Kind of each of the six player slots, using the indexes of subMenu. The default has slot 1
     * as a human, slot 4 as the CPU and the rest empty. setMode(0) and backing out of setup
     * restore this layout.
     */
    public static int[] slotKinds = {0, 2, 2, 1, 2, 2};

    /**
     * The menus are rebuilt from CheckersCanvas.labels when their state is entered. The handlers
     * pick a branch by comparing strings with labels, so the order of those tests decides which
     * branch wins if two labels share the same text.
     */
    public String[] mainMenu;
    public String[] settingsMenu;
    public String[] linkMenu;
    public String[] playMenu;
    public String[] scoreMenu;
    public String[] levelMenu;
    public String[] confirmMenu;
    public String[] optionsMenu;
    /**
     * Reads the label table at loading step 1. Every CheckersCanvas.labels lookup in this class
     * depends on that step having run.
     */
    private static TextLoader textLoader = new TextLoader();

    /**
     * Created at loading step 0. Almost every paint path and drawTwoButtons use it, so it must
     * exist before anything except the logo is painted.
     */
    public static BitmapFont smallFont;

    /**
     * Set by loadResources. drawMenu draws the highlighted entry with it, so loadResources must
     * have run before any menu is shown.
     */
    public static BitmapFont largeFont;
    public int[] choiceCounts = {1, 1};
    /**
     * Index of the highlighted entry, shared by every menu. Transitions reset it to 0, or to 1 for
     * the level selector, whose entry 0 is a title.
     */
    public static int cursor = 0;
    /**
     * True after choosing two players or Bluetooth and false after choosing multi players. After
     * the level is picked it decides between the player setup (19) and going straight to the
     * confirm screen (15).
     */
    public static boolean versusMode;
    /**
     * Fixed at 240 by 260 in the constructor. Every layout value below is computed from these two
     * numbers.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Step count stored in each table slot; fewer steps rank higher. 9999 marks an empty slot and
     * is shown as underscores.
     */
    private int[] scores;
    /**
     * Three-character names, one per table slot. A '-' in a name is drawn as a space.
     */
    private String[] scoreNames;
    /**
     * rankOrder[r] holds the index of the slot with the r-th best score. sortRanks fills it.
     */
    private int[] rankOrder;
    /**
     * Marks the slots nextBestRank has already picked, with 0 meaning free. Only resetScores
     * clears it, so every sortRanks must follow a resetScores.
     */
    private int[] rankUsed;
    /**
     * Counts the update frames of the score sequence run after the results screen.
     */
    private int questStep;
    /**
     * Page chosen in state 28. It runs from 1 to pageCount and wraps at both ends.
     */
    public static int currentPage = 1;
    public static int pageCount = 1;
    /**
     * Fewest steps of the game just finished, as found by bestSteps. State 24 turns it into
     * uploadScore with 1000 - steps * 5.
     */
    public static int newScore = 0;
    public static int uploadScore = 0;
    public static String playerName;
    /**
     * Rank at which the new score entered the table, or -1 when nothing was inserted or the table
     * is only being browsed. It decides which soft key the table screen offers.
     */
    public static int rankIndex = -1;

    /**
     * Set when the results screen is confirmed. While it is true, update runs one step of the
     * score sequence per frame.
     */
    private boolean questActive;

    /**
     * Position being edited in the name, from 0 to 2, wrapping at both ends.
     */
    public int nameCursor;
    /**
     * Alphabet index for each name character. -1 means not chosen yet; the first up press then
     * gives index 36 and the first down press index 0.
     */
    public int[] nameCharIndex = {-1, -1, -1};
    /**
     * 37 characters with indexes 0 to 36. handleNameEntry wraps at exactly those bounds.
     */
    public static final String[] nameAlphabet = {
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
        "-", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
    };
    /**
     * The name being typed. It starts as three dashes, which the table shows as blanks.
     */
    public char[] nameBuffer = {'-', '-', '-'};
    /**
     * Counts up to 7 and is set back to 1 every 50 frames of midlet.frameCount while the setup
     * screen is drawn.
     */
    public int blinkFrame = 1;
    /**
     * Background loader that paintLoading starts at step 3.
     */
    private SubLoader loader;
    /**
     * paintLoading clears it at step 0 and leaves the loading state only once it is true and the
     * bar has reached 100.
     */
    public static boolean loadDone;
    /**
     * Frame counter reused by several states: frames of the logo, percent of the loading bar,
     * blink phase of the splash, and reset points on some transitions.
     */
    private int stepCounter;
    /**
     * Index 0 is the full-screen background, index 1 the decoration panel and index 2 the two-part
     * progress bar. All three are loaded at loading step 2.
     */
    public static javax.microedition.lcdui.Image[] groundImages = new javax.microedition.lcdui.Image[3];
    /**
     * Loaded on the first logo frame and dropped at loading step 0.
     */
    private javax.microedition.lcdui.Image logoImage;
    /**
     * Set to null when the splash is left. If it is null when the sound prompt closes, the splash
     * is skipped and the main menu opens at once.
     */
    public static javax.microedition.lcdui.Image splashImage;
    private static javax.microedition.lcdui.Image interfaceImage;
    private static javax.microedition.lcdui.Image hexagonImage;
    public static javax.microedition.lcdui.Image titleImage;
    public static HexSprites hexSprite;
    /**
     * Read from the application property in loadUrl. null, "0", "NULL" and "" all count as no
     * link: the MORE GAMES entry is then left out and openUrl does nothing.
     */
    public static String upgradeUrl;
    /**
     * Each of the seven hexagons has three values per axis: the current position, the destination,
     * and the position used while it is selected. approach slides index 0 toward index 1.
     */
    public int[][] hexX;
    public int[][] hexY;
    /**
     * Source of the one-pixel jitter given to the selected hexagon.
     */
    private java.util.Random random;
    /**
     * Incremented on every paint call.
     */
    public static int frameTicks;
    /**
     * Set when a server is chosen in state 11. The next update starts the game thread and clears
     * the flag.
     */
    private boolean startPending;
    /**
     * Lets the start thread run only once per visit to the link menu; setMode(7) sets it back to
     * true.
     */
    public boolean firstRun = true;
    /**
     * While a link is active in the pause menu, one packet array starting with -35 is built while
     * this is true. Leaving the pause menu sets it true again.
     */
    public boolean retryFlag = true;
    /**
     * When true, the play menu gets a third, Bluetooth entry. loadResources sets it to false.
     */
    private static boolean hasExtraOptions;
    /**
     * Phase of the sideways scroll for menu entries too wide for the screen. paint advances it and
     * drawMenu resets it once a copy has moved far enough.
     */
    public static int scrollTick;
    /**
     * Cycles from 0 to 21 to rotate the column headers on the results and high-score screens.
     */
    public int animTick;
    public CheckersCanvas midlet;
    /**
     * Cycles from 0 to 9 when the two soft-key labels do not fit side by side. The first half of
     * the cycle shows the left label and the second half the right one.
     */
    public static int blinkCounter = 0;

    /**
     * Screen size is fixed here rather than read from the device. The screen starts on the logo
     * state (13), reads the store link, and begins with an empty score table.
     */
    public MenuScreen(CheckersCanvas midlet) {
        this.midlet = midlet;
        screenWidth = 240;
        screenHeight = 260;
        this.random = new java.util.Random();
        // setMode(13) matches no case in setMode, so it only clears input and stores the state.
        setMode(13);
        loadUrl();
        resetScores();
    }

    /**
     * Rebuilt every time the setup screen is entered, so the hexagons slide in from their start
     * positions each visit.
     */
    private void initHexLayout() {
        hexX = new int[][]{
            {122, 122, 122}, {122, 122, 122}, {24, 122, 112}, {32, 122, 112},
            {120, 122, 122}, {201, 122, 132}, {218, 122, 132}
        };
        hexY = new int[][]{
            {114, 114, 114}, {227, 114, 124}, {184, 114, 119}, {68, 114, 109},
            {28, 114, 104}, {55, 114, 109}, {185, 114, 119}
        };
        // the layout was made for a 320 pixel high screen
        for (int i = 0; i < hexX.length; i++) {
            for (int j = 0; j < hexX[0].length; j++) {
                // With screenHeight 260 every y drops by 320 - 260 - 10 = 50; for example the
                // centre row value 114 becomes 64.
                hexY[i][j] -= 320 - screenHeight - 10;
            }
        }
    }

    /**
     * Draws one frame for the current state. Most menu states draw the background, refresh ready,
     * draw a decoration panel and then draw the soft keys and menu; the logo, loading, sound
     * prompt and splash states draw themselves completely.
     */
    public final void paint(Graphics graphics) {
        scrollTick++;

        // Marks the intro as seen on the very first paint of any state.
        if (!GameState.introSeen) {
            GameState.introSeen = true;
        }

        frameTicks++;

        // Reset every frame so no menu keeps an offset from an earlier frame.
        scrollOffset = 0;

        // States with no case here, such as 1, draw nothing, and the previous frame stays on
        // screen.
        switch (state) {
            case 0:
                drawBackgroundImage(graphics);
                scrollOffset = 0;
                ready = isReady();
                drawLowerDecor(graphics);
                if (ready) {
                    // The main menu offers only the left soft key, because there is no state above
                    // it to go back to.
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], null);
                    drawMenu(graphics, mainMenu, scrollOffset, cursor);
                }
                return;
            // The help and about states keep scrolling their text each frame in paintHelp and
            // paintAbout.
            case 2:
                drawBackgroundImage(graphics);
                paintHelp(graphics);
                return;
            case 4:
                drawBackgroundImage(graphics);
                paintAbout(graphics);
                return;
            // Play menu. In the states below, when ready is false the switch breaks out and only
            // the background and panel are drawn.
            case 6:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawLowerDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMenu(graphics, playMenu, scrollOffset, cursor);
                    return;
                }
                break;
            case 7:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawLowerDecor(graphics);
                drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                if (ready) {
                    drawMenu(graphics, linkMenu, scrollOffset, cursor);
                    return;
                }
                break;
            // Failure screen shown when linking does not succeed. It offers only the right soft
            // key.
            case 8:
                {
                    drawBackgroundImage(graphics);
                    graphics.setColor(16777215);
                    // 16777215 is white in the RGB value Graphics.setColor takes.
                    smallFont.drawTextBox(graphics, "BLUETOOTH CAN NOT LINK", 5, screenHeight / 2, screenWidth - 10, 50, 17);
                    drawTwoButtons(graphics, null, CheckersCanvas.labels[LABEL_BACK]);
                    break;
                }
            // Host waiting screen. The row of marks under the text grows with the frame count to
            // show activity.
            case 9:
                {
                    drawBackgroundImage(graphics);
                    graphics.setColor(16776960);
                    smallFont.drawTextBox(graphics, CheckersCanvas.labels[LABEL_WAITING], 5, screenHeight / 3,
                            screenWidth - 10, 50, 33);
                    drawTwoButtons(graphics, null, CheckersCanvas.labels[LABEL_BACK]);
                    drawProgressMarks(graphics, midlet.frameCount);
                    return;
                }
            case 10:
                {
                    drawBackgroundImage(graphics);
                    graphics.setColor(16776960);
                    smallFont.drawTextBox(graphics, CheckersCanvas.labels[LABEL_SEARCHING], 5, screenHeight / 3,
                            screenWidth - 10, 40, 33);
                    drawTwoButtons(graphics, null, CheckersCanvas.labels[LABEL_BACK]);
                    drawProgressMarks(graphics, midlet.frameCount);
                    return;
                }
            case 11:
                {
                    drawBackgroundImage(graphics);
                    drawBackgroundImage(graphics);
                    graphics.setColor(16776960);
                    // Server choice list built from serverNames once a search has finished.
                    smallFont.drawText(graphics, "CHOOSE A SEVER", screenWidth / 2, screenHeight / 5, 33);
                    drawMenu(graphics, serverNames, scrollOffset, cursor);
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    return;
                }
            case 12:
                // Loading runs one step per frame and switches itself to state 18 when it is done.
                paintLoading(graphics);
                return;
            // Logo runs for about 30 frames and then switches itself to the loading state (12).
            case 13:
                paintLogo(graphics);
                return;
            case 14:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawLowerDecor(graphics);
                if (ready) {
                    drawOptionSelector(graphics, levelMenu);
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    return;
                }
                break;
            case 15:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawLowerDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMenu(graphics, confirmMenu, scrollOffset, cursor);
                    return;
                }
                break;
            // Splash screen on a black fill. update leaves it when key 1048576 is pressed.
            case 16:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                paintSplash(graphics);
                return;
            case 17:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawLowerDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMenu(graphics, optionsMenu, scrollOffset, cursor);
                    return;
                }
                break;
            case 18:
                paintSoundPrompt(graphics);
                return;
            case 19:
                drawBackgroundImage(graphics);
                paintPlayerSetup(graphics);
                return;
            case 21:
                drawBackgroundImage(graphics);
                drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_OK], null);
                paintResults(graphics);
                return;
            case 22:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawCenterDecor(graphics);
                drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_OK], null);
                if (ready) {
                    paintNameEntry(graphics);
                    return;
                }
                break;
            // High-score table. The soft keys depend on whether a new score was just ranked.
            case 23:
                drawBackgroundImage(graphics);
                // With rankIndex -1 the table is only being viewed, so the right soft key leads
                // back; after a new entry only the left key is offered, which leads on to the
                // upload prompt.
                if (rankIndex == -1) {
                    drawTwoButtons(graphics, null, CheckersCanvas.labels[LABEL_BACK]);
                } else {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_OK], null);
                }
                paintHighScores(graphics);
                return;
            case 24:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawCenterDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMessage(graphics, CheckersCanvas.labels[LABEL_UPLOAD_SCORE]);
                    return;
                }
                break;
            case 25:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawCenterDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_YES], CheckersCanvas.labels[LABEL_NO]);
                    drawMessage(graphics, CheckersCanvas.labels[LABEL_EXIT_CONFIRM]);
                    return;
                }
                break;
            case 26:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawCenterDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMessage(graphics, CheckersCanvas.labels[LABEL_QUIT_CONFIRM]);
                    return;
                }
                break;
            case 27:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawCenterDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMessage(graphics, CheckersCanvas.labels[LABEL_RESTART_CONFIRM]);
                    return;
                }
                break;
            case 28:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawCenterDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    paintPageSelect(graphics);
                    return;
                }
                break;
            case 29:
                drawBackgroundImage(graphics);
                ready = isReady();
                drawLowerDecor(graphics);
                if (ready) {
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMenu(graphics, scoreMenu, scrollOffset, cursor);
                    return;
                }
                break;
            case 61:
                drawBackgroundImage(graphics);
                scrollOffset = 0;
                ready = isReady();
                drawLowerDecor(graphics);
                if (ready) {
                    graphics.setColor(16776960);
                    drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
                    drawMenu(graphics, settingsMenu, scrollOffset, cursor);
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the left label at the bottom-left corner and the right label at the bottom-right
     * corner. When both together are wider than screenWidth - 10, they take turns: for example
     * widths 120 + 130 = 250 > 230, so blinkCounter cycles 0 to 9, the left label shows for 0 to 4
     * and the right one for 5 to 9. blinkCounter is advanced once per call, so calling this method
     * twice in one frame doubles the speed of the alternation.
     */
    public static void drawTwoButtons(Graphics graphics, String left, String right) {
        int blinkPeriod = 0;
        int leftWidth = 0;
        int rightWidth = 0;
        int extraOffset = 0;
        if (left != null) {
            leftWidth = smallFont.measureText(left.toCharArray());
        }
        if (right != null) {
            rightWidth = smallFont.measureText(right.toCharArray());
        }
        int totalWidth;
        // when both labels do not fit next to each other they are shown in turn
        if ((totalWidth = leftWidth + rightWidth) > screenWidth - 10) {
            // blinkPeriod stays 0 while the labels fit side by side, and then both are drawn every
            // frame.
            blinkPeriod = 10;
            blinkCounter++;
            if (blinkCounter == 10) {
                blinkCounter = 0;
            }
        }
        // A null label is skipped, which gives screens with only one soft key.
        if (left != null) {
            if (blinkPeriod == 0) {
                smallFont.drawText(graphics, left, 2, screenHeight - 2, 36);
            } else if (blinkCounter % blinkPeriod < blinkPeriod / 2) {
                smallFont.drawText(graphics, left, 2, screenHeight - 2, 36);
            }
        }
        if (right != null) {
            if (blinkPeriod == 0) {
                smallFont.drawText(graphics, right, screenWidth - 2, screenHeight - 2, 40);
                return;
            }
            // The right label shows in the second half of the cycle, so the two labels never
            // appear in the same frame.
            if (blinkCounter % blinkPeriod >= blinkPeriod / 2) {
                smallFont.drawText(graphics, right, screenWidth - 2, screenHeight - 2, 40);
            }
        }
    }

    /**
     * Handles input for the current state once per frame. It first starts a pending game, then
     * runs the state's handler, which usually moves the cursor, checks the select keys (1048576
     * and 65536, sometimes also a soft-key flag) and the key 131072 used to go back, and changes
     * state.
     */
    public final void update() {
        // A server was chosen during the last update. The game is started on a new thread so that
        // restartGame does not hold up this update.
        if (startPending) {
            if (firstRun) {
                // The thread switches to the pause menu (17), asks the canvas to redraw and
                // restarts the game, with GameState.connecting set first.
                new Thread(new Runnable() {
                    private final MenuScreen screen;

                    {
                        screen = MenuScreen.this;
                    }

                    public final void run() {
                        GameState.connecting = true;
                        screen.setMode(17);
                        screen.midlet.needsRedraw = true;
                        screen.midlet.restartGame();
                    }
                }).start();
                // Cleared so that choosing again before revisiting the link menu does not start a
                // second thread.
                firstRun = false;
            }
            startPending = false;
        }

        // Only states with a case here respond to keys; in the others input is ignored.
        switch (state) {
            // handleMenuInput moves the cursor first, and then handleMainMenu acts on a selection.
            // A key that moved the cursor is cleared, so it cannot also select in the same frame.
            case 0:
                handleMenuInput(mainMenu);
                if (ready) {
                    handleMainMenu();
                    return;
                }
                break;
            case 1:
                return;
            // In help only the scroll speed is updated, and all keys are dropped each frame.
            case 2:
                setScrollSpeed();
                InputKeys.clearKeys();
                return;
            // In about, key 131072 returns to the main menu; other keys only affect the scroll
            // speed.
            case 4:
                setScrollSpeed();
                if (InputKeys.isPressed(131072)) {
                    setMode(0);
                }
                InputKeys.clearKeys();
                return;
            // Play menu: a select key leads to quest, Bluetooth or local play, and key 131072 goes
            // back to the main menu.
            case 6:
                handleMenuInput(playMenu);
                // The branch below runs only when a select key is pressed and the menu has been
                // drawn; otherwise only the back key is checked.
                if (!InputKeys.isPressed(1048576) && !InputKeys.isPressed(65536) || !ready) {
                    if (InputKeys.isPressed(131072)) {
                        cursor = 0;
                        setMode(0);
                        return;
                    }
                    break;
                }
                // Quest mode sets gameMode 1, which the confirm screen later uses to send the back
                // key to this menu.
                if (playMenu[cursor].equals(CheckersCanvas.labels[LABEL_QUEST])) {
                    CheckersCanvas.gameMode = 1;
                    setMode(15);
                    confirmMenu = new String[]{
                        CheckersCanvas.labels[LABEL_RULES],
                        CheckersCanvas.labels[LABEL_CONTROLS]
                    };
                } else if (playMenu[cursor].equals(CheckersCanvas.labels[LABEL_BLUETOOTH])) {
                    // Bluetooth opens the link menu with host and join entries and marks the game
                    // as versus.
                    versusMode = true;
                    setMode(7);
                    linkMenu = new String[]{
                        CheckersCanvas.labels[LABEL_HOST],
                        CheckersCanvas.labels[LABEL_JOIN]
                    };
                } else if (playMenu[cursor].equals(CheckersCanvas.labels[LABEL_LOCAL_GAME])) {
                    // Local play opens the menu that chooses between two players and multi players
                    // (61).
                    setMode(61);
                    settingsMenu = new String[]{
                        CheckersCanvas.labels[LABEL_TWO_PLAYERS],
                        CheckersCanvas.labels[LABEL_MULTI_PLAYERS]
                    };
                }
                // Each new menu starts with its first entry highlighted.
                cursor = 0;
                return;
            // Link menu: choosing host or join creates a new ServerLink and marks the link active
            // before its status is checked.
            case 7:
                handleMenuInput(linkMenu);
                if (!InputKeys.isPressed(1048576) && !InputKeys.isPressed(65536)) {
                    if (InputKeys.isPressed(131072)) {
                        setMode(6);
                        return;
                    }
                    break;
                }
                // A ServerLink is created and linkActive is set before the status test, so the
                // failure path has to clear linkActive again through clearPending.
                GameState.serverLink = new ServerLink();
                GameState.linkActive = true;
                // Only a status of -1 lets host or join go on; any other status leads to the
                // failure screen (8).
                if (ServerLink.status() == -1) {
                    if (linkMenu[cursor].equals(CheckersCanvas.labels[LABEL_HOST])) {
                        setMode(9);
                        GameState.connecting = false;
                    } else if (linkMenu[cursor].equals(CheckersCanvas.labels[LABEL_JOIN])) {
                        setMode(10);
                    }
                } else {
                    // The printed "out" numbers label each exit to the failure screen on the
                    // console.
                    clearPending();
                    setMode(8);
                    System.out.println("out 5");
                }
                cursor = 0;
                return;
            // Failure screen: key 131072 returns to the main menu. When the failure came from the
            // pause menu (inMenuMode), the link flags are also dropped and screenState is set to
            // 7.
            case 8:
                if (InputKeys.isPressed(131072)) {
                    // The in-game case also sets pendingMode 4 and screenState 7, which the plain
                    // main-menu return does not.
                    if (CheckersCanvas.inMenuMode) {
                        setMode(0);
                        GameState.linkActive = false;
                        GameState.connecting = false;
                        CheckersCanvas.screenState = 7;
                        pendingMode = 4;
                        cursor = 0;
                        return;
                    }
                    setMode(0);
                    cursor = 0;
                }
                break;
            // Host waiting: key 131072 or a ServerLink status of 0 fails. Once isLinked reports a
            // connection, the game restarts and the pause menu (17) opens.
            case 9:
                if (InputKeys.isPressed(131072)) {
                    clearPending();
                    setMode(8);
                    System.out.println("out 6");
                    return;
                }
                // A status of 0 while hosting is treated as a failure.
                if (ServerLink.status() == 0) {
                    clearPending();
                    setMode(8);
                    System.out.println("out 7");
                    return;
                }
                // Checked only after both failure tests, so a cancel in the same frame wins.
                if (ServerLink.isLinked()) {
                    midlet.restartGame();
                    setMode(17);
                    return;
                }
                break;
            // Join search: any status other than -1 fails, nothing happens while the search is
            // busy, and an empty result fails; otherwise the found names fill the server list
            // (11).
            case 10:
                if (InputKeys.isPressed(131072)) {
                    clearPending();
                    setMode(8);
                    System.out.println("out 8");
                    return;
                }
                // The search keeps running only while the status stays at -1.
                if (ServerLink.status() != -1) {
                    clearPending();
                    setMode(8);
                    System.out.println("out 9");
                    return;
                }
                // The results are read only after isBusy returns false, so serverCount and
                // listServers see the finished search.
                if (!ServerLink.isBusy()) {
                    if (ServerLink.serverCount() == 0) {
                        setMode(8);
                        System.out.println("out 10");
                        return;
                    }
                    // The cursor is reset because the list of names has just been replaced.
                    serverNames = ServerLink.listServers();
                    cursor = 0;
                    setMode(11);
                    return;
                }
                return;
            // Server list: choosing a name only sets startPending, and the next update starts the
            // game thread.
            case 11:
                if (InputKeys.isPressed(131072)) {
                    clearPending();
                    setMode(8);
                    System.out.println("out 11");
                    return;
                }
                handleMenuInput(serverNames);
                if (!InputKeys.isPressed(1048576) && !InputKeys.isPressed(65536)) {
                    break;
                }
                // The chosen index is not read here; the game start itself happens at the top of
                // the next update.
                startPending = true;
                return;
            // Level selector: keys 8 and 4 change the difficulty without wrapping. Select leads to
            // the player setup for multi players, or straight to the confirm screen for versus.
            case 14:
                moveSubCursor(levelMenu);
                // As in the play menu, selection needs a select key and ready; the back key also
                // needs ready before it returns to 61.
                if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576) || !ready) {
                    if (InputKeys.isPressed(131072) && ready) {
                        cursor = 0;
                        setMode(61);
                        return;
                    }
                    break;
                }
                cursor = 0;
                // The multi-player path prepares the labels used by the setup screen.
                if (!versusMode) {
                    setMode(19);
                    subMenu = new String[]{
                        CheckersCanvas.labels[LABEL_PLAYER],
                        CheckersCanvas.labels[LABEL_CPU],
                        CheckersCanvas.labels[LABEL_EMPTY]
                    };
                } else {
                    // The versus path sets state directly, so setMode's input clearing and setup
                    // do not run for state 15.
                    cursor = 0;
                    state = 15;
                    confirmMenu = new String[]{
                        CheckersCanvas.labels[LABEL_RULES],
                        CheckersCanvas.labels[LABEL_CONTROLS]
                    };
                    pendingMode = 4;
                }
                cursor = 0;
                return;
            // Confirm screen: only the back key is acted on, and the cursor moves over the two
            // entries. Back leads to the play menu for quest (also resetting gameMode to 0), to
            // the level selector for versus, and to the setup screen otherwise.
            case 15:
                // The condition simplifies to: back key pressed, no select key pressed, and ready.
                if ((!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576) || !ready)
                        && InputKeys.isPressed(131072) && ready) {
                    cursor = 0;
                    if (CheckersCanvas.gameMode == 1) {
                        setMode(6);
                        CheckersCanvas.gameMode = 0;
                    } else if (versusMode) {
                        setMode(14);
                    } else {
                        setMode(19);
                    }
                }
                handleMenuInput(confirmMenu);
                return;
            // Splash: key 1048576 builds the main menu and opens it.
            case 16:
                if (InputKeys.isPressed(1048576)) {
                    stepCounter = 0;
                    setMode(0);
                    // The MORE GAMES entry is included only when upgradeUrl holds a usable link,
                    // using the same test as openUrl.
                    if ((upgradeUrl != null) && !upgradeUrl.equals("0") && !upgradeUrl.equals("NULL") && !upgradeUrl.equals("")) {
                        mainMenu = new String[]{
                            CheckersCanvas.labels[LABEL_PLAY],
                            CheckersCanvas.labels[LABEL_SOUND],
                            CheckersCanvas.labels[LABEL_HIGH_SCORES],
                            CheckersCanvas.labels[LABEL_HELP],
                            CheckersCanvas.labels[LABEL_MORE_GAMES],
                            CheckersCanvas.labels[LABEL_ABOUT],
                            CheckersCanvas.labels[LABEL_EXIT]
                        };
                    } else {
                        mainMenu = new String[]{
                            CheckersCanvas.labels[LABEL_PLAY],
                            CheckersCanvas.labels[LABEL_SOUND],
                            CheckersCanvas.labels[LABEL_HIGH_SCORES],
                            CheckersCanvas.labels[LABEL_HELP],
                            CheckersCanvas.labels[LABEL_ABOUT],
                            CheckersCanvas.labels[LABEL_EXIT]
                        };
                    }
                    // Entry 1 is the sound toggle. Its ON or OFF suffix is what handleMainMenu and
                    // setMode(0) use to recognise and rewrite it.
                    if (CheckersCanvas.musicEnabled) {
                        mainMenu[1] = mainMenu[1] + ": " + CheckersCanvas.labels[LABEL_ON];
                    } else {
                        mainMenu[1] = mainMenu[1] + ": " + CheckersCanvas.labels[LABEL_OFF];
                    }
                    // The splash image is dropped here, so later visits to the sound prompt skip
                    // the splash.
                    splashImage = null;
                    return;
                }
                break;
            // Pause menu during a game. While a link is active, each frame polls ServerLink for a
            // packet, and then the select and back keys are handled.
            case 17:
                handleMenuInput(optionsMenu);
                // A received packet whose first byte equals GameState.expectedByte sends this side
                // to the failure screen (8) with inMenuMode set.
                if (GameState.linkActive) {
                    byte[] packet = new byte[3];
                    // pollCount is reset whenever a packet arrives and counts frames without one.
                    if (ServerLink.hasPacket()) {
                        GameState.pollCount = 0;
                        byte[] received = ServerLink.readPacket();
                        packet[0] = received[0];
                        packet[1] = received[1];
                        packet[2] = received[2];
                        // Setting state directly skips setMode, so keys pressed this frame stay
                        // set.
                        if (packet[0] == GameState.expectedByte) {
                            CheckersCanvas.inMenuMode = true;
                            state = 8;
                            return;
                        }
                    }
                    // After more than 10 frames without a packet the counter restarts and
                    // retryFlag is cleared.
                    GameState.pollCount++;
                    if (GameState.pollCount > 10) {
                        GameState.pollCount = 0;
                        byte[] outgoing = {-1, -1, -1};
                        retryFlag = false;
                    }
                    // Runs while retryFlag is true, which it is on the first polling frame after
                    // the pause menu is entered from a resume.
                    if (retryFlag) {
                        GameState.pollCount = 0;
                        byte[] outgoing = {-35, -1, -1};
                        retryFlag = false;
                    }
                    GameState.dirty = true;
                }
                // Selection also accepts CheckersCanvas.selectPressed here. The back key resumes
                // play the same way as choosing the first entry.
                if (!InputKeys.isPressed(1048576) && !InputKeys.isPressed(65536) && !CheckersCanvas.selectPressed || !ready) {
                    if (InputKeys.isPressed(131072)) {
                        CheckersCanvas.inMenuMode = false;
                        pendingMode = 0;
                        cursor = 0;
                        if (CheckersCanvas.musicEnabled) {
                            CheckersCanvas.playMusic("questMode");
                        }
                        if (GameState.linkActive) {
                            byte[] outgoing = {-33, -1, -1};
                        }
                        retryFlag = true;
                        return;
                    }
                    break;
                }
                // The flags are cleared before the entries are compared, so one press cannot
                // trigger twice.
                CheckersCanvas.selectPressed = false;
                InputKeys.clearKeys();
                // Entries are recognised through the PAUSE_MENU label indexes: 0 resumes, 1 asks
                // to restart (27), 2 shows help, 4 asks to quit to the menu (26), 5 asks to exit
                // (25).
                if (optionsMenu[cursor].equals(CheckersCanvas.labels[PAUSE_MENU[0]])) {
                    CheckersCanvas.inMenuMode = false;
                    pendingMode = 0;
                    if (CheckersCanvas.musicEnabled) {
                        CheckersCanvas.playMusic("questMode");
                    }
                    if (GameState.linkActive) {
                        byte[] outgoing = {-33, -1, -1};
                    }
                    retryFlag = true;
                    return;
                }
                // Restart asks for confirmation first; setMode(27) also clears the players' step
                // counts.
                if (optionsMenu[cursor].equals(CheckersCanvas.labels[PAUSE_MENU[1]])) {
                    setMode(27);
                    return;
                }
                // Help here builds the same text lines as the main menu's help and sets state 2
                // through setMode.
                if (optionsMenu[cursor].equals(CheckersCanvas.labels[PAUSE_MENU[2]])) {
                    setMode(2);
                    int length = HELP_TEXT.length;
                    String[] lines = new String[length];
                    for (int i = 0; i < length; i++) {
                        if (i == 0) {
                            lines[i] = CheckersCanvas.labels[LABEL_LOCAL_GAME] + ": " + CheckersCanvas.labels[HELP_TEXT[i]];
                        } else if (i == 1) {
                            lines[i] = CheckersCanvas.labels[LABEL_QUEST] + ": " + CheckersCanvas.labels[HELP_TEXT[i]];
                        } else {
                            lines[i] = CheckersCanvas.labels[HELP_TEXT[i]];
                        }
                    }
                    textHeight = layoutScrollText(lines, screenWidth - 20);
                    return;
                }
                // Any entry ending in the ON or OFF label is taken to be the sound toggle; every
                // other entry is checked against PAUSE_MENU indexes 4 and 5.
                if (!optionsMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_ON])
                        && !optionsMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_OFF])) {
                    if (optionsMenu[cursor].equals(CheckersCanvas.labels[PAUSE_MENU[4]])) {
                        setMode(26);
                        return;
                    }
                    if (optionsMenu[cursor].equals(CheckersCanvas.labels[PAUSE_MENU[5]])) {
                        setMode(25);
                        pendingMode = 3;
                        return;
                    }
                    break;
                }
                // Turning sound on here calls gameView.resumeMusic rather than starting the title
                // tune; turning it off only changes the label.
                CheckersCanvas.musicEnabled = !CheckersCanvas.musicEnabled;
                if (CheckersCanvas.musicEnabled) {
                    optionsMenu[cursor] = CheckersCanvas.labels[LABEL_SOUND] + ": " + CheckersCanvas.labels[LABEL_ON];
                    CheckersCanvas.gameView.resumeMusic();
                    return;
                }
                optionsMenu[cursor] = CheckersCanvas.labels[LABEL_SOUND] + ": " + CheckersCanvas.labels[LABEL_OFF];
                return;
            // Sound prompt: a select key turns music on and starts the title tune, while key
            // 131072 leaves the music setting as it was. Both go to the splash, or straight to the
            // menu when the splash image is gone.
            case 18:
                if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576)) {
                    if (InputKeys.isPressed(131072)) {
                        setMode(16);
                        if (splashImage == null) {
                            setMode(0);
                            return;
                        }
                    }
                    break;
                }
                // Music is switched on before the splash opens, so the title tune plays under it.
                CheckersCanvas.musicEnabled = true;
                CheckersCanvas.playMusic("Title");
                setMode(16);
                if (splashImage == null) {
                    setMode(0);
                    return;
                }
                break;
            // Setup screen input is handled in handleSetupInput.
            case 19:
                handleSetupInput();
                return;
            // Results screen. Confirming starts a score sequence that does one step per frame and
            // then leads either to name entry or back to the main menu.
            case 21:
                // The left soft-key flag is cleared so the press is not seen again in a later
                // state.
                if (InputKeys.isPressed(65536) || CheckersCanvas.leftSoftPressed) {
                    CheckersCanvas.leftSoftPressed = false;
                    questActive = true;
                }
                // the score table is updated one step per frame
                if (questActive) {
                    // Steps 1 to 5 reset the table, load the saved one, rank it, find the best
                    // step count and insert it. Step 6 does nothing, and step 7 decides where to
                    // go.
                    questStep++;
                    switch (questStep) {
                        // The table is reset before loading, so slots with nothing saved keep 9999
                        // and the "___" name.
                        case 1:
                            resetScores();
                            return;
                        // For example, with saved steps {40, 9999, 9999, 9999, 9999} and a best
                        // game of 30 steps, insertScore returns 0 at step 5, and step 7 opens name
                        // entry.
                        case 2:
                            loadScores();
                            return;
                        case 3:
                            sortRanks();
                            return;
                        case 4:
                            newScore = bestSteps();
                            return;
                        case 5:
                            rankIndex = insertScore(newScore);
                            return;
                        // rankIndex -1 means the score did not reach the table, so the main menu
                        // opens with screenState 7; otherwise the name is entered next.
                        case 7:
                            if (rankIndex == -1) {
                                setMode(0);
                                CheckersCanvas.screenState = 7;
                                pendingMode = 4;
                                questStep = 0;
                            } else {
                                setMode(22);
                                questStep = 0;
                            }
                            questActive = false;
                            return;
                        default:
                            return;
                    }
                }
                break;
            // Name entry input is handled in handleNameEntry.
            case 22:
                handleNameEntry();
                return;
            // High-score table: the right key returns to the score menu only while browsing, and
            // the left key opens the upload prompt only after a new entry.
            case 23:
                // The key codes and the soft-key flags are checked together, so either way of
                // pressing works.
                if (!InputKeys.isPressed(131072) && !CheckersCanvas.rightSoftPressed) {
                    if (!InputKeys.isPressed(65536) && !CheckersCanvas.leftSoftPressed) {
                        break;
                    }
                    CheckersCanvas.leftSoftPressed = false;
                    if (rankIndex != -1) {
                        setMode(24);
                        return;
                    }
                    break;
                }
                CheckersCanvas.rightSoftPressed = false;
                // While a new entry is shown (rankIndex not -1), the right key does nothing.
                if (rankIndex == -1) {
                    setMode(29);
                    CheckersCanvas.screenState = 7;
                    return;
                }
                break;
            // Upload prompt: key 131072 returns to the menu. A select key computes the upload
            // score, releases resources and hands over to the online canvas in upload mode.
            case 24:
                if (InputKeys.isPressed(131072)) {
                    setMode(0);
                    return;
                }
                if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576)) {
                    break;
                }
                setMode(0);
                // For example 30 steps give 1000 - 30 * 5 = 850; more than 200 steps give a
                // negative score.
                uploadScore = 1000 - newScore * 5;
                System.out.println("step=" + newScore);
                System.out.println("uploadscore=" + uploadScore);
                // Mode 1 is the upload mode of OnlineScreen, while the score menu uses mode 0 to
                // only view scores.
                OnlineScreen.mode = 1;
                Resources.release();
                midlet.app.changeCanvas();
                return;
            // Exit prompt: the back key returns to the pause menu when it was opened in game
            // (inMenuMode) and to the main menu otherwise. Confirming quits the application.
            case 25:
                if (GameState.linkActive) {
                    GameState.pollCount++;
                    if (GameState.pollCount > 10) {
                        GameState.pollCount = 0;
                        byte[] outgoing = {-1, -1, -1};
                        Object sender = null;
                    }
                    GameState.dirty = true;
                }
                // The back key is tested before confirmation, so pressing both at once cancels.
                if (InputKeys.isPressed(131072)) {
                    if (!CheckersCanvas.inMenuMode) {
                        setMode(0);
                    } else {
                        setMode(17);
                    }
                    stepCounter = 0;
                    return;
                }
                if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576) && !CheckersCanvas.leftSoftPressed) {
                    break;
                }
                CheckersCanvas.leftSoftPressed = false;
                // With a link active, the failure state and a packet array starting with -30 are
                // set up before quitApp is called.
                if (GameState.linkActive) {
                    CheckersCanvas.inMenuMode = true;
                    state = 8;
                    GameState.pollCount = 0;
                    byte[] outgoing = {-30, -1, -1};
                    GameState.dirty = true;
                }
                // quitApp is called on every confirmation, linked or not.
                midlet.app.quitApp();
                return;
            // Quit-to-menu prompt. Link polling runs only when the link is active and Session.role
            // is 2. Confirming goes to the main menu, or to the failure screen when linked; the
            // back key returns to the pause menu.
            case 26:
                // The counter mirrors the one in the pause menu, restarting after more than 10
                // frames.
                if (GameState.linkActive && Session.role == 2) {
                    GameState.pollCount++;
                    if (GameState.pollCount > 10) {
                        GameState.pollCount = 0;
                        byte[] outgoing = {-1, -1, -1};
                        Object sender = null;
                    }
                    GameState.dirty = true;
                }
                if (!InputKeys.isPressed(131072) && !CheckersCanvas.rightSoftPressed) {
                    if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576) && !CheckersCanvas.leftSoftPressed) {
                        break;
                    }
                    CheckersCanvas.leftSoftPressed = false;
                    InputKeys.clearKeys();
                    // Unlinked, this returns to the main menu with screenState 7. Linked, it uses
                    // the failure screen so that both sides leave through state 8.
                    if (!GameState.linkActive) {
                        setMode(0);
                        CheckersCanvas.screenState = 7;
                    } else if (GameState.linkActive) {
                        CheckersCanvas.inMenuMode = true;
                        state = 8;
                        System.out.println("out 4");
                        GameState.pollCount = 0;
                        byte[] outgoing = {-30, -1, -1};
                        GameState.dirty = true;
                    }
                    pendingMode = 4;
                    cursor = 0;
                    return;
                }
                // Going back to the pause menu stores pendingMode 3 before setMode(17).
                CheckersCanvas.rightSoftPressed = false;
                pendingMode = 3;
                setMode(17);
                return;
            // Restart prompt: the back key returns to the pause menu. A select key sets
            // screenState 4 and restarts the quest tune while the state itself stays 27.
            case 27:
                if (GameState.linkActive) {
                    GameState.pollCount++;
                    if (GameState.pollCount > 10) {
                        GameState.pollCount = 0;
                        byte[] outgoing = {-1, -1, -1};
                        Object sender = null;
                    }
                    GameState.dirty = true;
                }
                if (InputKeys.isPressed(131072)) {
                    pendingMode = 3;
                    setMode(17);
                    return;
                }
                if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576)) {
                    break;
                }
                // setMode(27) has already replaced playerSteps with a fresh array of six zeros by
                // the time this runs.
                CheckersCanvas.screenState = 4;
                if (CheckersCanvas.musicEnabled) {
                    CheckersCanvas.playMusic("questMode");
                }
                cursor = 0;
                return;
            // Page selector: keys 4 and 8 step the page with wrap-around, a select key restarts
            // the game and opens the pause menu, and key 131072 goes back to the confirm screen.
            case 28:
                // Key 16384 raises pageCount to 65; it starts at 1, and with a count of 1 both
                // arrow keys keep page 1.
                if (InputKeys.isPressed(16384)) {
                    pageCount = 65;
                }
                // For example, on page 1 of 65 key 4 jumps to page 65, and on page 65 key 8 jumps
                // back to page 1.
                if (InputKeys.isPressed(4)) {
                    if (currentPage > 1) {
                        currentPage--;
                        return;
                    }
                    currentPage = pageCount;
                    return;
                }
                // Each key press moves one page and returns, so only one direction is handled per
                // frame.
                if (InputKeys.isPressed(8)) {
                    if (currentPage < pageCount) {
                        currentPage++;
                        return;
                    }
                    currentPage = 1;
                    return;
                }
                if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576)) {
                    if (InputKeys.isPressed(131072)) {
                        setMode(15);
                        cursor = 0;
                        return;
                    }
                    break;
                }
                // The game restarts before the pause menu opens, as in the host path.
                midlet.restartGame();
                setMode(17);
                return;
            // Score menu: local loads and ranks the saved table and shows it, while online hands
            // over to the online canvas in view mode.
            case 29:
                handleMenuInput(scoreMenu);
                if (!InputKeys.isPressed(1048576) && !InputKeys.isPressed(65536) || !ready) {
                    if (InputKeys.isPressed(131072)) {
                        cursor = 0;
                        setMode(0);
                        return;
                    }
                    break;
                }
                // The state is set directly, so rankIndex keeps its value; coming from the main
                // menu it is -1, which makes the table show only the right soft key.
                if (scoreMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_LOCAL_SCORES])) {
                    resetScores();
                    loadScores();
                    sortRanks();
                    state = 23;
                    return;
                }
                // Mode 0 makes OnlineScreen show scores without uploading.
                if (scoreMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_ONLINE_SCORES])) {
                    OnlineScreen.mode = 0;
                    InputKeys.clearKeys();
                    midlet.app.changeCanvas();
                    return;
                }
                break;
            // Local play type: both choices open the level selector with the same labels and
            // differ only in versusMode.
            case 61:
                handleMenuInput(settingsMenu);
                if (!InputKeys.isPressed(1048576) && !InputKeys.isPressed(65536) || !ready) {
                    if (InputKeys.isPressed(131072)) {
                        cursor = 0;
                        setMode(6);
                        return;
                    }
                    break;
                }
                // Multi players sets versusMode false, so after the level is picked the player
                // setup screen follows.
                if (settingsMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_MULTI_PLAYERS])) {
                    versusMode = false;
                    setMode(14);
                    levelMenu = new String[]{
                        CheckersCanvas.labels[LABEL_DIFFICULTY],
                        CheckersCanvas.labels[LABEL_EASY],
                        CheckersCanvas.labels[LABEL_NORMAL],
                        CheckersCanvas.labels[LABEL_HARD]
                    };
                } else if (settingsMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_TWO_PLAYERS])) {
                    versusMode = true;
                    setMode(14);
                    levelMenu = new String[]{
                        CheckersCanvas.labels[LABEL_DIFFICULTY],
                        CheckersCanvas.labels[LABEL_EASY],
                        CheckersCanvas.labels[LABEL_NORMAL],
                        CheckersCanvas.labels[LABEL_HARD]
                    };
                }
                // Index 1 is the first difficulty, since entry 0 of levelMenu is the selector's
                // title.
                cursor = 1;
                return;
            default:
                break;
        }
    }

    /**
     * Only marks the link inactive; the ServerLink object stays in GameState.serverLink.
     */
    private static void clearPending() {
        GameState.linkActive = false;
    }

    /**
     * Draws the title image centred at the top of the screen (anchor 17 is HCENTER | TOP).
     */
    private static void drawTitleImage(Graphics graphics) {
        // The clip is reset first, because the arrow drawing elsewhere leaves the clip narrowed to
        // a 9 by 9 box.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (titleImage != null) {
            graphics.drawImage(titleImage, screenWidth / 2, 0, 17);
        }
    }

    /**
     * Lays the entries out vertically and draws the selected one with largeFont and the rest with
     * smallFont. Widths are always measured with smallFont. The entry count stops at the first
     * null, but the height and the spacing rule use items.length.
     */
    public static void drawMenu(Graphics graphics, String[] items, int offset, int selected) {
        int length = items.length;
        int count = 0;
        // For example, 6 entries with lineHeight 12 and spacing 2 give 84.
        int totalHeight = length * (smallFont.lineHeight + smallFont.spacing);
        drawTitleImage(graphics);
        // Arrays may end in null slots, which are neither counted nor drawn.
        for (int i = 0; i < length && items[i] != null; i++) {
            count++;
        }
        int top;
        // With more than 4 entries the top is (260 - 84) * 3 / 4 + 9 = 141 for the example above;
        // shorter menus start at 260 / 2 + 29 = 159.
        if (count > 4) {
            top = (screenHeight - totalHeight) * 3 / 4 + 9;
        } else {
            top = screenHeight / 2 + 25 + 4;
        }
        // items wider than the screen scroll sideways
        for (int i = 0; i < count; i++) {
            char[] chars = items[i].toCharArray();
            int width = smallFont.measureText(chars);
            // Menus with fewer than 3 entries are spaced 3 * lineHeight + 3 apart and wrap
            // over-wide text in a box; longer menus are spaced lineHeight + 3 apart.
            if (i == selected) {
                if (items.length < 3) {
                    if (width < screenWidth) {
                        largeFont.drawText(graphics, items[i], screenWidth / 2,
                                top + offset + (3 * smallFont.lineHeight + 3) * i, 17);
                    } else {
                        largeFont.drawTextBox(graphics, items[i], 5, top + offset + (3 * smallFont.lineHeight + 3) * i,
                                screenWidth - 10, 50, 17);
                    }
                } else if (width < screenWidth) {
                    largeFont.drawText(graphics, items[i], screenWidth / 2, top + offset + (smallFont.lineHeight + 3) * i, 17);
                } else {
                    // Two copies of the entry are drawn width * 3 / 2 apart and both move left one
                    // pixel per frame of scrollTick, so the text appears to loop.
                    largeFont.drawText(graphics, items[i], screenWidth / 2 - scrollTick,
                            top + offset + (smallFont.lineHeight + 3) * i, 17);
                    largeFont.drawText(graphics, items[i], screenWidth / 2 + width * 3 / 2 - scrollTick,
                            top + offset + (smallFont.lineHeight + 3) * i, 17);
                    // Once scrollTick passes one copy distance it restarts, bringing the second
                    // copy back to where the first began.
                    if (scrollTick > width * 3 / 2) {
                        scrollTick = 0;
                    }
                }
            } else if (items.length < 3) {
                if (width < screenWidth) {
                    smallFont.drawText(graphics, items[i], screenWidth / 2,
                            top + offset + (3 * smallFont.lineHeight + 3) * i, 17);
                } else {
                    smallFont.drawTextBox(graphics, items[i], 5, top + offset + (3 * smallFont.lineHeight + 3) * i,
                            screenWidth - 10, 50, 17);
                }
            } else if (width < screenWidth) {
                smallFont.drawText(graphics, items[i], screenWidth / 2, top + offset + (smallFont.lineHeight + 3) * i, 17);
            } else {
                smallFont.drawText(graphics, items[i], screenWidth / 2 - scrollTick,
                        top + offset + (smallFont.lineHeight + 3) * i, 17);
                smallFont.drawText(graphics, items[i], screenWidth / 2 + width * 3 / 2 - scrollTick,
                        top + offset + (smallFont.lineHeight + 3) * i, 17);
                if (scrollTick > width * 3 / 2) {
                    scrollTick = 0;
                }
            }
        }
    }

    // the first entry is the title, the others are the values to choose from
    private static void drawOptionSelector(Graphics graphics, String[] options) {
        // Draws the title, then the current value 20 pixels below it, with arrow images on either
        // side cut out of interfaceImage by 9 by 9 clips. It leaves the clip narrowed.
        drawTitleImage(graphics);
        int top = 5 * smallFont.lineHeight;
        // The title line sits at 5 * lineHeight + screenHeight / 2 - 20 from the top.
        smallFont.drawText(graphics, options[0], screenWidth / 2, top + screenHeight / 2 - 20, 17);
        graphics.setColor(16776960);
        char[] chars = options[cursor].toCharArray();
        int halfWidth = smallFont.measureText(chars) / 2;
        smallFont.drawText(graphics, options[cursor], screenWidth / 2, top + screenHeight / 2 - 20 + 20, 17);
        // The clip limits drawing to one 9 by 9 frame of the interface image to the left of the
        // value.
        graphics.setClip(screenWidth / 2 - halfWidth - 17, top + screenHeight / 2 - 20 + 22, 9, 9);
        // The left arrow is hidden on the first value (cursor 1) because the cursor cannot go
        // lower.
        if (cursor != 1) {
            graphics.drawImage(interfaceImage, screenWidth / 2 - halfWidth - 17, top + screenHeight / 2 - 20 + 22, 0);
        }
        // The same clip is set to the right of the value, 5 pixels past its edge.
        graphics.setClip(screenWidth / 2 + halfWidth + 5, top + screenHeight / 2 - 20 + 22, 9, 9);
        // The right arrow is hidden on the last value, matching moveSubCursor's upper limit.
        if (cursor < options.length - 1) {
            // Shifting the image left by a quarter of its width puts a different 9-pixel part of
            // the sheet inside the clip.
            graphics.drawImage(interfaceImage, screenWidth / 2 + halfWidth + 5 - interfaceImage.getWidth() / 4,
                    top + screenHeight / 2 - 20 + 22, 0);
        }
    }

    /**
     * Moves the shared cursor within 1 to options.length - 1 without wrapping; index 0 is the
     * title and can never be chosen.
     */
    private static void moveSubCursor(String[] options) {
        int length = options.length;
        if (cursor <= 1) {
            cursor = 1;
        }
        if (InputKeys.isPressed(8) && cursor < length - 1) {
            cursor++;
        }
        if (InputKeys.isPressed(4) && cursor > 1) {
            cursor--;
        }
    }

    /**
     * Moves the shared cursor up or down with wrap-around over the non-null entries. For example,
     * with 3 entries, cursor 2 and a down move, cursor becomes 0. Keys are cleared when the cursor
     * moves, so a select key pressed in the same frame is ignored.
     */
    private static void handleMenuInput(String[] items) {
        int length = items.length;
        int count = 0;
        for (int i = 0; i < length && items[i] != null; i++) {
            count++;
        }
        if (InputKeys.isPressed(2) || CheckersCanvas.downTapped) {
            InputKeys.clearKeys();
            CheckersCanvas.downTapped = false;
            cursor++;
            if (cursor == count) {
                cursor = 0;
            }
        }
        if (InputKeys.isPressed(1) || CheckersCanvas.upTapped) {
            InputKeys.clearKeys();
            CheckersCanvas.upTapped = false;
            cursor--;
            if (cursor < 0) {
                cursor = count - 1;
            }
        }
    }

    /**
     * Draws count % perLine underscore marks along a row. With lineHeight 12, 240 / 12 = 20 marks
     * fit, so frameCount 45 shows 5 marks and the row restarts every 20 frames.
     */
    public static void drawProgressMarks(Graphics graphics, int count) {
        int charWidth = smallFont.lineHeight;
        int perLine = screenWidth / charWidth;
        graphics.setColor(16776960);
        for (int i = 0; i < count % perLine; i++) {
            smallFont.drawText(graphics, "_", 3 + i * charWidth, screenHeight - 60, 0);
        }
    }

    /**
     * Loads the splash, the interface and hexagon images, the hexagon sprite, the title image and
     * the large font, then copies labels into OnlineTexts and OnlineScreen. The labels must
     * already be loaded (loading step 1). An IOException stops the remaining image and font loads,
     * which stay unset, but the label copying still runs.
     */
    public static void loadResources() {
        try {
            splashImage = Image.createImage("/splash0.png");
            CheckersCanvas.loadImages();
            hexagonImage = Image.createImage("/hexagon.png");
            interfaceImage = Image.createImage("/Interface.png");
            hexSprite = new HexSprites("/hexagon.dat", hexagonImage);
            titleImage = Image.createImage("/tilte.png");
            largeFont = new BitmapFont(new DataInputStream("".getClass().getResourceAsStream("/bigfont2.ssf")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        hasExtraOptions = false;
        try {
            System.getProperty("javax.microedition.io.file.FileConnection");
        } catch (Exception e) {}
        OnlineTexts.infoText = CheckersCanvas.labels[LABEL_ONLINE_INFO];
        OnlineTexts.enterNameText = CheckersCanvas.labels[LABEL_ENTER_NAME];
        OnlineTexts.titleText = CheckersCanvas.labels[LABEL_ONLINE_TITLE];
        OnlineTexts.nameColumn = CheckersCanvas.labels[LABEL_NAME];
        OnlineTexts.scoreColumn = CheckersCanvas.labels[LABEL_SCORE];
        OnlineTexts.stepsColumn = CheckersCanvas.labels[LABEL_STEPS];
        OnlineScreen.viewTitles = new String[]{CheckersCanvas.labels[LABEL_ONLINE_SCORES]};
        OnlineScreen.uploadTitles = new String[]{CheckersCanvas.labels[LABEL_UPLOAD_SCORE]};
    }

    /**
     * Draws the background at (bgX, 0), or nothing while it is not loaded.
     */
    public static void drawBackgroundImage(Graphics graphics) {
        if (groundImages[0] != null) {
            graphics.drawImage(groundImages[0], bgX, 0, 0);
        }
    }

    /**
     * Always true, so ready is true for every menu once paint has run in a state that sets it.
     */
    private static boolean isReady() {
        return true;
    }

    /**
     * True when the two values differ by at most 1, in either direction; for example (5, 6) gives
     * true and (5, 7) gives false.
     */
    private static boolean isClose(int value, int target) {
        if (target > value) {
            if (target - value <= 1) {
                return true;
            }
            return false;
        }
        if (value - target <= 1) {
            return true;
        }
        return false;
    }

    // moves values[0] halfway towards values[1]; true once it has arrived
    private boolean approach(int[] values) {
        // Because integer division truncates, a gap of 1 never closes by itself, which is why
        // isClose snaps the value. For example, from 24 toward 122 the value runs 73, 97, 109,
        // 115, 118, 120, 121, then snaps to 122.
        values[0] += (values[1] - values[0]) / 2;
        if (isClose(values[0], values[1])) {
            values[0] = values[1];
            return true;
        }
        return false;
    }

    /**
     * Draws the decoration panel centred horizontally at two thirds of the screen height (anchor 3
     * is HCENTER | VCENTER).
     */
    private static void drawLowerDecor(Graphics graphics) {
        if (MenuScreen.groundImages[1] != null) {
            graphics.drawImage(MenuScreen.groundImages[1], MenuScreen.screenWidth / 2, MenuScreen.screenHeight * 2 / 3, 3);
        }
    }

    /**
     * Draws the same panel centred on the screen, for the prompt states.
     */
    private static void drawCenterDecor(Graphics graphics) {
        if (groundImages[1] != null) {
            graphics.drawImage(groundImages[1], screenWidth / 2, screenHeight / 2 + 0, 3);
        }
    }

    /**
     * The first frame only loads the logo and draws nothing. Frames 2 to 31 draw it centred on a
     * solid fill. After frame 31 the counter is reset to 0, which paintLoading needs for its first
     * step.
     */
    private void paintLogo(Graphics graphics) {
        stepCounter++;
        if (stepCounter == 1) {
            try {
                logoImage = Image.createImage("/logo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            graphics.setColor(7342641);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(logoImage, screenWidth / 2, screenHeight / 2, 3);
        }
        if (stepCounter > 30) {
            stepCounter = 0;
            state = 12;
        }
    }

    /**
     * The press-key text shows whenever stepCounter % 10 < 7, so it blinks visible for 7 frames
     * out of every 10.
     */
    private void paintSplash(Graphics graphics) {
        if (splashImage != null) {
            graphics.drawImage(splashImage, screenWidth / 2, screenHeight / 2, 3);
            stepCounter++;
            graphics.setColor(16777215);
            int lineHeight = smallFont.lineHeight;
            if (stepCounter % 10 < 7) {
                smallFont.drawTextBox(graphics, CheckersCanvas.labels[LABEL_PRESS_KEY], 5, screenHeight - 40,
                        screenWidth - 10, 4 * (lineHeight + 3) + 20, 17);
            }
        }
    }

    // loads one resource group per frame and then shows the progress bar
    private void paintLoading(Graphics graphics) {
        // Steps 0 to 3 each load one thing: the small font, the labels, the ground images, then
        // the background loader. The order matters, because the labels need nothing earlier but
        // the progress bar at step 4 needs the font, the labels and groundImages[2].
        if (stepCounter == 0) {
            logoImage = null;
            loadDone = false;
            smallFont = new BitmapFont(new DataInputStream("".getClass().getResourceAsStream("/bigfont.ssf")));
        } else if (stepCounter == 1) {
            CheckersCanvas.labels = textLoader.load("/txt.lang");
        } else if (stepCounter == 2) {
            loadGroundImages();
        } else if (stepCounter == 3) {
            loader = new SubLoader();
            loader.start();
        } else {
            drawProgressBar(graphics, stepCounter);
        }
        if (loadDone) {
            // Once loading is done the bar halves its remaining distance to 101 each frame; for
            // example 40, 70, 85, 93, 97, 99, 100, where (101 - 100) / 2 is 0 and the bar stays at
            // 100.
            stepCounter += (101 - stepCounter) / 2;
        } else {
            stepCounter++;
        }
        // Before loading is done the counter keeps adding 1 and is held at 100, so the bar can sit
        // full until the loader finishes.
        if (stepCounter > 100) {
            stepCounter = 100;
        }
        // Both conditions are needed: a full bar alone does not end loading.
        if (stepCounter == 100 && loadDone) {
            stepCounter = 0;
            loader = null;
            state = 18;
        }
    }

    /**
     * Draws the background (or black) and the bar centred on the screen, with a filled width of
     * percent * width / 100; for example 50 percent of a 200-pixel bar fills 100 pixels. It needs
     * groundImages[2] to be loaded.
     */
    public static void drawProgressBar(Graphics graphics, int percent) {
        if (groundImages[0] != null) {
            graphics.drawImage(groundImages[0], 0, 0, 0);
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
        // The bar image has two strips stacked, so each strip is half its height.
        int width = groundImages[2].getWidth();
        int height = groundImages[2].getHeight() / 2;
        int x = (screenWidth - width) / 2;
        int y = (screenHeight - height) / 2;
        // the image holds the empty bar above the filled one
        graphics.setClip(x, y, width, height);
        graphics.drawImage(groundImages[2], x, y, 0);
        // The extra factors of 10000 cancel out, giving percent * width / 100. The clip is left at
        // the filled part.
        graphics.setClip(x, y, percent * 10000 / 100 * width / 10000, height);
        graphics.drawImage(groundImages[2], x, y - height, 0);
        smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_LOADING] + "#. . .", screenWidth / 2,
                y - smallFont.lineHeight - smallFont.spacing, 17);
    }

    /**
     * Shows the sound question on black, with ON and OFF as the soft keys; update state 18 maps
     * the select keys to on and key 131072 to keeping the current setting.
     */
    private static void paintSoundPrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int lineHeight = smallFont.lineHeight;
        smallFont.drawTextBox(graphics, CheckersCanvas.labels[LABEL_ENABLE_SOUND], 5, screenHeight / 2, screenWidth - 10,
                2 * (lineHeight + 3), 17);
        drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_ON], CheckersCanvas.labels[LABEL_OFF]);
    }

    /**
     * Acts on a main-menu selection. Holding the midlet's cheat key sets cheatEnabled. A select
     * key, selectPressed or leftSoftPressed then opens the play menu, help, about, the score menu,
     * the store link or the exit prompt, or toggles sound in place.
     */
    private void handleMainMenu() {
        if (InputKeys.isHeld(midlet.cheatKey)) {
            midlet.cheatEnabled = true;
        }
        // All input flags are cleared before the entry is compared, so the same press does not
        // reach the state that opens next.
        if (InputKeys.isPressed(1048576) || InputKeys.isPressed(65536) || CheckersCanvas.selectPressed
                || CheckersCanvas.leftSoftPressed) {
            InputKeys.clearKeys();
            CheckersCanvas.selectPressed = false;
            CheckersCanvas.leftSoftPressed = false;
            // The play menu has a Bluetooth entry only when hasExtraOptions is set.
            if (mainMenu[cursor].equals(CheckersCanvas.labels[LABEL_PLAY])) {
                resetMenuState();
                setMode(6);
                if (hasExtraOptions) {
                    playMenu = new String[]{
                        CheckersCanvas.labels[LABEL_LOCAL_GAME],
                        CheckersCanvas.labels[LABEL_QUEST],
                        CheckersCanvas.labels[LABEL_BLUETOOTH]
                    };
                    return;
                }
                playMenu = new String[]{CheckersCanvas.labels[LABEL_LOCAL_GAME], CheckersCanvas.labels[LABEL_QUEST]};
                return;
            }
            // Help sets state directly and builds its lines: the first two are prefixed with the
            // local and quest mode names, and layoutScrollText gives them their start rows.
            if (mainMenu[cursor].equals(CheckersCanvas.labels[LABEL_HELP])) {
                state = 2;
                stepCounter = 0;
                pendingMode = 1;
                int length = HELP_TEXT.length;
                String[] lines = new String[length];
                for (int i = 0; i < length; i++) {
                    if (i == 0) {
                        lines[i] = CheckersCanvas.labels[LABEL_LOCAL_GAME] + ": " + CheckersCanvas.labels[HELP_TEXT[i]];
                    } else if (i == 1) {
                        lines[i] = CheckersCanvas.labels[LABEL_QUEST] + ": " + CheckersCanvas.labels[HELP_TEXT[i]];
                    } else {
                        lines[i] = CheckersCanvas.labels[HELP_TEXT[i]];
                    }
                }
                textHeight = layoutScrollText(lines, screenWidth - 20);
                return;
            }
            // About builds its lines the same way, without prefixes.
            if (mainMenu[cursor].equals(CheckersCanvas.labels[LABEL_ABOUT])) {
                state = 4;
                stepCounter = 0;
                pendingMode = 1;
                int length = ABOUT_TEXT.length;
                String[] lines = new String[length];
                for (int i = 0; i < length; i++) {
                    lines[i] = CheckersCanvas.labels[ABOUT_TEXT[i]];
                }
                textHeight = layoutScrollText(lines, screenWidth - 20);
                return;
            }
            // The sound entry is recognised by its ON or OFF suffix and relabelled in place, so
            // the cursor stays on it.
            if (mainMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_ON])
                    || mainMenu[cursor].endsWith(CheckersCanvas.labels[LABEL_OFF])) {
                CheckersCanvas.musicEnabled = !CheckersCanvas.musicEnabled;
                if (CheckersCanvas.musicEnabled) {
                    mainMenu[cursor] = CheckersCanvas.labels[LABEL_SOUND] + ": " + CheckersCanvas.labels[LABEL_ON];
                    CheckersCanvas.playMusic("Title");
                    return;
                }
                mainMenu[cursor] = CheckersCanvas.labels[LABEL_SOUND] + ": " + CheckersCanvas.labels[LABEL_OFF];
                CheckersCanvas.stopMusic("Title");
                return;
            }
            // Either the local-scores label or the literal "CLASSIFICA" opens the score menu, with
            // rankIndex -1 so the table is browsed and not edited.
            if (mainMenu[cursor].equals(CheckersCanvas.labels[LABEL_LOCAL_SCORES]) || mainMenu[cursor].equals("CLASSIFICA")) {
                resetMenuState();
                setMode(29);
                rankIndex = -1;
                return;
            }
            if (mainMenu[cursor].equals(CheckersCanvas.labels[LABEL_MORE_GAMES])) {
                InputKeys.clearKeys();
                openUpgradeUrl();
                return;
            }
            // Exit sets state 25 directly, so setMode's input clearing is skipped here; the flags
            // were already cleared above.
            if (mainMenu[cursor].equals(CheckersCanvas.labels[LABEL_EXIT])) {
                state = 25;
                stepCounter = 0;
                pendingMode = 4;
            }
        }
    }

    /**
     * Draws each help line at rowY[i] + i * 20 and moves it up by scrollSpeed. A line whose rowY
     * drops below -430 moves down by 150 + textHeight, so the text loops. The font's viewport is
     * turned on for the text area and turned off again afterwards.
     */
    private void paintHelp(Graphics graphics) {
        drawTwoButtons(graphics, null, CheckersCanvas.labels[LABEL_BACK]);
        int length = HELP_TEXT.length;
        smallFont.setViewport(true, 0, 0, screenWidth, screenHeight - smallFont.lineHeight - 2 * smallFont.spacing);
        for (int i = 0; i < length; i++) {
            String line;
            if (i == 0) {
                line = CheckersCanvas.labels[LABEL_LOCAL_GAME] + ": " + CheckersCanvas.labels[HELP_TEXT[i]];
            } else if (i == 1) {
                line = CheckersCanvas.labels[LABEL_QUEST] + ": " + CheckersCanvas.labels[HELP_TEXT[i]];
            } else {
                line = CheckersCanvas.labels[HELP_TEXT[i]];
            }
            smallFont.drawTextBox(graphics, line, 0, rowY[i] + i * 20, screenWidth - 8, textHeight, 17);
            rowY[i] -= scrollSpeed;
            if (rowY[i] < -430) {
                rowY[i] += 150 + textHeight;
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        smallFont.setViewport(false, 0, 0, screenWidth, screenHeight - 2 * smallFont.lineHeight - 2 * smallFont.spacing);
    }

    /**
     * Scrolls the about lines. The "VERSION" line gets the MIDlet-Version property appended, only
     * lines between -lineHeight and the screen height are drawn, and a line below -30 jumps down
     * by 60 + textHeight.
     */
    private void paintAbout(Graphics graphics) {
        int length = ABOUT_TEXT.length;
        smallFont.setViewport(true, 0, 0, screenWidth, screenHeight - smallFont.lineHeight - 2 * smallFont.spacing);
        for (int i = 0; i < length; i++) {
            String line;
            if ((line = CheckersCanvas.labels[ABOUT_TEXT[i]]).equals("VERSION")) {
                line = line + " " + midlet.app.getAppProperty("MIDlet-Version");
            }
            System.out.println("STR  === " + line);
            if (rowY[i] > -smallFont.lineHeight && rowY[i] < screenHeight) {
                smallFont.drawTextBox(graphics, line, 10, rowY[i], screenWidth - 20, textHeight, 17);
            }
            rowY[i] -= scrollSpeed;
            if (rowY[i] < -30) {
                rowY[i] += 60 + textHeight;
            }
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        smallFont.setViewport(false, 0, 0, screenWidth, screenHeight - 2 * smallFont.lineHeight - 2 * smallFont.spacing);
        drawTwoButtons(graphics, null, CheckersCanvas.labels[LABEL_BACK]);
    }

    /**
     * Holding key 2 scrolls at 10 pixels per frame; otherwise at 1.
     */
    private void setScrollSpeed() {
        scrollSpeed = 1;
        if (InputKeys.isHeld(2)) {
            scrollSpeed = 10;
        }
    }

    // sets the start rows of the scrolling text and returns its total height
    private int layoutScrollText(String[] lines, int width) {
        // The first line starts at 4/5 of the screen height (208 for 260), and each later line
        // starts one block below the previous one. For example, with rowHeight 14 and a first line
        // that wraps to 3 lines, rowY[1] = 208 + 42 = 250. It returns the sum of all block
        // heights.
        int length = lines.length;
        rowY = new int[length];
        rowHeight = smallFont.lineHeight + smallFont.spacing;
        int total = 0;
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                rowY[i] = screenHeight * 4 / 5;
            } else {
                rowY[i] = rowY[i - 1] + blockHeight;
            }
            short[][] wrapped = smallFont.splitLines(lines[i], width);
            int lineCount = wrapped.length;
            blockHeight = rowHeight * lineCount;
            total += blockHeight;
        }
        return total;
    }

    /**
     * Slides the seven hexagons toward their places, then draws the six slot rows, picks the soft
     * keys from isSetupValid, and draws arrows beside the highlighted slot's label.
     */
    private void paintPlayerSetup(Graphics graphics) {
        for (int i = 0; i < 7; i++) {
            hexSprite.setAnimation(i, -1);
            // The non-short-circuit & makes both approach calls run every frame, so x and y move
            // together.
            if (approach(hexX[i]) & approach(hexY[i])) {
                if (i == cursor + 1) {
                    // random.nextInt() % 2 is -1, 0 or 1, giving a small shake. Only hexagons 1 to
                    // 6 can be selected, because i is compared with cursor + 1.
                    int shakeX = random.nextInt() % 2;
                    int shakeY = random.nextInt() % 2;
                    hexSprite.draw(graphics, hexX[i][2] + shakeX, hexY[i][2] + shakeY + 0);
                } else {
                    hexSprite.draw(graphics, hexX[i][0], hexY[i][0] + 0);
                }
            } else {
                hexSprite.draw(graphics, hexX[i][0], hexY[i][0] + 0);
            }
        }
        if (blinkFrame < 7) {
            blinkFrame++;
        }
        if (midlet.frameCount % 50 == 0) {
            blinkFrame = 1;
        }
        // The panel sits 30 pixels below the top plus the height of the hexagon image.
        graphics.drawImage(groundImages[1], 0, 30 + hexagonImage.getHeight(), 0);
        int lineStep = smallFont.spacing + smallFont.lineHeight;
        int halfWidth = 0;
        if (!isSetupValid()) {
            drawTwoButtons(graphics, null, CheckersCanvas.labels[LABEL_BACK]);
        } else {
            drawTwoButtons(graphics, CheckersCanvas.labels[LABEL_SELECT], CheckersCanvas.labels[LABEL_BACK]);
        }
        // Slot rows are 1-based on screen, while slotKinds and the cursor are 0-based, hence slot
        // - 1.
        for (int slot = 1; slot < 7; slot++) {
            BitmapFont font = smallFont;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            // Slot 1 gets a leading space in its number label.
            if (slot == 1) {
                font.drawText(graphics, " " + slot + ":", 60, 35 + hexagonImage.getHeight() + slot * lineStep + 0, 36);
            } else {
                font.drawText(graphics, slot + ":", 60, 35 + hexagonImage.getHeight() + slot * lineStep + 0, 36);
            }
            // Human slots (kind 0) show the player label followed by the slot number.
            if (slotKinds[slot - 1] == 0) {
                font.drawText(graphics, subMenu[slotKinds[slot - 1]] + " " + slot, 50 + screenWidth / 2 + 0,
                        35 + hexagonImage.getHeight() + slot * lineStep - 0 + 0, 33);
            } else {
                font.drawText(graphics, subMenu[slotKinds[slot - 1]], 50 + screenWidth / 2 + 0,
                        35 + hexagonImage.getHeight() + slot * lineStep - 0 + 0, 33);
            }
            char[] chars = subMenu[slotKinds[slot - 1]].toCharArray();
            // The half width of the highlighted label decides how far apart the arrows are drawn.
            if (slot - 1 == cursor) {
                halfWidth = font.measureText(chars) / 2 + 4;
            }
        }
        int arrowOffset = interfaceImage.getHeight() - 0;
        int extraOffset = 0;
        int shift;
        // The CPU label brings both arrows 5 pixels closer to the label.
        if (subMenu[slotKinds[cursor]].equals(CheckersCanvas.labels[LABEL_CPU])) {
            shift = 5;
        } else {
            shift = 0;
        }
        // The left arrow is drawn through a 9 by 9 clip on the cursor's row.
        graphics.setClip(screenWidth / 2 - halfWidth - 2 * smallFont.lineHeight + 50 + shift - 1 + 0 + 0 + 0,
                hexagonImage.getHeight() + cursor * lineStep + 30 + arrowOffset + 0, 9, 9);
        graphics.drawImage(interfaceImage, screenWidth / 2 - halfWidth - 2 * smallFont.lineHeight + 50 + shift - 1 + 0 + 0 + 0,
                hexagonImage.getHeight() + cursor * lineStep + 30 + arrowOffset + 0, 0);
        graphics.setClip(screenWidth / 2 + halfWidth + smallFont.lineHeight + 50 - shift + 0 + 0 + 0,
                hexagonImage.getHeight() + cursor * lineStep + 30 + arrowOffset + 0, 9, 9);
        graphics.drawImage(interfaceImage,
                screenWidth / 2 + halfWidth + smallFont.lineHeight + 50 - shift - interfaceImage.getWidth() / 4 + 0 + 0 + 0,
                hexagonImage.getHeight() + cursor * lineStep + 30 + arrowOffset + 0, 0);
    }

    // at least one human player and at most four empty slots
    private static boolean isSetupValid() {
        // With the default slots {0, 2, 2, 1, 2, 2} there is 1 human and there are 4 empty slots,
        // so the setup is valid; a single human with 5 empty slots is not.
        int emptyCount = 0;
        int humanCount = 0;
        for (int i = 0; i < slotKinds.length; i++) {
            if (slotKinds[i] == 2) {
                emptyCount++;
            } else if (slotKinds[i] == 0) {
                humanCount++;
            }
        }
        if (humanCount < 1) {
            return false;
        }
        if (emptyCount > 4) {
            return false;
        }
        return true;
    }

    /**
     * Key 1 is ignored. The back key returns to the level selector and restores the default slots.
     * A select key opens the confirm screen only when isSetupValid passes.
     */
    private void handleSetupInput() {
        if (InputKeys.isPressed(1)) {
            return;
        }
        if (!InputKeys.isPressed(65536) && !InputKeys.isPressed(1048576)) {
            if (InputKeys.isPressed(131072)) {
                cursor = 0;
                setMode(14);
                slotKinds = new int[]{0, 2, 2, 1, 2, 2};
            }
        } else if (isSetupValid()) {
            cursor = 0;
            state = 15;
            confirmMenu = new String[]{CheckersCanvas.labels[LABEL_RULES], CheckersCanvas.labels[LABEL_CONTROLS]};
            pendingMode = 4;
            return;
        }
    }

    /**
     * Lists every player whose status is 0 with their steps and the score 1000 - steps * 5; for
     * example 42 steps give 790. The title is drawn only when it fits within screenWidth - 10.
     */
    private void paintResults(Graphics graphics) {
        animTick++;
        int length = midlet.game.playerSteps.length;
        int row = 0;
        int lineStep = smallFont.lineHeight + smallFont.spacing;
        // animTick runs 0 to 21, so the headers rotate every 7 frames and none shows at 21.
        if (animTick > 21) {
            animTick = 0;
        }
        // the column headers are shown one after another
        if (animTick < 7) {
            // 0 to 6 shows the player header, 7 to 13 the steps header, 14 to 20 the score header.
            smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_PLAYER], 2, screenHeight / 4 + 0, 20);
        }
        if (animTick >= 14 && animTick < 21) {
            smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_SCORE] + " ", screenWidth - 3, screenHeight / 4 + 0, 24);
        }
        if (animTick >= 7 && animTick < 14) {
            smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_STEPS] + " ", screenWidth / 2 + 0, screenHeight / 4, 17);
        }
        // Only players with status 0 get a row, and each row advances two line steps.
        for (int i = 0; i < length; i++) {
            if (midlet.game.playerStatus[i] == 0) {
                int titleWidth;
                if ((titleWidth = smallFont.measureText(CheckersCanvas.labels[LABEL_RESULTS].toCharArray())) < screenWidth - 10) {
                    smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_RESULTS], screenWidth / 2, 14, 17);
                }
                smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_PLAYER] + " " + (i + 1), 2,
                        screenHeight / 3 + row * lineStep * 2 + 0, 20);
                int steps = midlet.game.playerSteps[i];
                smallFont.drawText(graphics, steps + " ", screenWidth / 2 + 0, screenHeight / 3 + row * lineStep * 2, 17);
                smallFont.drawText(graphics, (1000 - steps * 5) + " ", screenWidth,
                        screenHeight / 3 + row * lineStep * 2 + 0, 24);
                row++;
            }
        }
    }

    /**
     * Stores the level as the first of two ints under the "questMode2" key.
     */
    public static void saveQuestProgress(int level) {
        int[] data = {level, 0};
        Storage storage = Storage.getInstance();
        storage.saveInts("questMode2", data);
    }

    /**
     * Returns the stored level, or -1 when nothing has been saved.
     */
    public static int loadQuestProgress() {
        Storage storage = Storage.getInstance();
        int[] data = storage.loadInts("questMode2");
        if (data != null) {
            return data[0];
        }
        return -1;
    }

    /**
     * Saves the scores array and each name under "score_Str2" followed by its index, so loadScores
     * can read the entries back one by one.
     */
    private void saveScores() {
        Storage storage = Storage.getInstance();
        storage.saveInts("score_Data2", scores);
        for (int i = 0; i < scoreNames.length; i++) {
            storage.saveString("score_Str2" + i, scoreNames[i]);
        }
    }

    /**
     * Copies the first scores.length saved values over the table, so the saved array must be at
     * least that long. Names are loaded one by one, and a missing name keeps its current value.
     */
    private void loadScores() {
        int length = scores.length;
        Storage storage = Storage.getInstance();
        int[] saved = storage.loadInts("score_Data2");
        if (saved != null) {
            for (int i = 0; i < length; i++) {
                scores[i] = saved[i];
            }
        }
        for (int i = 0; i < length; i++) {
            String name = storage.loadString("score_Str2" + i);
            if (name != null) {
                scoreNames[i] = name;
            }
        }
    }

    /**
     * Five empty slots with 9999 steps and a "___" name. The rank arrays are recreated as zeros,
     * which is what nextBestRank needs to treat every slot as free.
     */
    private void resetScores() {
        scores = new int[]{9999, 9999, 9999, 9999, 9999};
        scoreNames = new String[]{"___", "___", "___", "___", "___"};
        int length = scores.length;
        rankOrder = new int[length];
        rankUsed = new int[length];
    }

    /**
     * A selection sort that fills rankOrder best first. For example, scores {50, 30, 9999, 30,
     * 9999} give {1, 3, 0, 2, 4}, with ties keeping the lower index first.
     */
    private void sortRanks() {
        int length = rankOrder.length;
        for (int i = 0; i < length; i++) {
            rankOrder[i] = nextBestRank();
        }
    }

    // index of the lowest score not yet ranked
    private int nextBestRank() {
        // Starts from the first unused slot and keeps any later unused slot with a strictly lower
        // score. If every slot is already used, it returns 0 again.
        int best = 0;
        int bestScore = 0;
        for (int i = 0; i < scores.length; i++) {
            if (rankUsed[i] == 0) {
                best = i;
                bestScore = scores[i];
                break;
            }
        }
        for (int i = best + 1; i < scores.length; i++) {
            if (rankUsed[i] == 0 && scores[i] < bestScore) {
                best = i;
                bestScore = scores[i];
            }
        }
        rankUsed[best] = 1;
        return best;
    }

    /**
     * Key 1 steps the current character back and key 2 forward, each wrapping over the 37
     * characters; keys 4 and 8 move between the three positions. Key 65536 stores the name at
     * rankIndex, shows the table and saves it.
     */
    private void handleNameEntry() {
        if (InputKeys.isPressed(1)) {
            // A fresh position (-1) or position 0 wraps to 36, so the first press of key 1 gives
            // '9'.
            if (nameCharIndex[nameCursor] != 0 && nameCharIndex[nameCursor] != -1) {
                nameCharIndex[nameCursor]--;
            } else {
                nameCharIndex[nameCursor] = 36;
            }
            nameBuffer[nameCursor] = nameAlphabet[nameCharIndex[nameCursor]].charAt(0);
            return;
        }
        if (InputKeys.isPressed(2)) {
            // A fresh position or the last index wraps to 0, so the first press of key 2 gives
            // 'A'.
            if (nameCharIndex[nameCursor] != 36 && nameCharIndex[nameCursor] != -1) {
                nameCharIndex[nameCursor]++;
            } else {
                nameCharIndex[nameCursor] = 0;
            }
            nameBuffer[nameCursor] = nameAlphabet[nameCharIndex[nameCursor]].charAt(0);
            return;
        }
        if (InputKeys.isPressed(4)) {
            if (nameCursor == 0) {
                nameCursor = 2;
                return;
            }
            nameCursor--;
            return;
        }
        if (InputKeys.isPressed(8)) {
            if (nameCursor == 2) {
                nameCursor = 0;
                return;
            }
            nameCursor++;
            return;
        }
        // Only key 65536 confirms here; key 1048576 does nothing on this screen.
        if (InputKeys.isPressed(65536)) {
            playerName = String.valueOf(nameBuffer);
            insertName(rankIndex, playerName);
            setMode(23);
            saveScores();
        }
    }

    /**
     * Draws the prompt and the three characters 20 pixels apart, with a dash under the one being
     * edited.
     */
    private void paintNameEntry(Graphics graphics) {
        smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_ENTER_NAME], screenWidth / 2, screenHeight / 3 + 0, 17);
        smallFont.drawText(graphics, new String("" + nameBuffer[0]), screenWidth / 2 - 20,
                screenHeight / 3 + 3 * smallFont.lineHeight + 0, 17);
        smallFont.drawText(graphics, new String("" + nameBuffer[1]), screenWidth / 2,
                screenHeight / 3 + 3 * smallFont.lineHeight + 0, 17);
        smallFont.drawText(graphics, new String("" + nameBuffer[2]), screenWidth / 2 + 20,
                screenHeight / 3 + 3 * smallFont.lineHeight + 0, 17);
        // The marker's offset is (nameCursor - 1) * 20, so position 0 is drawn at -20, matching
        // the first character.
        smallFont.drawText(graphics, new String("-"), screenWidth / 2 + (nameCursor - 1) * 20,
                screenHeight / 3 + 3 * smallFont.lineHeight + 10 + 0, 17);
    }

    // fewest steps among the players that finished
    private int bestSteps() {
        // Finds the first player with status 0 and then any later one with fewer steps. For
        // example, steps {30, 25, 40} with statuses {0, 1, 0} give 30. If no player finished, it
        // returns 0.
        int best = 0;
        int first = 0;
        int length = midlet.game.playerSteps.length;
        for (int i = 0; i < length; i++) {
            if (midlet.game.playerStatus[i] == 0) {
                best = midlet.game.playerSteps[i];
                first = i;
                break;
            }
        }
        for (int i = first + 1; i < length; i++) {
            if (midlet.game.playerStatus[i] == 0 && midlet.game.playerSteps[i] < best) {
                best = midlet.game.playerSteps[i];
            }
        }
        return best;
    }

    // puts the steps into the ranked table and returns the rank, or -1
    private int insertScore(int steps) {
        // Walks the ranks best first and stops at the first rank whose score is greater than the
        // new one. It then pushes each score down one rank, and the last one drops out. For
        // example, ranked scores 20, 30, 9999, 9999, 9999 with 30 new steps return 2, because
        // equal scores are not displaced. A value of 9999 or more never enters.
        int length = scores.length;
        for (int i = 0; i < length; i++) {
            System.out.println("num=" + scores[rankOrder[i]]);
            // Strictly greater, so a new score that ties an existing one goes below it.
            if (scores[rankOrder[i]] > steps) {
                int carry = steps;
                // carry holds the score pushed down from the rank above, which moves each entry
                // down one rank through rankOrder.
                for (int j = i; j < length; j++) {
                    int previous = scores[rankOrder[j]];
                    scores[rankOrder[j]] = carry;
                    carry = previous;
                }
                return i;
            }
        }
        return -1;
    }

    private void insertName(int index, String name) {
        int length = scoreNames.length;
        // Moves names down by array position from index, placing the new name at index and
        // dropping the last one.
        for (int i = index; i < length; i++) {
            String previous = scoreNames[i];
            scoreNames[i] = name;
            name = previous;
        }
    }

    /**
     * Draws the title, the rotating column headers and five ranked rows in rankOrder. Each row
     * shows the name, the steps, and the score 1000 - steps * 5.
     */
    private void paintHighScores(Graphics graphics) {
        animTick++;
        smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_HIGH_SCORES], screenWidth / 2, screenHeight / 10, 17);
        if (animTick > 21) {
            animTick = 0;
        }
        int lineStep = smallFont.lineHeight + smallFont.spacing;
        if (animTick < 7) {
            smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_NAME], smallFont.lineHeight * 2, screenHeight / 4, 20);
        }
        if (animTick >= 14 && animTick < 21) {
            smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_SCORE], screenWidth - 2, screenHeight / 4, 24);
        }
        if (animTick >= 7 && animTick < 14) {
            smallFont.drawText(graphics, CheckersCanvas.labels[LABEL_STEPS], screenWidth / 2, screenHeight / 4, 17);
        }
        for (int i = 0; i < scores.length; i++) {
            smallFont.drawText(graphics, (i + 1) + "", 2, 20 + screenHeight / 4 + i * lineStep * 2 - 0, 20);
            String name = "";
            for (int c = 0; c < scoreNames[rankOrder[i]].length(); c++) {
                String letter;
                // Each '-' becomes a space, so the unused positions of a typed name are left
                // blank.
                if ((letter = scoreNames[rankOrder[i]].substring(c, c + 1)).equals("-")) {
                    name = name + " ";
                } else {
                    name = name + letter;
                }
            }
            // Only an empty name string falls back to "___"; a name of dashes shows as spaces.
            if (name.equals("")) {
                smallFont.drawText(graphics, "___", smallFont.lineHeight * 2, 20 + screenHeight / 4 + i * lineStep * 2 - 0, 20);
            } else {
                smallFont.drawText(graphics, name, smallFont.lineHeight * 2, 20 + screenHeight / 4 + i * lineStep * 2 - 0, 20);
            }
            // 9999 marks an empty slot, shown as underscores in both number columns.
            if (scores[rankOrder[i]] == 9999) {
                smallFont.drawText(graphics, "____", screenWidth / 2, 20 + screenHeight / 4 + i * lineStep * 2 - 0, 17);
                smallFont.drawText(graphics, "____", screenWidth - 2, 20 + screenHeight / 4 + i * lineStep * 2 - 0, 24);
            } else {
                smallFont.drawText(graphics, scores[rankOrder[i]] + "", screenWidth / 2,
                        20 + screenHeight / 4 + i * lineStep * 2 - 0, 17);
                smallFont.drawText(graphics, (1000 - scores[rankOrder[i]] * 5) + "", screenWidth - 2,
                        20 + screenHeight / 4 + i * lineStep * 2 - 0, 24);
            }
        }
    }

    /**
     * Wraps the text in a box starting at a third of the screen height plus 35, six lines high.
     */
    private static void drawMessage(Graphics graphics, String text) {
        int lineStep = smallFont.lineHeight + smallFont.spacing;
        int extraOffset = 0;
        int top = screenHeight / 3 + 35;
        smallFont.drawTextBox(graphics, text, 5, top, screenWidth - 10, 6 * lineStep, 17);
    }

    /**
     * Shows the level prompt and "current/count" with an arrow on each side. Both arrows are
     * always drawn, since paging wraps around.
     */
    private static void paintPageSelect(Graphics graphics) {
        int lineStep = smallFont.lineHeight + smallFont.spacing;
        smallFont.drawTextBox(graphics, CheckersCanvas.labels[LABEL_CHOOSE_LEVEL], 5, screenHeight / 3 + 25 + 0,
                screenWidth - 10, 80, 17);
        smallFont.drawText(graphics, currentPage + "/" + pageCount, screenWidth / 2,
                screenHeight / 3 + 25 + 0 + 2 * lineStep, 17);
        char[] chars = (currentPage + "/" + pageCount).toCharArray();
        int halfWidth = smallFont.measureText(chars) / 2;
        graphics.setClip(screenWidth / 2 - halfWidth - smallFont.lineHeight - 2, screenHeight / 3 + 25 + 2 * lineStep + 2, 9, 9);
        graphics.drawImage(interfaceImage, screenWidth / 2 - halfWidth - smallFont.lineHeight - 2,
                screenHeight / 3 + 25 + 2 * lineStep + 2, 0);
        graphics.setClip(screenWidth / 2 + halfWidth + 3, screenHeight / 3 + 25 + 2 * lineStep + 2, 9, 9);
        graphics.drawImage(interfaceImage, screenWidth / 2 + halfWidth + 3 - 9, screenHeight / 3 + 25 + 2 * lineStep + 2, 0);
    }

    /**
     * Changes state and prepares it. Every input flag is cleared first, so the key that caused the
     * change is not handled again by the new state.
     */
    public final void setMode(int newState) {
        InputKeys.clearKeys();
        CheckersCanvas.upTapped = false;
        CheckersCanvas.downTapped = false;
        CheckersCanvas.leftTapped = false;
        CheckersCanvas.rightTapped = false;
        CheckersCanvas.selectPressed = false;
        CheckersCanvas.extraTapped = false;
        CheckersCanvas.leftSoftPressed = false;
        CheckersCanvas.rightSoftPressed = false;
        CheckersCanvas.anyTapped = false;
        // The state is stored before the switch, so the cases below run with the new value.
        state = newState;
        switch (state) {
            // The main menu resets the game setup (slots, page, gameMode, versus), stores
            // pendingMode 3, refreshes the sound label, and restarts the title tune if music is on
            // and not already playing.
            case 0:
                Resources.release();
                CheckersCanvas.inMenuMode = false;
                versusMode = false;
                stepCounter = 0;
                currentPage = 1;
                CheckersCanvas.gameMode = 0;
                slotKinds = new int[]{0, 2, 2, 1, 2, 2};
                pendingMode = 3;
                // mainMenu is still null until the splash builds it, so the label refresh is
                // skipped before then.
                if (mainMenu != null) {
                    if (CheckersCanvas.musicEnabled) {
                        mainMenu[1] = CheckersCanvas.labels[LABEL_SOUND] + ": " + CheckersCanvas.labels[LABEL_ON];
                    } else {
                        mainMenu[1] = CheckersCanvas.labels[LABEL_SOUND] + ": " + CheckersCanvas.labels[LABEL_OFF];
                    }
                }
                // 400 is the started state of a media player
                if (CheckersCanvas.musicEnabled && CheckersCanvas.musicPlayer.getState() != 400) {
                    CheckersCanvas.playMusic("Title");
                }
                // The link flag is cleared on return to the main menu; the early return skips the
                // switch's final break.
                if (GameState.linkActive) {
                    GameState.linkActive = false;
                    clearPending();
                    return;
                }
                break;
            case 1:
                pendingMode = 3;
                return;
            case 6:
                pendingMode = 3;
                return;
            // Entering the link menu allows one more start thread and resets the midlet's link
            // step.
            case 7:
                {
                    firstRun = true;
                    pendingMode = 3;
                    midlet.linkStep = 0;
                    return;
                }
            // Cursor 1 puts the level selector on its first real value, not the title.
            case 14:
                pendingMode = 3;
                cursor = 1;
                return;
            case 15:
                pendingMode = 3;
                return;
            case 16:
                {
                    stepCounter = 0;
                    String[] soundOptions = {
                        CheckersCanvas.labels[LABEL_SOUND],
                        CheckersCanvas.labels[LABEL_ON],
                        CheckersCanvas.labels[LABEL_OFF]
                    };
                    return;
                }
            case 17:
                return;
            // The hexagon layout is rebuilt so that the hexagons slide in again.
            case 19:
                pendingMode = 3;
                initHexLayout();
                return;
            // The upload prompt also resets stepCounter and then shares pendingMode 4 with name
            // entry.
            case 24:
                stepCounter = 0;
                // falls through
            case 22:
                pendingMode = 4;
                break;
            case 25:
                return;
            // Both the quit and the restart prompts give playerSteps a new array of six zeros, one
            // per slot.
            case 26:
                pendingMode = 3;
                this.midlet.game.playerSteps = new int[6];
                return;
            // The restart prompt also drops an active link.
            case 27:
                pendingMode = 3;
                this.midlet.game.playerSteps = new int[6];
                if (GameState.linkActive) {
                    GameState.linkActive = false;
                    clearPending();
                    return;
                }
                break;
            case 28:
                pendingMode = 3;
                return;
            // The score menu's two entries are rebuilt each time it is entered.
            case 29:
                pendingMode = 3;
                scoreMenu = new String[]{
                    CheckersCanvas.labels[LABEL_LOCAL_SCORES],
                    CheckersCanvas.labels[LABEL_ONLINE_SCORES]
                };
                return;
            case 61:
                pendingMode = 3;
                return;
            default:
                break;
        }
    }

    /**
     * Reads the store link from the application property. On a missing property or an exception it
     * stays null.
     */
    private void loadUrl() {
        try {
            upgradeUrl = midlet.app.getAppProperty("URL_ECAP_GMG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(upgradeUrl);
    }

    /**
     * Asks the platform to open the link only when it is usable. A ConnectionNotFoundException is
     * printed and otherwise ignored.
     */
    private void openUrl() {
        if (upgradeUrl != null && !upgradeUrl.equals("0") && !upgradeUrl.equals("NULL") && !upgradeUrl.equals("")) {
            try {
                midlet.app.platformRequest(upgradeUrl);
                return;
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Skips the call when no link was read; openUrl also rejects "0", "NULL" and "".
     */
    private void openUpgradeUrl() {
        if (upgradeUrl != null) {
            openUrl();
        }
    }

    /**
     * Restores the cursor, the frame counter and pendingMode 1 before another menu opens.
     */
    private void resetMenuState() {
        pendingMode = 1;
        stepCounter = 0;
        cursor = 0;
    }

    /**
     * Loads ground0.png to ground2.png in order. An IOException stops the loop, and the images
     * after it stay null; the draw helpers skip missing images 0 and 1, but drawProgressBar needs
     * image 2.
     */
    private static void loadGroundImages() {
        try {
            for (int i = 0; i < groundImages.length; i++) {
                groundImages[i] = Image.createImage("/ground" + i + ".png");
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }
}
