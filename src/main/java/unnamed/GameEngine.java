/*
 * Drives the menu, loading, score and name-entry screens of a checkers game as a state machine
 * keyed by the static screenState. On each frame, update() reads key masks and CheckersCanvas
 * input flags for the current state and moves between states through setState, which clears
 * pending input and runs per-state setup. render() then draws the same state with shared helpers
 * such as drawList, drawBottomButtons and the background painters. Much of the state is static and
 * shared across screens, notably selectedIndex for every cursor and scrollTick and frameCount for
 * blinking and scrolling. High scores are kept as step counts, where lower is better, persisted
 * through ScoreStore and shown as 1000 minus five per step.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Labels come from CheckersCanvas.texts, indexed by the inherited codeN constants. A menu entry is
 * recognised by comparing its label with one of those texts, so two entries with equal text could
 * not be told apart.
 */
public final class GameEngine extends IntCodes
{
	/**
	 * The current screen, which both update and render switch on. A few places assign it directly,
	 * and that skips the input clearing and per-state setup that setState performs.
	 */
	public static int screenState;
	/**
	 * Set to 1, 3 or 4 on transitions; this class only writes it.
	 */
	public int menuMode = 1;
	/**
	 * Refreshed from checkReady by render in most menu states and tested by the confirm branches
	 * in update. Because checkReady always returns true, the flag is true once render has run for
	 * such a state.
	 */
	public boolean hasSelection;
	/**
	 * Horizontal position at which groundImages[0] is drawn. This class only reads it.
	 */
	private static int bgOffsetX;

	// ===== Server browsing =====
	private String[] serverList;
	/**
	 * Extra vertical offset passed to drawList. render resets it to 0 on every frame.
	 */
	private int listOffset = 0;

	// ===== Scroll list =====
	public int optionCount;
	public int optionIndex;
	/**
	 * Font line height, set by layoutItems.
	 */
	private int lineHeight;
	/**
	 * Height of the label most recently measured in layoutItems. It carries over between loop
	 * passes, so each itemY starts below the previous label.
	 */
	private int itemHeight;
	/**
	 * Total height of the help or version text, as returned by layoutItems. It serves as the
	 * wrap height for drawWrapped and as the distance by which a line is pushed back after it
	 * scrolls off.
	 */
	public int listHeight;
	/**
	 * Current top y of each help or version line, lowered on every frame by scrollSpeed.
	 */
	private int[] itemY;
	/**
	 * Pixels per frame for the scrolling text, set by setScrollSpeed.
	 */
	private int scrollSpeed;

	// ===== Menu data =====
	public String[] menuLabels;
	/**
	 * One entry per slot on the variant screen. Each value is both an index into menuLabels and a
	 * type counted by canStartGame, so values must stay within menuLabels' three entries. It is
	 * reset to the same default on entering state 0 and when backing out of state 19.
	 */
	public static int[] slotTypes = { 0, 2, 2, 1, 2, 2 };
	/**
	 * Label arrays for the individual screens. Each is rebuilt by the transition that enters its
	 * screen, and update and render assume the array for the current state is non-null.
	 */
	public String[] homeMenu;
	public String[] freePlayMenu;
	public String[] modeMenu;
	public String[] startMenu;
	public String[] optionsMenu;
	public String[] difficultyMenu;
	public String[] styleMenu;
	public String[] gameMenu;

	// ===== Resources =====
	private static ResourceLoader resources = new ResourceLoader();
	/**
	 * Bitmap font created in the first loading frame. Every text helper uses it, so no text can be
	 * drawn before drawLoadingScreen's frame 0 has run.
	 */
	public static BitmapFont font;

	public int[] initialCounts = {1, 1};
	/**
	 * One cursor shared by every list, selector and slot screen. Transitions usually reset it to
	 * 0, or to 1 for selector screens whose entry 0 is a title.
	 */
	public static int selectedIndex;

	// Screen dimensions and mode flags
	public static boolean teamMode;
	/**
	 * Fixed by the constructor at 128 by 160; all layout arithmetic derives from these two values.
	 */
	public static int screenWidth;
	public static int screenHeight;

	// ===== Score system =====
	private int[] scoreValues;
	private String[] scoreNames;
	/**
	 * sortedOrder[r] is the slot holding rank r; buildSortOrder fills it.
	 */
	private int[] sortedOrder;
	/**
	 * Per-slot flags consumed by pickSmallestUnused. They must all be zero before buildSortOrder
	 * runs, and resetScores guarantees this by allocating fresh arrays.
	 */
	private int[] scoreUsed;
	/**
	 * Counts update calls through the score-ranking sequence of state 21, one step per call.
	 */
	private int connectStep;

	// ===== Level / mode =====
	public static int selectedLevel = 1;
	/**
	 * Highest level offered, loaded from storage by state 15.
	 */
	public static int maxLevel = 1;
	/**
	 * Best step count of the session, found in state 21 and later turned into uploadScore.
	 */
	public static int stepCount;
	public static int uploadScore;
	public static String enteredName;
	/**
	 * Rank that the new score earned. It is -1 when the score did not place or when the table was
	 * opened from the menu, and it decides which soft keys the table screen offers.
	 */
	public static int rankIndex = -1;
	/**
	 * Set by the left key on state 21 and cleared when the ranking sequence finishes.
	 */
	private boolean connectRequested;

	// ===== Name entry UI =====
	public int nameCursor;
	/**
	 * Alphabet index for each of the three name characters. -1 means the character has never been
	 * changed; the first up or down press jumps to the end or the start of alphabet.
	 */
	public int[] nameIndices = {-1, -1, -1};
	/**
	 * 37 entries, so indices run from 0 to 36 and handleNameEntry wraps at those bounds. A '-'
	 * stored in a name is shown as a blank in the table.
	 */
	public static final String[] alphabet = {
			"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "-",
			"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
	/**
	 * The three characters shown and saved by name entry.
	 */
	public char[] nameChars = {'-', '-', '-'};

	// Blinking cursor state
	public int blinkFrame = 1;

	// Background / loading
	private EngineStartThread loader;
	/**
	 * Cleared in loading frame 0 and only read in this class. The loading screen holds at 100
	 * until this becomes true.
	 */
	public static boolean loadDone;
	/**
	 * Per-state frame counter reused by the splash, title and loading screens; transitions reset
	 * it to 0.
	 */
	public int stateFrame;

	// ===== Art assets =====
	public static Image[] groundImages = new Image[3];
	private Image logoImage;
	private static Image arrowImage;
	private static Image hexagonImage;
	public static Image titleImage;
	/**
	 * Read from an application property. The values null, "0", "NULL" and empty all count as no
	 * URL: the extra home-menu entry is hidden and no platform request is made on exit.
	 */
	public static String launchUrl;

	/**
	 * Toggled by the textOnlineRanking options entry. changeCanvas is called only when it goes from
	 * true to false.
	 */
	private boolean soundEnabled = true;

	/**
	 * Seven rows of three coordinates built by initHexPositions. Only hexX[0][0] and hexY[0][0]
	 * are read, to place the hexagon image.
	 */
	public int[][] hexX;
	public int[][] hexY;
	/**
	 * Incremented once per render; drawList blinks the selected row from it.
	 */
	public static int frameCount;

	// ===== Feature flags =====
	private static boolean bluetoothSupported;

	/**
	 * Incremented once per render. It drives the horizontal marquee of wide list labels and the
	 * header alternation in drawSessionScores, and drawList resets it when a marquee wraps.
	 */
	public static int scrollTick;
	/**
	 * Frame counter for the alternating headers of the score screens, wrapped back to 0 by each
	 * drawer.
	 */
	public int blinkCounter;
	public CheckersCanvas core;	
	/**
	 * Phase from 0 to 9 shared by all soft-key rows. It advances only when a drawBottomButtons
	 * call finds the labels too wide to show together.
	 */
	public static int flashPhase = 0;

	/**
	 * Starts in state 13, the logo splash. setState has no case for 13, so here it only clears
	 * input. resetScores runs so that the score arrays exist before any table screen reads them.
	 */
	public GameEngine(CheckersCanvas canvas)
	{
		this.core = canvas;
		screenWidth = 128;
		screenHeight = 160;

		new Random();
		setState(13);
		loadLaunchUrl();
		resetScores();
	}

	// =====================================================
	// Game logic & rendering
	// =====================================================

	private void initHexPositions()
	{
		// The base coordinates are laid out for a 240-pixel-wide screen with y offset by 53. The
		// loop below converts them in place, so building fresh arrays here on every call prevents
		// scaling them twice.
		hexX = new int[][] 
				{
					{ 122, 122, 122 }, 
					{ 122, 122, 122 }, 
					{ 24, 122, 112 }, 
					{ 32, 122, 112 },
					{ 120, 122, 122 }, 
					{ 201, 122, 132 }, 
					{ 218, 122, 132 } };

		hexY = new int[][] 
				{
					{ 114, 114, 114 }, 
					{ 227, 114, 124 }, 
					{ 184, 114, 119 }, 
					{ 68, 114, 109 },
					{ 28, 114, 104 }, 
					{ 55, 114, 109 }, 
					{ 185, 114, 119 } };

		// Scale the 240-wide layout to the screen width
		for (int i = 0; i < hexX.length; i++)
		{
			// The inner bound uses row 0's length; every row has three entries.
			for (int j = 0; j < hexX[0].length; j++)
			{
				hexY[i][j] -= 53;
				// Both axes scale by screenWidth / 240 in integer arithmetic. For a width of 128,
				// x = 122 becomes 122 * 10000 * 128 / 240 / 10000 = 65, and y = 114 becomes (114 -
				// 53) scaled the same way, giving 32. The intermediate products stay well inside
				// int range for these inputs.
				hexX[i][j] = hexX[i][j] * 10000 * screenWidth / 240 / 10000;
				hexY[i][j] = hexY[i][j] * 10000 * screenWidth / 240 / 10000;
			}
		}

		return;
	}

	public final void draw(Graphics g)
	{
		// Controller.enabled is forced on at the start of every frame, so it is true whenever a
		// screen draws.
		if (!Controller.enabled)
		{
			Controller.enabled = true;
		}

		scrollTick++;
		frameCount++;
		// Reset on every frame so list drawing never inherits an offset from a previous screen.
		listOffset = 0;

		switch (screenState)
		{
		case 13:
			drawLogoSplash(g);
			break;

		case 16:
			drawTitleScreen(g);
			break;

		case 12:
			drawLoadingScreen(g);
			break;

		// Home menu: the panel image first, then the soft keys and the list once hasSelection is
		// true.
		case 0:
			drawBackgroundImage(g);
			listOffset = 0;
			hasSelection = checkReady();
			drawHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect], null);
				drawList(g, homeMenu, listOffset, selectedIndex);
			}
			break;

		case 61:
			drawBackgroundImage(g);
			listOffset = 0;
			hasSelection = checkReady();
			drawHintBar(g);

			if (hasSelection)
			{
				g.setColor(0xFFFF00);
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawList(g, freePlayMenu, listOffset, selectedIndex);
			}
			break;

		case 6:
		{
			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawHintBar(g);
			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawList(g, startMenu, listOffset, selectedIndex);
			}
		}
		break;

		case 9:
		{
			drawBackgroundImage(g);
			g.setColor(0xFFFF00);
			font.drawString(g, CheckersCanvas.texts[textWaiting], screenWidth / 2,
					screenHeight / 3, Graphics.BOTTOM | Graphics.HCENTER);

			drawBottomButtons(g, null, CheckersCanvas.texts[textBack]);
			drawLoadingDashes(g, core.frameCounter);
		}

		break;

		case 7:
		{
			drawBackgroundImage(g);

			hasSelection = checkReady();
			drawHintBar(g);

			drawBottomButtons(g, CheckersCanvas.texts[textSelect],
					CheckersCanvas.texts[textBack]);

			if (hasSelection)
			{
				drawList(g, modeMenu, listOffset, selectedIndex);
			}
			break;
		}

		// State 18 draws nothing; update moves it on to the title screen at its next call.
		case 18:
			return;

		case 21:
			drawBackgroundImage(g);
			drawBottomButtons(g, CheckersCanvas.texts[textOk], null);
			drawSessionScores(g);
			break;

		case 15:
		{
			drawBackgroundImage(g);
			hasSelection = checkReady();

			drawHintBar(g);

			font.drawString(g, CheckersCanvas.texts[textPleaseWait], screenWidth / 2, screenHeight / 2,
					Graphics.TOP | Graphics.HCENTER);
		}

		break;

		// Server list screen. serverList must be non-null before state 11 is entered, because
		// drawList reads its length.
		case 11: // Bluetooth connect

		{
			drawBackgroundImage(g);
			drawBackgroundImage(g);
			g.setColor(0xFFFF00);
			font.drawString(g, "CHOOSE A SEVER", screenWidth / 2,
					screenHeight / 5, Graphics.BOTTOM | Graphics.HCENTER);
			drawList(g, serverList, listOffset, selectedIndex);
			drawBottomButtons(g, CheckersCanvas.texts[textSelect],
					CheckersCanvas.texts[textBack]);
		}
		break;

		// Variant slot screen. drawHexMenu needs the coordinates that setState(19) builds through
		// initHexPositions.
		case 19:
			drawBackgroundImage(g);
			drawHexMenu(g);
			break;

		case 10: // SEARCH SEVER

		{
			drawBackgroundImage(g);
			g.setColor(0xFFFF00);
			font.drawString(g, "SEARCH SEVER", screenWidth / 2, screenHeight / 3,
					Graphics.BOTTOM | Graphics.HCENTER);

			drawBottomButtons(g, null, CheckersCanvas.texts[textBack]);
			drawLoadingDashes(g, core.frameCounter);
		}

		break;

		case 8: // disconnect

		{
			drawBackgroundImage(g);
			g.setColor(0xFFFFFF);

			font.drawWrapped(g, "BLUETOOTH CAN NOT LINK", 5, screenHeight / 2,
					screenWidth - 10, 50, Graphics.TOP | Graphics.HCENTER);

			drawBottomButtons(g, null, CheckersCanvas.texts[textBack]);
		}

		break;

		case 2:
			drawBackgroundImage(g);
			drawHelpScroll(g);
			break;

		case 4:
			drawBackgroundImage(g);
			drawVersionScroll(g);
			break;

		case 22:
		{
			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawLowHintBar(g);

			drawBottomButtons(g, CheckersCanvas.texts[textOk], null);

			if (hasSelection)
			{
				drawNameEntry(g);
			}

			break;
		}

		// With no fresh rank, only the right label is offered. After a name has been entered, only
		// the left label is shown, and update maps that key to the upload confirmation.
		case 23:

		{
			drawBackgroundImage(g);

			if (rankIndex == -1)
			{
				drawBottomButtons(g, null, CheckersCanvas.texts[textBack]);
			}
			else
			{
				drawBottomButtons(g, CheckersCanvas.texts[textOk], null);
			}

			drawHighScores(g);
		}

		break;

		case 29: // OPTION

		{
			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawList(g, optionsMenu, listOffset, selectedIndex);
			}
		}

		break;

		case 24:

			drawBackgroundImage(g);
			hasSelection = checkReady();

			drawLowHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawCenteredMessage(g, CheckersCanvas.texts[textUploadPrompt]);
			}

			break;

		case 25: // Esci

			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawLowHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textYes],
						CheckersCanvas.texts[textNo]);
				drawCenteredMessage(g, CheckersCanvas.texts[textConfirmExit]);
			}

			break;

		case 26:

			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawLowHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawCenteredMessage(g, CheckersCanvas.texts[textConfirmMainMenu]);
			}

			break;

		case 27:

			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawLowHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawCenteredMessage(g, CheckersCanvas.texts[textConfirmRestart]);
			}

			break;

		case 28:
			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawLowHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawLevelIndicator(g);
			}

			break;

		case 17:
			drawBackgroundImage(g);
			hasSelection = checkReady();

			drawHintBar(g);

			if (hasSelection)
			{
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
				drawList(g, gameMenu, listOffset, selectedIndex);
			}

			break;

		// Selector screen: difficultyMenu[0] is the title and the cursor starts at 1.
		case 14:
			drawBackgroundImage(g);
			hasSelection = checkReady();
			drawHintBar(g);

			if (hasSelection)
			{
				drawSelector(g, difficultyMenu);
				drawBottomButtons(g, CheckersCanvas.texts[textSelect],
						CheckersCanvas.texts[textBack]);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * The left label is anchored bottom-left and the right one bottom-right. If their combined
	 * width exceeds screenWidth - 10 (118 on a 128 screen), they take turns: flashPhase runs 0..9,
	 * the left label shows for phases 0-4 and the right one for 5-9. A null label is skipped and
	 * adds no width, so a single label alternates with blank space only when it alone is too wide.
	 */
	public static void drawBottomButtons(Graphics g, String leftLabel,
			String rightLabel)
	{
		int x, y, x1, y1;

		int leftWidth = 0;
		int rightWidth = 0;
		int tl = 0;
		int time = 0;

		if (leftLabel != null)
		{
			leftWidth = font.textWidth(leftLabel.toCharArray());
		}
		if (rightLabel != null)
		{
			rightWidth = font.textWidth(rightLabel.toCharArray());
		}

		tl = leftWidth + rightWidth;

		// When both labels don't fit, show them alternately
		if (tl > screenWidth - 10)
		{
			time = 10;
			flashPhase++;
			// Wrapping at 10 makes flashPhase % time equal to the phase itself.
			if (flashPhase == 10)
				flashPhase = 0;
		}

		if (leftLabel != null)
		{
			x = 2;
			y = screenHeight;
			if (time == 0)
			{
				font.drawString(g, leftLabel, x, y,
						Graphics.LEFT | Graphics.BOTTOM);
			}
			else if (flashPhase % time < time / 2)
			{
				font.drawString(g, leftLabel, x, y,
						Graphics.LEFT | Graphics.BOTTOM);
			}
		}

		if (rightLabel != null)
		{
			x1 = screenWidth - 2;
			y1 = screenHeight;
			if (time == 0)
			{
				font.drawString(g, rightLabel, x1, y1,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
			else if (flashPhase % time >= time / 2)
			{
				font.drawString(g, rightLabel, x1, y1,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		}
	}

	/**
	 * Runs the input logic of the current state. Confirm branches clear the CheckersCanvas flags
	 * they consumed so that the next screen does not act on the same press; setState clears them
	 * as well.
	 */
	public final void update()
	{
		switch (screenState)
		{
		case 1:
			return;

		case 16:
			// Key mask 1048576 leaves the title for the home menu. The extra textMoreGames entry is
			// offered only when launchUrl holds a usable value, and handleMainMenu maps that entry
			// to exitGame.
			if (KeyState.isPressed(1048576))
			{
				stateFrame = 0;
				setState(0);

				if (launchUrl != null && !launchUrl.equals("0")
						&& !launchUrl.equals("NULL") && !launchUrl.equals(""))
				{
					homeMenu = new String[]
							{
								CheckersCanvas.texts[textPlay],
								CheckersCanvas.texts[textHighScores],
								CheckersCanvas.texts[textHelp],
								CheckersCanvas.texts[textMoreGames],
								CheckersCanvas.texts[textAbout],
								CheckersCanvas.texts[textExit]
							};
				}
				else
				{
					homeMenu = new String[]
							{
								CheckersCanvas.texts[textPlay],
								CheckersCanvas.texts[textHighScores],
								CheckersCanvas.texts[textHelp],
								CheckersCanvas.texts[textAbout],
								CheckersCanvas.texts[textExit]
							};
				}
			}
			break;

		case 0: // main menu
			// cycleSelection runs before handleMainMenu, so a confirm acts on the cursor as
			// already moved in this frame.
			cycleSelection(homeMenu);

			if (hasSelection)
			{
				handleMainMenu();
			}

			break;

		case 19:
			handleModeSelect();
			break;

		case 29: // Option state

		{
			cycleSelection(optionsMenu);

			if (hasSelection && (KeyState.isPressed(1048576)
					|| CheckersCanvas.actionPressed
					|| KeyState.isPressed(65536)
					|| CheckersCanvas.softKeyLeft))
			{
				CheckersCanvas.actionPressed = false;
				CheckersCanvas.softKeyLeft = false;

				// Entries are matched by suffix. Choosing textLocalScores reloads and sorts the
				// stored table, then shows it by assigning screenState directly; setState's setup
				// is skipped and rankIndex keeps the -1 set on entry.
				if (optionsMenu[selectedIndex]
						.endsWith(CheckersCanvas.texts[textLocalScores]))
				{
					resetScores();
					loadScores();
					buildSortOrder();
					screenState = 23;
					return;
				}

				if (optionsMenu[selectedIndex]
						.endsWith(CheckersCanvas.texts[textOnlineRanking]))
				{
					// Clears ScoreSubmitter.uploadFlag. State 24 sets it to 1 before making the
					// same changeCanvas call.
					ScoreSubmitter.uploadFlag = 0;

					if (soundEnabled)
					{
						core.midlet.changeCanvas();
						soundEnabled = false;
					}
					else
					{
						soundEnabled = true;
					}
				}
			}
			else if (KeyState.isPressed(131072) || CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				selectedIndex = 0;
				setState(0);
			}

			break;
		}

		case 6: // menu

		{
			cycleSelection(startMenu);

			if ((KeyState.isPressed(1048576)
					|| KeyState.isPressed(65536)
					|| CheckersCanvas.actionPressed
					|| CheckersCanvas.softKeyLeft) && hasSelection)
			{
				CheckersCanvas.actionPressed = false;
				CheckersCanvas.softKeyLeft = false;

				if (startMenu[selectedIndex]
						.equals(CheckersCanvas.texts[textQuest]))
				{
					// Mode 1 makes state 15 read the saved level and possibly route through the
					// level selector.
					CheckersCanvas.mode = 1;

					setState(15);
					styleMenu = new String[]
							{
								CheckersCanvas.texts[textStyleA],
								CheckersCanvas.texts[textStyleB]
							};
				}
				else if (startMenu[selectedIndex]
						.equals(CheckersCanvas.texts[textBluetooth]))
				{
					teamMode = true;
					setState(7);
					modeMenu = new String[]
							{
								CheckersCanvas.texts[textCreate],
								CheckersCanvas.texts[textJoin]
							};
				}
				else if (startMenu[selectedIndex]
						.equals(CheckersCanvas.texts[textFreePlay]))
				{
					setState(61);
					freePlayMenu = new String[]
							{
								CheckersCanvas.texts[textQuickGame],
								CheckersCanvas.texts[textCustomGame]
							};
				}

				// Reset after the transition so the newly built list starts at its first entry.
				selectedIndex = 0;
			}
			else if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				selectedIndex = 0;
				setState(0);
			}

			break;
		}

		case 7:

			// Only mask 131072 acts here; the other two key checks have empty branches.
			cycleSelection(modeMenu);

			if (KeyState.isPressed(1048576))
			{
			}
			else if (KeyState.isPressed(65536))
			{
			}
			else if (KeyState.isPressed(131072))
			{
				setState(6);
			}

			break;

		// Reached once loading ends. It passes straight on to the title screen, where setState
		// resets stateFrame for the prompt blink.
		case 18:
			setState(16);
			break;

		case 21:
			if (KeyState.isPressed(65536) || CheckersCanvas.softKeyLeft)
			{
				CheckersCanvas.softKeyLeft = false;
				connectRequested = true;
			}

			// One step per update, in a fixed order: the table must be reset, loaded and sorted
			// before findBestSessionScore and insertScore read it. Step 6 has no case and only
			// uses up one frame. Step 7 routes to name entry when the score placed, and otherwise
			// back to the home menu with gameState 7.
			if (connectRequested)
			{
				// Rank the finished game's score, one step per frame
				connectStep++;

				switch (connectStep)
				{
				case 1:
					resetScores();
					break;

				case 2:
					loadScores();
					break;

				case 3:
					buildSortOrder();
					break;

				case 4:
					stepCount = findBestSessionScore();
					break;

				case 5:
					rankIndex = insertScore(stepCount);
					break;

				case 7:
					if (rankIndex == -1)
					{
						setState(0);
						CheckersCanvas.gameState = 7;
						menuMode = 4;
						connectStep = 0;
					}
					else
					{
						setState(22);
						connectStep = 0;
					}

					connectRequested = false;
					break;

				default:
					break;
				}
			}
			break;

		case 10: // Search sever

			return;

		case 11:

			// The back key goes to the failure screen before the list is cycled.
			if (KeyState.isPressed(131072))
			{
				setState(8);
				System.out.println("out 11");
				return;
			}

			cycleSelection(serverList);

			if (KeyState.isPressed(1048576)
					|| KeyState.isPressed(65536))
			{
				return;
			}

			break;

		case 8: // disconnect
			if (KeyState.isPressed(131072))
			{
				// From an in-game menu, returning also sets gameState 7 and menuMode 4, matching
				// what other in-game exits do.
				if (CheckersCanvas.showingMenu)
				{
					setState(0);
					CheckersCanvas.gameState = 7;
					menuMode = 4;
					selectedIndex = 0;
				}
				else
				{
					setState(0);
					selectedIndex = 0;
				}
			}
			break;

		case 9:

			if (KeyState.isPressed(131072))
			{
				setState(8);
				System.out.println("out 6");
			}

			break;

		case 2:
			// The help and version screens only set the scroll speed here; render does the
			// scrolling.
			setScrollSpeed();
			break;

		case 4:
			setScrollSpeed();
			break;

		case 17:
			cycleSelection(gameMenu);

			if ((KeyState.isPressed(1048576)
					|| KeyState.isPressed(65536)
					|| CheckersCanvas.actionPressed
					|| CheckersCanvas.softKeyLeft) && hasSelection)
			{
				CheckersCanvas.actionPressed = false;

				if (CheckersCanvas.softKeyLeft)
				{
					CheckersCanvas.softKeyLeft = false;
				}

				KeyState.clear();

				// Labels from textGameMenu choose the action. Entries ending in ON or OFF are
				// ignored here.
				if (gameMenu[selectedIndex]
						.equals(CheckersCanvas.texts[textGameMenu[0]]))
				{
					CheckersCanvas.showingMenu = false;
					menuMode = 0;
				}
				else if (gameMenu[selectedIndex]
						.equals(CheckersCanvas.texts[textGameMenu[1]]))
				{
					setState(27);
				}
				else if (gameMenu[selectedIndex]
						.equals(CheckersCanvas.texts[textGameMenu[2]]))
				{
					// Builds the same lines as drawHelpScroll, so layoutItems produces matching
					// itemY positions and listHeight; the two lists must stay in step. The first
					// two lines are prefixed with the textFreePlay and textQuest texts.
					setState(2);
					int length = textHelpPages.length;
					String[] helpLines = new String[length];

					for (int i = 0; i < length; i++)
					{
						if (i == 0)
						{
							helpLines[i] = CheckersCanvas.texts[textFreePlay] + ": "
									+ CheckersCanvas.texts[textHelpPages[i]];
						}
						else if (i == 1)
						{
							helpLines[i] = CheckersCanvas.texts[textQuest] + ": "
									+ CheckersCanvas.texts[textHelpPages[i]];
						}
						else
						{
							helpLines[i] = CheckersCanvas.texts[textHelpPages[i]];
						}
					}

					this.listHeight = layoutItems(helpLines, screenWidth - 20);
				}
				else if (!gameMenu[selectedIndex].endsWith("ON")
						&& !gameMenu[selectedIndex].endsWith("OFF"))
				{
					if (gameMenu[selectedIndex]
							.equals(CheckersCanvas.texts[textGameMenu[4]]))
					{
						setState(26);
					}
					else if (gameMenu[selectedIndex]
							.equals(CheckersCanvas.texts[textGameMenu[5]]))
					{
						setState(25);
						menuMode = 3;
					}
				}
			}
			else if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				KeyState.clear();
				CheckersCanvas.showingMenu = false;
				menuMode = 0;
				selectedIndex = 0;
			}

			break;

		case 22:
			handleNameEntry();
			break;

		case 23:

			if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;

				if (rankIndex == -1)
				{
					setState(29);
					CheckersCanvas.gameState = 7;
				}
			}
			else if (KeyState.isPressed(65536)
					|| CheckersCanvas.softKeyLeft)
			{
				CheckersCanvas.softKeyLeft = false;
				if (rankIndex != -1)
					setState(24);
			}

			break;

		case 24:

			if (KeyState.isPressed(131072) || CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				setState(0);
			}
			else if (KeyState.isPressed(65536) || KeyState.isPressed(1048576)
					|| CheckersCanvas.actionPressed || CheckersCanvas.softKeyLeft)
			{
				CheckersCanvas.actionPressed = false;
				CheckersCanvas.softKeyLeft = false;
				setState(0);
				// Each step costs 5 points from 1000: 12 steps give 940, and more than 200 steps
				// give a negative value.
				uploadScore = 1000 - stepCount * 5;
				System.out.println("step=" + stepCount);
				System.out.println("uploadscore=" + uploadScore);
				ScoreSubmitter.uploadFlag = 1;

				GameLoader.clearResources();
				core.midlet.changeCanvas();
			}

			break;

		case 25: // Esci dal gioco

			if ((KeyState.isPressed(131072))
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;

				// Back returns to the home menu or to the in-game menu, depending on where the
				// exit confirmation was opened from.
				if (CheckersCanvas.showingMenu == false)
				{
					setState(0);
				}
				else
				{
					setState(17);
				}

				this.stateFrame = 0;
			}
			else if (KeyState.isPressed(65536)
					|| KeyState.isPressed(1048576)
					|| CheckersCanvas.actionPressed
					|| CheckersCanvas.softKeyLeft)
			{
				CheckersCanvas.actionPressed = false;
				CheckersCanvas.softKeyLeft = false;
				core.midlet.quitApp();
			}

			break;

		case 26:

			if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				menuMode = 3;
				setState(17);
			}
			else if (KeyState.isPressed(65536)
					|| KeyState.isPressed(1048576)
					|| CheckersCanvas.softKeyLeft)
			{
				KeyState.clear();
				CheckersCanvas.softKeyLeft = false;
				setState(0);
				CheckersCanvas.gameState = 7;
				menuMode = 4;
				selectedIndex = 0;
			}

			break;

		case 27: // Nuovo gioco

			if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				menuMode = 3;
				setState(17);
			}
			else if (KeyState.isPressed(65536)
					|| KeyState.isPressed(1048576)
					|| CheckersCanvas.softKeyLeft)
			{
				CheckersCanvas.softKeyLeft = false;

				if (CheckersCanvas.mode == 1)
				{
				}

				CheckersCanvas.gameState = 4;
				selectedIndex = 0;
			}

			break;

		case 14:

			// Left and right change the choice here instead of up and down; moveSelection keeps
			// the cursor at 1 or higher.
			moveSelection(difficultyMenu);

			if ((KeyState.isPressed(65536)
					|| KeyState.isPressed(1048576)
					|| CheckersCanvas.actionPressed
					|| CheckersCanvas.softKeyLeft) && hasSelection)
			{
				CheckersCanvas.softKeyLeft = false;
				CheckersCanvas.actionPressed = false;

				selectedIndex = 0;

				if (teamMode)
				{
					selectedIndex = 0;
					// Assigned directly, so input is not cleared here; menuMode is set by hand
					// instead of through setState.
					screenState = 15;
					styleMenu = new String[] { CheckersCanvas.texts[textStyleA],
							CheckersCanvas.texts[textStyleB] };
					menuMode = 4;
				}
				else // Local play
				{
					setState(19);
					menuLabels = new String[]
							{
								CheckersCanvas.texts[textPlayer],
								CheckersCanvas.texts[textCpu],
								CheckersCanvas.texts[textEmpty]
							};
				}

				selectedIndex = 0;
			}
			else if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight && hasSelection)
			{
				CheckersCanvas.softKeyRight = false;
				selectedIndex = 0;
				setState(61);
			}

			break;

		case 15:

			// State 15 does not wait for a key. On its first update it routes onward at once and
			// records the current cursor as core.variant.
			if (CheckersCanvas.mode == 1)
			{
				// Load save data
				maxLevel = loadLevel();
				
				// loadLevel returns -1 when nothing is saved, so both a missing save and level 1
				// skip the level selector.
				if (maxLevel <= 1)
				{
					maxLevel = 1;
					CheckersCanvas.resetGame();
					CheckersCanvas.actionPressed = false;
					CheckersCanvas.softKeyLeft = false;
					setState(17);
					core.variant = selectedIndex;
					selectedIndex = 0;
				}
				// Level select
				else 
				{
					setState(28);
					CheckersCanvas.actionPressed = false;
					CheckersCanvas.softKeyLeft = false;
					core.variant = selectedIndex;
					selectedIndex = 0;
				}
			}
			else
			{
				CheckersCanvas.resetGame();
				setState(17);
				CheckersCanvas.actionPressed = false;
				CheckersCanvas.softKeyLeft = false;
				core.variant = selectedIndex;
				selectedIndex = 0;
			}

			// Back returns to the screen this one came from: the start menu for mode 1, the
			// selector for team mode, and otherwise the variant screen.
			if (KeyState.isPressed(131072)
					|| (CheckersCanvas.softKeyRight && hasSelection))
			{
				selectedIndex = 0;
				if (CheckersCanvas.mode == 1)
				{
					setState(6);
					CheckersCanvas.mode = 0;
				}
				else if (teamMode)
				{
					setState(14);
				}
				else
				{
					setState(19);
				}
			}

			cycleSelection(styleMenu);
			break;
			
		case 28:
			if (KeyState.isPressed(16384))
			{
				maxLevel = 65;
			}

			// Masks 4 and 8 move selectedLevel down and up, wrapping between 1 and maxLevel. With
			// maxLevel 5, stepping down from 1 gives 5 and stepping up from 5 gives 1.
			if (KeyState.isPressed(4))
			{
				if (selectedLevel > 1)
				{
					selectedLevel--;
				}
				else
				{
					selectedLevel = maxLevel;
				}
			}
			else if (KeyState.isPressed(8))
			{
				if (selectedLevel < maxLevel)
				{
					selectedLevel++;
				}
				else
				{
					selectedLevel = 1;
				}
			}
			else if (KeyState.isPressed(65536)
					|| KeyState.isPressed(1048576)
					|| CheckersCanvas.actionPressed
					|| CheckersCanvas.softKeyLeft)
			{
				if (CheckersCanvas.actionPressed)
				{
					System.out.println("fire");
				}

				if (CheckersCanvas.softKeyLeft)
				{
					System.out.println("sl");
				}

				CheckersCanvas.actionPressed = false;
				CheckersCanvas.softKeyLeft = false;
				CheckersCanvas.resetGame();
				setState(17);
			}
			else if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				setState(6);
				CheckersCanvas.mode = 0;
				selectedIndex = 0;
			}
			break;
			
		case 61:
			
			cycleSelection(freePlayMenu);
			
			if ((KeyState.isPressed(1048576)
					|| KeyState.isPressed(65536)
					|| CheckersCanvas.actionPressed
					|| CheckersCanvas.softKeyLeft) && hasSelection)
			{
				CheckersCanvas.softKeyLeft = false;
				CheckersCanvas.actionPressed = false;

				// Either choice leads to the same selector with the same four entries; only
				// teamMode differs, and later states read it to pick their route.
				if (freePlayMenu[selectedIndex]
						.endsWith(CheckersCanvas.texts[textCustomGame]))
				{
					teamMode = false;
					setState(14);
					difficultyMenu = new String[]
					{
							CheckersCanvas.texts[textDifficulty],
							CheckersCanvas.texts[textEasy],
							CheckersCanvas.texts[textNormal],
							CheckersCanvas.texts[textHard]
					};
				}
				else if (freePlayMenu[selectedIndex]
						.endsWith(CheckersCanvas.texts[textQuickGame]))
				{
					teamMode = true;
					setState(14);
					difficultyMenu = new String[]
					{
							CheckersCanvas.texts[textDifficulty],
							CheckersCanvas.texts[textEasy],
							CheckersCanvas.texts[textNormal],
							CheckersCanvas.texts[textHard]
					};
				}

				// Set after setState(14), which also sets 1, because entry 0 of difficultyMenu
				// is the selector title.
				selectedIndex = 1;
			}
			else if (KeyState.isPressed(131072)
					|| CheckersCanvas.softKeyRight)
			{
				CheckersCanvas.softKeyRight = false;
				selectedIndex = 0;
				setState(6);
			}
			
			break;

		default:
			break;
		}
	}

	// Reset the clip and draw the title image
	private static void drawBackground(Graphics g)
	{
		// The clip is reset first because several drawers leave a 9x9 arrow clip behind.
		g.setClip(0, 0, screenWidth, screenHeight);

		if (titleImage != null)
		{
			g.drawImage(titleImage, screenWidth / 2, 0, Graphics.HCENTER
					| Graphics.TOP);
		}
	}

	/**
	 * Draw a menu list with a blinking selected item.
	 * 
	 * @param graphics
	 * @param options
	 *            Menu option strings to render
	 * @param xOffset
	 *            Extra vertical offset of the list
	 * @param selectedIndex
	 *            Index of currently selected item
	 */
	public static void drawList(Graphics graphics, String[] options, int xOffset, int selectedIndex) {
		// labelWidth first holds the height of all rows, n times ascent plus descent, and is
		// reused later for each label's width.
		int labelWidth;
		int columnWidth;
		int rowCount;
		int startY;
		char[] chars;

		columnWidth = options.length;
		rowCount = 0;
		labelWidth = columnWidth * font.ascent + columnWidth * font.descent;

		drawBackground(graphics);

		// Counting stops at the first null, so arrays may be padded with trailing nulls.
		for (int idx = 0; idx < columnWidth; idx++) {
			if (options[idx] != null) {
				rowCount++;
			} else {
				break;
			}
		}

		// With more than four rows, the block starts three quarters of the way through the free
		// space, minus 8, and a further 30 up in state 17. For example, six rows with ascent 10
		// and descent 2 take 72 pixels, giving (160 - 72) * 3 / 4 - 8 = 58, or 28 in state 17.
		// Otherwise the list starts at screenHeight / 2 + 5, which is 85 on a 160 screen.
		if (rowCount > 4) {
			startY = ((screenHeight - labelWidth) * 3) / 4;
			startY -= 4;

			if (screenState == 17) {
				startY -= 30;
			}

			startY -= 4;
		} else {
			startY = (screenHeight / 2) + 25;
			startY -= 20;
		}

		for (int itmIdx = 0; itmIdx < rowCount; itmIdx++) {
			chars = options[itmIdx].toCharArray();
			labelWidth = font.textWidth(chars);

			// The selected row is drawn only while frameCount % 8 < 4, so it is visible for four
			// frames and hidden for four.
			if (itmIdx == selectedIndex) {
				if (frameCount % 8 < 4) {
					// Arrays shorter than three use a row pitch of 3 * ascent + 2 and wrap
					// over-wide labels; longer arrays use ascent + 2 and scroll such labels
					// instead. The test uses options.length, not rowCount.
					if (options.length < 3) {
						if (labelWidth < screenWidth) {
							font.drawString(
									graphics,
									options[itmIdx],
									(screenWidth / 2),
									(startY + xOffset
											+ (font.ascent * 3 + 2) * itmIdx),
									Graphics.TOP | Graphics.HCENTER);
						} else {
							font.drawWrapped(graphics, options[itmIdx], 2,
									(startY + xOffset
											+ (font.ascent * 3 + 2) * itmIdx),
									(screenWidth - 4), 50, Graphics.TOP
											| Graphics.HCENTER);
						}
					} else {
						if (labelWidth < screenWidth) {
							font.drawString(graphics, options[itmIdx],
									(screenWidth / 2),
									(startY + xOffset + (font.ascent + 2) * itmIdx),
									Graphics.TOP | Graphics.HCENTER);
						} else {
							// Too wide: scroll the label horizontally
							font.drawString(
									graphics,
									options[itmIdx],
									((screenWidth / 2) - scrollTick),
									(startY + xOffset + (font.ascent + 2) * itmIdx),
									Graphics.TOP | Graphics.HCENTER);

							// A second copy trails 1.5 label widths behind, so the text reappears
							// as the first copy leaves. Once scrollTick passes that distance both
							// copies jump back, which makes the loop. scrollTick is shared, so all
							// wide rows scroll in step.
							font.drawString(
									graphics,
									options[itmIdx],
									((screenWidth / 2)
											+ (labelWidth * 3) / 2 - scrollTick),
									(startY + xOffset + (font.ascent + 2) * itmIdx),
									Graphics.TOP | Graphics.HCENTER);

							if (scrollTick > (labelWidth * 3) / 2) {
								scrollTick = 0;
							}
						}
					}
				}
			} else {
				if (options.length < 3) {
					if (labelWidth < screenWidth) {
						font.drawString(
								graphics,
								options[itmIdx],
								screenWidth / 2,
								startY + xOffset + (3 * font.ascent + 2) * itmIdx,
								Graphics.TOP | Graphics.HCENTER);
					} else {
						font.drawWrapped(graphics, options[itmIdx], 2,
								(startY + xOffset + (3 * font.ascent + 2) * itmIdx),
								(screenWidth - 4), 50, Graphics.TOP
										| Graphics.HCENTER);
					}
				} else {
					if (labelWidth < screenWidth) {
						font.drawString(graphics, options[itmIdx],
								(screenWidth / 2),
								(startY + xOffset + (font.ascent + 2) * itmIdx),
								Graphics.TOP | Graphics.HCENTER);
					} else {
						font.drawString(graphics, options[itmIdx],
								((screenWidth / 2) - scrollTick),
								(startY + xOffset + (font.ascent + 2) * itmIdx),
								Graphics.TOP | Graphics.HCENTER);

						font.drawString(graphics, options[itmIdx],
								(screenWidth / 2) + (labelWidth * 3) / 2
										- scrollTick,
								startY + xOffset + (font.ascent + 2) * itmIdx,
								Graphics.TOP | Graphics.HCENTER);

						if (scrollTick > (labelWidth * 3) / 2) {
							scrollTick = 0;
						}
					}
				}
			}
		}
	}

	// Draw a left/right selector: title in data[0], current choice below
	private static void drawSelector(Graphics g, String[] data)
	{
		int x = 0;
		int spacing = 0;
		int textWidth = 0;
		char[] chars = null;

		drawBackground(g);
		// Rows sit at screenHeight / 2 - 10 plus 5 * ascent - 20, with the title first and the
		// current choice 20 pixels lower.
		spacing = 5 * font.ascent;

		spacing -= 20;

		font.drawString(g, data[0], (screenWidth / 2), spacing + screenHeight / 2 - 10, Graphics.TOP
				| Graphics.HCENTER);

		g.setColor(0XFFFF00);

		chars = data[selectedIndex].toCharArray();
		textWidth = font.textWidth(chars);
		x = textWidth / 2;
		font.drawString(g, data[selectedIndex], (screenWidth / 2), (spacing + screenHeight
				/ 2 - 10 + 20), Graphics.TOP | Graphics.HCENTER);

		// Each arrow is clipped to a 9x9 box so only part of arrowImage shows. The left arrow is
		// hidden on the first real choice (index 1) and the right arrow on the last choice.
		g.setClip((screenWidth / 2) - x - 15, (spacing + screenHeight / 2 - 10 + 21), 9, 9);

		if (selectedIndex != 1)
		{
			g.drawImage(arrowImage, (screenWidth / 2) - x - 15,
					(spacing + screenHeight / 2 - 10 + 21), 0);
		}
		
		g.setClip((screenWidth / 2) + x + 5, (spacing + screenHeight / 2 - 10 + 21), 9, 9);

		if (selectedIndex < data.length - 1)
		{
			// Shifting the image left by a quarter of its width brings a different part of the
			// strip into the clip.
			g.drawImage(arrowImage, (screenWidth / 2) + x + 5
					- arrowImage.getWidth() / 4,
					(spacing + screenHeight / 2 - 10 + 21), 0);
		}
	}

	// Update selector based on left/right input
	private static void moveSelection(String[] data)
	{
		// Index 0 is the selector's title row, so the cursor is clamped to at least 1 before
		// moving. With four entries it stays in 1..3 and does not wrap.
		int idx = data.length;

		if (selectedIndex <= 1)
		{
			selectedIndex = 1;
		}

		if (KeyState.isPressed(8) || CheckersCanvas.rightPressed)
		{
			KeyState.clear();
			CheckersCanvas.rightPressed = false;

			if (selectedIndex < idx - 1)
			{
				selectedIndex++;
			}
		}

		if (KeyState.isPressed(4) || CheckersCanvas.leftPressed)
		{
			KeyState.clear();
			CheckersCanvas.leftPressed = false;

			if (selectedIndex > 1)
			{
				selectedIndex--;
			}
		}
	}

	// Update menu cursor when pressing up/down
	private static void cycleSelection(String[] items)
	{
		// Counts the non-null prefix, as drawList does, so the cursor wraps over real entries
		// only. With five entries, moving down from 4 gives 0 and moving up from 0 gives 4.
		int idx = items.length;
		int count = 0;

		for (int i = 0; i < idx && items[i] != null; i++)
		{
			count++;
		}

		if (KeyState.isPressed(2))
		{
			CheckersCanvas.downPressed = false;
			KeyState.clear();
			selectedIndex++;

			if (selectedIndex == count)
			{
				selectedIndex = 0;
			}
		}

		if (KeyState.isPressed(1)) // up
		{
			CheckersCanvas.upPressed = false;
			KeyState.clear();
			selectedIndex--;

			if (selectedIndex < 0)
			{
				selectedIndex = count - 1;
			}
		}
	}

	// Draw a simple loading indicator
	public static void drawLoadingDashes(Graphics g, int tick)
	{
		// Draws tick % (screenWidth / ascent) underscores, one per character width. With ascent 10
		// there are 12 positions, so tick 27 shows three dashes and the row restarts every 12
		// ticks.
		int charWidth = font.ascent;
		int charCount = screenWidth / charWidth;
		
		g.setColor(0XFFFF00);

		for (int i = 0; i < tick % charCount; i++)
		{
			font.drawString(g, "_", 3 + i * charWidth, screenHeight - 60, 0);
		}
	}

	/**
	 * Load all assets used in the engine.
	 */
	public static void loadAssets()
	{
		// A failure to load either image is only printed. drawSelector, drawHexMenu and
		// drawLevelIndicator draw these images afterwards.
		try
		{
			// Load hexagon frame
			hexagonImage = Image.createImage("/hexagon.png");

			// Load UI arrow
			arrowImage = Image.createImage("/Interface.png");

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Bluetooth support detection
		try
		{
			Class.forName("javax.bluetooth.LocalDevice");
			bluetoothSupported = true;
		}
		catch (Exception ex)
		{
			bluetoothSupported = false;
		}

		bluetoothSupported = false;

		try
		{
			System.getProperty("javax.microedition.io.file.FileConnection");
		}
		catch (Exception e)
		{
		}

		// Copies label texts into Labels and ScoreSubmitter. CheckersCanvas.texts must already be
		// loaded, which happens in loading frame 1.
		Labels.errorConnect = CheckersCanvas.texts[textConnectError];
		Labels.labelInputName = CheckersCanvas.texts[textInputName];
		Labels.labelInputPhone = CheckersCanvas.texts[textInputPhone];
		Labels.labelName = CheckersCanvas.texts[textName];
		Labels.labelScore = CheckersCanvas.texts[textScore];
		ScoreSubmitter.menuItems = new String[] 
				{
					CheckersCanvas.texts[textOnlineRanking],
				};
		ScoreSubmitter.menuTexts = new String[] 
				{
					CheckersCanvas.texts[textUploadPrompt],
				};
	}

	/**
	 * Draw the background image, or the canvas background when none is loaded.
	 * 
	 * @param g
	 */
	public static void drawBackgroundImage(Graphics g)
	{
		if (groundImages[0] != null)
			g.drawImage(groundImages[0], bgOffsetX, 0, 0);
		else
			CheckersCanvas.drawBackground(g);
	}

	// Check if UI is ready
	private static boolean checkReady()
	{
		// Always true, so every hasSelection gate passes once render has run for the state.
		return true;
	}

	// Panel image behind menus
	private static void drawHintBar(Graphics g)
	{
		// Centres the panel at two-thirds of the screen height; drawLowHintBar centres it at
		// screenHeight / 2 + 13 instead. Both draw nothing while the image is missing.
		if (groundImages[1] != null)
		{
			g.drawImage(groundImages[1], screenWidth / 2, screenHeight * 2 / 3,
					Graphics.VCENTER | Graphics.HCENTER);

		}
	}

	private static void drawLowHintBar(Graphics g)
	{
		if (groundImages[1] != null)
		{
			g.drawImage(groundImages[1], screenWidth / 2, screenHeight / 2 + 13,
					Graphics.VCENTER | Graphics.HCENTER);

		}
	}

	// Initial logo splash screen
	private void drawLogoSplash(Graphics g)
	{
		// Frame 1 only loads the logo and draws nothing. Frames 2 to 30 paint the logo over a
		// solid fill. After frame 30 the state becomes 12, the loading screen, with stateFrame
		// back at 0 as that screen's step sequence requires.
		stateFrame++;

		if (stateFrame == 1)
		{
			try
			{
				logoImage = Image.createImage("/logo.png");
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
			// Draw logo image
			g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		}

		if (stateFrame > 30)
		{
			stateFrame = 0;
			screenState = 12;
		}
	}

	// Title screen with a blinking prompt
	private void drawTitleScreen(Graphics g)
	{
		g.setColor(0x781B9C);

		g.fillRect(0, 0, screenWidth, screenHeight);

		g.drawImage(titleImage, screenWidth / 2, 0,
				Graphics.HCENTER | Graphics.TOP);

		stateFrame++;

		int idx = font.ascent;

		// The prompt is visible while stateFrame % 10 < 7, seven frames out of every ten.
		if (stateFrame % 10 < 7)
		{
			font.drawWrapped(g, CheckersCanvas.texts[textPressToStart], 5, screenHeight - 20,
					screenWidth - 10, 4 * (idx + 3), Graphics.TOP
					| Graphics.HCENTER);
		}

	}

	/**
	 * Load resources step by step and draw the loading screen.
	 * 
	 * @param g
	 */
	private void drawLoadingScreen(Graphics g)
	{
		// Frames 0 to 3 each perform one loading step, in order: font, texts, images, then the
		// background thread. Later frames draw the progress bar. The order matters because the bar
		// needs font and groundImages[2], and every label needs the texts.
		if (stateFrame == 0)
		{
			logoImage = null;
			loadDone = false;
			font = new BitmapFont(new DataInputStream("".getClass()
					.getResourceAsStream("/bigfont.ssf")));
		}
		else if (stateFrame == 1)
		{
			CheckersCanvas.texts = resources.load("/txt.lang");
		}
		else if (stateFrame == 2)
		{
			loadGroundImages();
		}
		else if (stateFrame == 3)
		{
			loader = new EngineStartThread();
			loader.start();
		}
		else
		{
			// Draw loading progress bar
			drawLoadingBar(g, stateFrame);
		}

		// Once loadDone is true, the counter closes half the gap to 101 on each frame: 40 becomes
		// 70, 85, 93, 97, 99 and then 100, where it stays because (101 - 100) / 2 is 0. Until then
		// it rises by one per frame and is clamped at 100 to wait.
		if (loadDone)
		{
			stateFrame += (101 - stateFrame) / 2;
		}
		else
		{
			stateFrame++;
		}

		if (stateFrame > 100)
		{
			stateFrame = 100;
		}

		// Leaves through state 18 with stateFrame reset and the thread reference dropped.
		if (stateFrame == 100 && loadDone)
		{
			stateFrame = 0;
			loader = null;
			screenState = 18;
		}
	}

	/**
	 * Draw loading block
	 * 
	 * @param g
	 * @param percent
	 *            Completion percentage
	 */
	public static void drawLoadingBar(Graphics g, int percent)
	{
		// groundImages[2] holds the empty bar above the full bar, each imgHeight tall, and must be
		// loaded before this runs. The empty row is drawn whole; then the clip is narrowed to the
		// completed share and the image is drawn imgHeight higher so its lower row shows. With
		// imgWidth 80 and percent 50, the clip width is 50 * 10000 / 100 * 80 / 10000 = 40.
		if (groundImages[0] != null)
		{
			g.drawImage(groundImages[0], 0, 0, 0);
		}
		else
		{
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}

		int imgWidth = groundImages[2].getWidth();
		int imgHeight = groundImages[2].getHeight() / 2;
		int drawX = (screenWidth - imgWidth) / 2;
		int drawY = (screenHeight - imgHeight) / 2;

		g.setClip(drawX, drawY, imgWidth, imgHeight);
		g.drawImage(groundImages[2], drawX, drawY, 0);
		g.setClip(drawX, drawY,
				percent * 10000 / 100 * imgWidth / 10000, imgHeight);
		g.drawImage(groundImages[2], drawX, drawY - imgHeight, 0);
		font.drawString(g, CheckersCanvas.texts[textLoading] + "#. . .", screenWidth / 2,
				drawY - font.ascent - font.descent, Graphics.HCENTER
				| Graphics.TOP);
	}

	// Handle main menu options
	private void handleMainMenu()
	{
		// core.actionReady is raised when any key in core.masks is held.
		if (KeyState.isHeld(core.masks))
		{
			core.actionReady = true;
		}

		if (KeyState.isPressed(1048576) || KeyState.isPressed(65536)
				|| CheckersCanvas.actionPressed || CheckersCanvas.softKeyLeft)
		{

			CheckersCanvas.actionPressed = false;
			CheckersCanvas.softKeyLeft = false;

			// The play entry resets the cursor and frame, then builds the start menu with or
			// without the textBluetooth entry.
			if (homeMenu[selectedIndex].equals(CheckersCanvas.texts[textPlay]))
			{
				resetMenu();
				setState(6);

				if (bluetoothSupported)
				{
					startMenu = new String[]
							{
								CheckersCanvas.texts[textFreePlay],
								CheckersCanvas.texts[textQuest],
								CheckersCanvas.texts[textBluetooth]
							};
				}
				else
				{
					startMenu = new String[]
							{
								CheckersCanvas.texts[textFreePlay],
								CheckersCanvas.texts[textQuest]
							};
				}
			}
			else if (homeMenu[selectedIndex].equals(CheckersCanvas.texts[textHelp]))
			{
				// The help and version screens compute line positions with layoutItems before
				// their first draw, because their draw methods index itemY.
				screenState = 2;
				stateFrame = 0;
				menuMode = 1;
				int length = textHelpPages.length;
				String[] helpLines = new String[length];

				for (int i = 0; i < length; i++)
				{
					if (i == 0)
					{
						helpLines[i] = CheckersCanvas.texts[textFreePlay] + ": "
								+ CheckersCanvas.texts[textHelpPages[i]];
					}
					else if (i == 1)
					{
						helpLines[i] = CheckersCanvas.texts[textQuest] + ": "
								+ CheckersCanvas.texts[textHelpPages[i]];
					}
					else
					{
						helpLines[i] = CheckersCanvas.texts[textHelpPages[i]];
					}
				}

				this.listHeight = layoutItems(helpLines, screenWidth - 20);
			}
			else if (homeMenu[selectedIndex].equals(CheckersCanvas.texts[textAbout]))
			{
				screenState = 4;
				stateFrame = 0;
				menuMode = 1;
				int length = textAboutLines.length;
				String[] versionText = new String[length];

				for (int i = 0; i < length; i++)
				{
					versionText[i] = CheckersCanvas.texts[textAboutLines[i]];
				}

				this.listHeight = layoutItems(versionText, screenWidth - 20);
			}
			else if (homeMenu[selectedIndex]
					.endsWith(CheckersCanvas.texts[textOn])
					|| homeMenu[selectedIndex]
							.endsWith(CheckersCanvas.texts[textOff]))
			{
				return;
			}
			else if (homeMenu[selectedIndex]
					.equals(CheckersCanvas.texts[textLocalScores])
					|| homeMenu[selectedIndex].equals("CLASSIFICA"))
			{
				resetMenu();
				setState(29);
				rankIndex = -1;
			}
			else if (homeMenu[selectedIndex].equals(CheckersCanvas.texts[textMoreGames]))
			{
				exitGame();
			}
			else if (homeMenu[selectedIndex]
					.equals(CheckersCanvas.texts[textExit]))
			{
				setState(25);
				stateFrame = 0;
				menuMode = 4;
			}
		}
	}

	// Draw scrolling help text
	private void drawHelpScroll(Graphics g)
	{
		// Line i is drawn at itemY[i] + 20 * i, so lines get 20-pixel gaps on top of layoutItems'
		// spacing. Once a line's itemY falls below -550, it is pushed down by listHeight + 60 so
		// it scrolls back in from below. Text is clipped through the font to above the soft-key
		// row, and that clip is released afterwards.
		drawBottomButtons(g, null, CheckersCanvas.texts[textBack]);

		int len = textHelpPages.length;

		font.setClip(true, 0, 0, screenWidth, screenHeight - font.ascent - 2
				* font.descent);

		for (int i = 0; i < len; i++)
		{
			String temp;

			if (i == 0)
			{
				temp = CheckersCanvas.texts[textFreePlay] + ": "
						+ CheckersCanvas.texts[textHelpPages[i]];
			}
			else if (i == 1)
			{
				temp = CheckersCanvas.texts[textQuest] + ": "
						+ CheckersCanvas.texts[textHelpPages[i]];
			}
			else
			{
				temp = CheckersCanvas.texts[textHelpPages[i]];
			}

			font.drawWrapped(g, temp, 0, itemY[i] + (i * 20), screenWidth - 8,
					this.listHeight, Graphics.TOP | Graphics.HCENTER);

			itemY[i] -= scrollSpeed;

			if (itemY[i] < -550)
			{
				itemY[i] += 60 + listHeight;
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		font.setClip(false, 0, 0, screenWidth, screenHeight - 2 * font.ascent
				- 2 * font.descent);
	}

	// Draw scrolling version text
	private void drawVersionScroll(Graphics g)
	{
		int len = textAboutLines.length;
		font.setClip(true, 0, 0, screenWidth, screenHeight - font.ascent - 2
				* font.descent);

		for (int i = 0; i < len; i++)
		{
			String temp = CheckersCanvas.texts[textAboutLines[i]];

			// The VERSION line has the MIDlet-Version application property appended.
			if (temp.equals("VERSION"))
			{
				temp = temp + " "
						+ core.midlet.getAppProperty("MIDlet-Version");
			}

			// Unlike the help lines, these lines are drawn only while on screen, and each is
			// recycled as soon as it passes -30.
			if (itemY[i] > -font.ascent && itemY[i] < screenHeight)
			{
				font.drawWrapped(g, temp, 10, itemY[i], screenWidth - 20,
						this.listHeight, Graphics.TOP | Graphics.HCENTER);
			}

			itemY[i] -= scrollSpeed;

			if (itemY[i] < -30)
			{
				itemY[i] += 60 + listHeight;
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		font.setClip(false, 0, 0, screenWidth, screenHeight - 2 * font.ascent
				- 2 * font.descent);
		drawBottomButtons(g, null, CheckersCanvas.texts[textBack]);
	}

	// Set scroll speed (faster when holding down)
	private void setScrollSpeed()
	{
		// One pixel per frame, or 10 while mask 2 is held.
		scrollSpeed = 1;

		if (KeyState.isHeld(2))
		{
			scrollSpeed = 10;
		}
	}

	/**
	 * Calculate layout for a list of labels. Determines vertical spacing and
	 * returns total height of all items.
	 * 
	 * @param labels
	 * @param width
	 * @return
	 */
	private int layoutItems(String[] labels, int width)
	{
		// The first line starts at four fifths of the screen height (128 on a 160 screen). Each
		// later line starts below the previous one by that previous label's wrapped height, since
		// itemHeight still holds it when itemY[i] is assigned. With line height 12 and a first
		// label that wraps to two lines, itemY[1] is 152. The return value is the sum of all label
		// heights.
		int i;

		int len = labels.length;
		itemY = new int[len];
		lineHeight = font.ascent + font.descent;
		int totalHeight = 0;

		// Calculate total height for wrapped text
		for (i = 0; i < len; i++)
		{
			if (i == 0)
			{
				itemY[i] = screenHeight * 4 / 5;
			}
			else
			{
				itemY[i] = itemY[i - 1] + itemHeight;
			}

			short[][] lines = font.wrapLines(labels[i], width);
			int lineCount = lines.length;
			itemHeight = lineHeight * lineCount;
			totalHeight += itemHeight;
		}

		return totalHeight;
	}

	// Draw variant selection screen
	private void drawHexMenu(Graphics g)
	{
		int lineHeight = 0;
		int verticalOffset = 0;
		int arrowOffset = 0;
		int indent = 0;
		char[] chars = null;

		// Only row 0 of the hex tables is used, to centre the hexagon image.
		g.drawImage(hexagonImage, hexX[0][0], hexY[0][0] + 3, Graphics.VCENTER
				| Graphics.HCENTER);

		// Blink cursor
		if (blinkFrame < 7)
		{
			blinkFrame++;
		}

		if (core.frameCounter % 50 == 0)
		{
			blinkFrame = 1;
		}

		g.drawImage(groundImages[1], 0, (8) + hexagonImage.getHeight(),
				0);

		lineHeight = font.descent + font.ascent;

		// The left soft key appears only when canStartGame accepts the current slot layout.
		if (!canStartGame())
			drawBottomButtons(g, null, CheckersCanvas.texts[textBack]);
		else
			drawBottomButtons(g, CheckersCanvas.texts[textSelect],
					CheckersCanvas.texts[textBack]);

		// Six slots, each labelled menuLabels[slotTypes], with the slot number appended for type-0
		// slots. The loop also records indent, half the selected label's width plus 4, for placing
		// the arrows.
		for (int i = 1; i < 7; i++)
		{
			if (selectedIndex == i - 1)
			{
			}

			g.setClip(0, 0, screenWidth, screenHeight);

			if (slotTypes[i - 1] == 0)
			{
				font.drawString(
						g,
						menuLabels[slotTypes[i - 1]] + " " + i,
						0 + (screenWidth / 2),
						13 + hexagonImage.getHeight() + i * lineHeight + 8,
						Graphics.BOTTOM | Graphics.HCENTER);
			}
			else
			{
				font.drawString(
						g,
						menuLabels[slotTypes[i - 1]],
						0 + (screenWidth / 2),
						13 + hexagonImage.getHeight() + i * lineHeight + 8,
						Graphics.BOTTOM | Graphics.HCENTER);
			}

			chars = menuLabels[slotTypes[i - 1]].toCharArray();

			if (i - 1 == selectedIndex)
			{
				indent = font.textWidth(chars) / 2 + 4;
			}
		}

		verticalOffset = arrowImage.getHeight() + 4;

		// The arrows are pulled 5 pixels inward for the textCpu label and 10 pixels for labels
		// longer than 8 characters.
		if (menuLabels[slotTypes[selectedIndex]]
				.equals(CheckersCanvas.texts[textCpu]))
		{
			arrowOffset = 5;
		}
		else
		{
			if (menuLabels[slotTypes[selectedIndex]].length() > 8)
			{
				arrowOffset = 10;
			}
			else
			{
				arrowOffset = 0;
			}
		}

		// left arrow
		g.setClip((screenWidth / 2) - indent - 2 * font.ascent
				+ arrowOffset - 1, hexagonImage.getHeight() + (selectedIndex
						* lineHeight) + 8 + verticalOffset, 9, 9);
		// Clip and image share the same origin, so the left arrow shows the top-left 9x9 of
		// arrowImage. The right arrow below is shifted by a quarter of the image width to show
		// another part.
		g.drawImage(arrowImage, (screenWidth / 2) - indent - 2 * font.ascent
				+ arrowOffset - 1, hexagonImage.getHeight()
				+ (selectedIndex * lineHeight) + 8 + verticalOffset,
				0);

		// right arrow
		g.setClip((screenWidth / 2) + indent + font.ascent
				- arrowOffset, hexagonImage.getHeight()
				+ (selectedIndex * lineHeight) + 8 + verticalOffset, 9, 9);
		g.drawImage(arrowImage, (screenWidth / 2) + indent + font.ascent
				- arrowOffset - arrowImage.getWidth()
				/ 4, hexagonImage.getHeight() + (selectedIndex * lineHeight) + 8
				+ verticalOffset, 0);
	}

	/**
	 * Check whether a match can be started.
	 * 
	 * @return
	 */
	private static boolean canStartGame()
	{
		// Counts slot types: a start needs at least one type-0 slot and between two and four
		// type-2 slots, while type 1 is ignored. The default {0,2,2,1,2,2} has one type-0 and four
		// type-2 slots, so it passes; five type-2 slots would fail.
		int enemyCount = 0;
		int playerCount = 0;

		for (int i = 0; i < GameEngine.slotTypes.length; i++)
		{
			if (GameEngine.slotTypes[i] == 2)
			{
				enemyCount++;
			}
			else if (GameEngine.slotTypes[i] == 0)
			{
				playerCount++;
			}
		}

		if (playerCount < 1)
		{
			return false;
		}

		if (enemyCount > 4)
		{
			return false;
		}

		if (enemyCount < 2)
		{
			return false;
		}

		return true;
	}

	// Handle mode select screen input
	private void handleModeSelect()
	{
		// Confirm goes straight to state 15 by assignment. Because selectedIndex has just been
		// zeroed, state 15 records variant 0. Back restores the default slot layout.
		if (KeyState.isPressed(1))
		{
		}
		else if (KeyState.isPressed(65536)
				|| KeyState.isPressed(1048576)
				|| CheckersCanvas.softKeyLeft)
		{
			CheckersCanvas.softKeyLeft = false;

			if (canStartGame())
			{
				selectedIndex = 0;
				screenState = 15;
				styleMenu = new String[]
						{
							CheckersCanvas.texts[textStyleA],
							CheckersCanvas.texts[textStyleB]
						};
				menuMode = 4;
			}
		}
		else if (KeyState.isPressed(131072)
				|| CheckersCanvas.softKeyRight)
		{
			CheckersCanvas.softKeyRight = false;
			selectedIndex = 0;
			setState(14);
			slotTypes = new int[] { 0, 2, 2, 1, 2, 2 };
		}
	}

	// Draw the results of the completed levels
	private void drawSessionScores(Graphics g)
	{
		// The header alternates on scrollTick % 21: the level label for 0-6, the score label for
		// 14-20 and nothing for 7-13. Only levels whose levelStates entry is 0 are listed, each
		// two line heights below the previous one, with score 1000 - 5 * steps; 12 steps show 940.
		if (blinkCounter > 21)
		{
			blinkCounter = 0;
		}

		int len = core.model.levelScores.length;
		int line = 0;
		int spacing = font.ascent + font.descent;
		int tl;

		if (scrollTick % 21 < 7)
		{
			font.drawString(g, CheckersCanvas.texts[textPlayer], 2, screenHeight / 4,
					Graphics.TOP | Graphics.LEFT);
		}

		if (scrollTick % 21 >= 14 && scrollTick % 21 < 21)
		{
			font.drawString(g, CheckersCanvas.texts[textScore] + " ",
					screenWidth, screenHeight / 4, Graphics.TOP
					| Graphics.RIGHT);
		}

		for (int i = 0; i < len; i++)
		{
			if (core.model.playerTypes[i] == 0)
			{
				tl = font.textWidth(CheckersCanvas.texts[textResults].toCharArray());

				// The textResults title is drawn at the same spot once per listed level, and only
				// if it is narrower than screenWidth - 10.
				if (tl < screenWidth - 10)
				{
					font.drawString(g, CheckersCanvas.texts[textResults], (screenWidth / 2),
							14, Graphics.TOP | Graphics.HCENTER);
				}

				// Long level labels drop the space before the number to save width.
				if (CheckersCanvas.texts[textPlayer].length() > 8)
				{
					font.drawString(g, CheckersCanvas.texts[textPlayer] + (i + 1), 0,
							screenHeight / 3 + line * spacing * 2,
							Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					font.drawString(g, CheckersCanvas.texts[textPlayer] + " " + (i + 1), 2,
							screenHeight / 3 + line * spacing * 2,
							Graphics.TOP | Graphics.LEFT);
				}

				int scoreByLevel = core.model.levelScores[i];
				font.drawString(g, (1000 - scoreByLevel * 5) + " ", screenWidth,
						screenHeight / 3 + line * spacing * 2,
						Graphics.TOP | Graphics.RIGHT);
				line++;
			}
		}
	}

	/**
	 * Insert a step count into the high-score values.
	 * 
	 * @return Rank of the new entry, or -1 if it does not qualify
	 */
	private int insertScore(int scoreByte)
	{
		// Lower step counts rank higher. The loop walks the ranks through sortedOrder, finds the
		// first stored value strictly greater than the new one, and ripples values down one rank
		// from there, dropping the last. Ranks [10, 20, 9999, 9999, 9999] with 15 become [10, 15,
		// 20, 9999, 9999] and 1 is returned; a tie with an existing value ranks below it. Only
		// values move; insertName shifts names separately.
		int max = scoreValues.length;
		int newIdx = -1;
		int displaced;

		for (int i = 0; i < max; i++)
		{
			System.out.println("num=" + scoreValues[sortedOrder[i]]);

			if (scoreValues[sortedOrder[i]] > scoreByte)
			{
				int carried = scoreByte;

				// Shift the lower entries down by one
				for (int j = i; j < max; j++)
				{
					displaced = scoreValues[sortedOrder[j]];
					scoreValues[sortedOrder[j]] = carried;
					carried = displaced;
				}

				newIdx = i;
				break;
			}
		}

		return newIdx;
	}

	/**
	 * Insert player name into high-score list.
	 * 
	 * @param replaceIdx
	 *            Rank of ranked player
	 * @param content
	 *            User-entered name
	 */
	private void insertName(int replaceIdx, String content)
	{
		// Ripples names from replaceIdx to the end by array index, dropping the last one, so the
		// new name lands at replaceIdx.
		int max = scoreNames.length;
		String temp;

		for (int i = replaceIdx; i < max; i++)
		{
			temp = scoreNames[i];
			scoreNames[i] = content;
			content = temp;
		}
	}

	// Draw high-score list
	private void drawHighScores(Graphics g)
	{
		// The header alternates on blinkCounter: the name label for counts 0-9 and the score label
		// for 10-19, resetting past 20. Rank r shows slot sortedOrder[r]: the name with '-' turned
		// into spaces, or ___ if it is empty, and the score as 1000 - 5 * steps, with the 9999
		// empty marker shown as ____. sortedOrder must be built first; while it is still all
		// zeros, every row shows slot 0.
		String str = "";
		blinkCounter++;
		int spacing = font.ascent + font.descent;

		if (blinkCounter > 20)
		{
			blinkCounter = 0;
		}
		if (blinkCounter < 10)
		{
			font.drawString(g, CheckersCanvas.texts[textName], font.ascent * 2, screenHeight / 4 - 25,
					Graphics.TOP | Graphics.LEFT);
		}

		if (blinkCounter >= 10 && blinkCounter < 20)
		{
			font.drawString(g, CheckersCanvas.texts[textScore], screenWidth - 2,
					screenHeight / 4 - 25, Graphics.TOP | Graphics.RIGHT);
		}

		for (int i = 0; i < scoreValues.length; i++)
		{
			font.drawString(g, i + 1 + "", 2, 20 + screenHeight / 4
					+ i * spacing * 2 - 25, Graphics.TOP
					| Graphics.LEFT);
			String temp;
			str = "";

			// '-' in a stored name is shown as a space
			for (int j = 0; j < scoreNames[sortedOrder[i]].length(); j++)
			{
				temp = scoreNames[sortedOrder[i]].substring(j, j + 1);

				if (temp.equals("-"))
				{
					str += " ";
				}
				else
				{
					str += temp;
				}

			}

			if (str.equals(""))
			{
				font.drawString(
						g,
						"___",
						font.ascent * 2,
						20 + screenHeight / 4 + i * spacing * 2 - 25,
						Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				font.drawString(
						g,
						str,
						font.ascent * 2,
						20 + screenHeight / 4 + i * spacing * 2 - 25,
						Graphics.TOP | Graphics.LEFT);
			}

			if (scoreValues[sortedOrder[i]] == 9999)
			{
				font.drawString(g, "____", screenWidth - 2,
						20 + screenHeight / 4 + i * spacing * 2 - 25,
						Graphics.TOP | Graphics.RIGHT);
			}
			else
			{
				font.drawString(
						g,
						(1000 - scoreValues[sortedOrder[i]] * 5) + "",
						screenWidth - 2,
						20 + screenHeight / 4 + i * spacing * 2 - 25,
						Graphics.TOP | Graphics.RIGHT);
			}
		}
	}

	// Draw centered message
	private static void drawCenteredMessage(Graphics g, String text)
	{
		int spacing = font.ascent + font.descent;
		// Wraps the text in a box 10 pixels narrower than the screen, starting at screenHeight / 3
		// + 20, with height 6 * spacing.
		font.drawWrapped(g, text, 5, screenHeight / 3 + 20, screenWidth
				- 10, 6 * spacing, Graphics.TOP | Graphics.HCENTER);
	}

	// Draw the level selector
	private static void drawLevelIndicator(Graphics g)
	{
		// Shows the textChooseLevel text, then selectedLevel/maxLevel two line heights lower, with
		// an arrow on each side clipped to 9x9.
		int spacing = font.ascent + font.descent;
		int halfWidth;

		font.drawWrapped(g, CheckersCanvas.texts[textChooseLevel], 5, screenHeight / 3 + 25,
				screenWidth - 10, 80, Graphics.TOP | Graphics.HCENTER);
		font.drawString(g, selectedLevel + "/" + maxLevel, screenWidth / 2,
				screenHeight / 3 + 25 + 2 * spacing, Graphics.TOP
				| Graphics.HCENTER);

		char[] chars = (selectedLevel + "/" + maxLevel).toCharArray();
		halfWidth = font.textWidth(chars) / 2;

		// left arrow
		g.setClip(screenWidth / 2 - halfWidth - font.ascent - 5, screenHeight / 3
				+ 25 + 2 * spacing, 10 - 1, 10 - 1);
		g.drawImage(arrowImage, screenWidth / 2 - halfWidth - font.ascent - 5,
				screenHeight / 3 + 25 + 2 * spacing, 0);

		// right arrow
		g.setClip(screenWidth / 2 + halfWidth + 3, screenHeight / 3 + 25 + 2 * spacing,
				10 - 1, 10 - 1);
		g.drawImage(arrowImage, screenWidth / 2 + halfWidth + 3 - 9,
				screenHeight / 3 + 25 + 2 * spacing, 0);
	}

	/**
	 * Global state transition handler
	 * 
	 * @param newState
	 */
	public final void setState(int newState)
	{
		// Clears every CheckersCanvas input flag and KeyState before switching, so the flags that
		// caused the transition are not acted on again by the new screen. It then runs setup for
		// the state being entered; states without a case, such as 13, only get the clearing.
		CheckersCanvas.upPressed = false;
		CheckersCanvas.downPressed = false;
		CheckersCanvas.leftPressed = false;
		CheckersCanvas.rightPressed = false;
		CheckersCanvas.actionPressed = false;
		CheckersCanvas.backPending = false;
		CheckersCanvas.softKeyLeft = false;
		CheckersCanvas.softKeyRight = false;
		CheckersCanvas.resetRequested = false;
		KeyState.clear();

		screenState = newState;

		switch (screenState)
		{
			// Returning to the home menu resets the session: showingMenu, teamMode, level, mode
			// and slot layout. It also reloads the panel and title images when groundImages[0] is
			// null.
			case 0: // Main menu
				GameLoader.clearResources();
				CheckersCanvas.upPressed = false;
				CheckersCanvas.downPressed = false;
				CheckersCanvas.leftPressed = false;
				CheckersCanvas.rightPressed = false;
				CheckersCanvas.actionPressed = false;
				CheckersCanvas.backPending = false;
				CheckersCanvas.softKeyLeft = false;
				CheckersCanvas.softKeyRight = false;
				CheckersCanvas.resetRequested = false;
				KeyState.clear();
				CheckersCanvas.showingMenu = false;
				teamMode = false;
				stateFrame = 0;
				selectedLevel = 1;
				CheckersCanvas.mode = 0;
				slotTypes = new int[] { 0, 2, 2, 1, 2, 2 };
				menuMode = 3;

				try
				{
					if (groundImages[0] == null)
					{
						groundImages[1] = Image.createImage("/ground1.png");
						titleImage = Image.createImage("/tilte.png");
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;

			case 1:
				this.menuMode = 3;
			break;

			case 6: // Start menu
				this.menuMode = 3;
			break;

			case 16:
			{
				stateFrame = 0;
			}
			break;

			case 17:
				break;

			case 7:

			{
				menuMode = 3;
				this.core.variant = 0;
			}
			break;

			case 22:
				menuMode = 4;
				break;

			case 24:
				stateFrame = 0;
				menuMode = 4;
				break;

			case 29: // Options screen
				menuMode = 3;
				optionsMenu = new String[]
						{
							CheckersCanvas.texts[textLocalScores],
							CheckersCanvas.texts[textOnlineRanking]
						};
				break;

			case 25: // Exit game confirm
				break;

			case 26:
				menuMode = 3;
				// Entering either confirmation resets the session's level scores to six zeros.
				core.model.levelScores = new int[6];
				break;

			case 27:
				menuMode = 3;
				core.model.levelScores = new int[6];
				break;

			case 28: // Level select
				menuMode = 3;
				break;

			case 19:
				menuMode = 3;
				// The hex coordinates are rebuilt and rescaled each time state 19 is entered.
				this.initHexPositions();
				break;

			case 14:
				menuMode = 3;
				// Selector screens keep index 0 for their title.
				selectedIndex = 1;
				break;

			case 15:
				menuMode = 3;
				break;
				
			case 61:
				menuMode = 3;
				break;

			default:
				break;
		}
	}

	// Load launch URL configuration
	private void loadLaunchUrl()
	{
		try
		{
			// An exception is printed and leaves launchUrl null, which the home menu and openUrl
			// then treat as no URL.
			launchUrl = core.midlet.getAppProperty("URL_ECAP_GMG");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		System.out.println(launchUrl);
	}

	// Handle opening launch URL
	private void openUrl()
	{
		// Uses the same usable-value test as the home menu. ConnectionNotFoundException is printed
		// and ignored, so exitGame still quits afterwards.
		if (launchUrl != null && !launchUrl.equals("0")
				&& !launchUrl.equals("NULL") && !launchUrl.equals(""))
		{
			try
			{
				core.midlet.platformRequest(launchUrl);
				return;
			}
			catch (ConnectionNotFoundException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// Exit game and open launch URL if available
	private void exitGame()
	{
		if (launchUrl != null)
		{
			openUrl();
		}

		core.midlet.quitApp();
	}

	// Reset menu state to defaults
	private void resetMenu()
	{
		// Returns the cursor, frame counter and menuMode to their starting values before a new
		// screen is built.
		menuMode = 1;
		stateFrame = 0;
		selectedIndex = 0;
	}

	// Load background and UI images
	private static void loadGroundImages()
	{
		try
		{
			// Index 0 is skipped, so only ground1 and ground2 load here. An IOException stops the
			// remaining loads and leaves the later slots null.
			titleImage = Image.createImage("/tilte.png");

			for (int i = 0; i < groundImages.length; i++)
			{
				if (i == 0)
				{
					continue;
				}

				groundImages[i] = Image.createImage("/ground"
						+ i + ".png");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	// Draw username entry screen
	private void drawNameEntry(Graphics g)
	{
		// The three characters sit at the centre minus 20, the centre and the centre plus 20. The
		// marker below uses (nameCursor - 1) * 20, so it lines up with the character being edited.
		font.drawString(g, CheckersCanvas.texts[textInputName], (screenWidth / 2), screenHeight / 3 + 18, Graphics.TOP
				| Graphics.HCENTER);

		font.drawString(g, new String("" + nameChars[0]), (screenWidth / 2) - 20,
				screenHeight / 3 + 3 * font.ascent + 18, Graphics.TOP
				| Graphics.HCENTER);

		font.drawString(g, new String("" + nameChars[1]), (screenWidth / 2),
				screenHeight / 3 + 3 * font.ascent + 18, Graphics.TOP
				| Graphics.HCENTER);

		font.drawString(g, new String("" + nameChars[2]), (screenWidth / 2) + 20,
				screenHeight / 3 + 3 * font.ascent + 18, Graphics.TOP
				| Graphics.HCENTER);

		font.drawString(g, new String("-"), (screenWidth / 2)
				+ (nameCursor - 1) * 20, screenHeight / 3 + 3 * font.ascent
				+ 10 + 18, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Handle input for username entry.
	 */
	private void handleNameEntry()
	{
		// Mask 1 steps the current character backward and mask 2 forward through alphabet, both
		// wrapping between 0 and 36. From the untouched -1, mask 1 gives index 36 and mask 2 gives
		// 0 ('A'). Masks 4 and 8 move the cursor, wrapping over 0..2.
		if (KeyState.isPressed(1))
		{
			if (this.nameIndices[nameCursor] == 0
					|| this.nameIndices[nameCursor] == -1)
			{
				this.nameIndices[nameCursor] = 36;
			}
			else
			{
				this.nameIndices[nameCursor]--;
			}

			this.nameChars[this.nameCursor] = alphabet[this.nameIndices[nameCursor]]
					.charAt(0);
		}
		else if (KeyState.isPressed(2))
		{
			if (nameIndices[nameCursor] == 36 || nameIndices[nameCursor] == -1)
			{
				nameIndices[nameCursor] = 0;
			}
			else
			{
				nameIndices[nameCursor]++;
			}

			nameChars[nameCursor] = alphabet[this.nameIndices[nameCursor]]
					.charAt(0);
		}
		else if (KeyState.isPressed(4))
		{
			if (nameCursor == 0)
			{
				nameCursor = 2;
			}
			else
			{
				nameCursor--;
			}
		}
		else if (KeyState.isPressed(8))
		{
			if (nameCursor == 2)
			{
				nameCursor = 0;
			}
			else
			{
				nameCursor++;
			}
		}
		else if (KeyState.isPressed(65536)
				|| CheckersCanvas.softKeyLeft)
		{
			// Confirm stores the three characters in the table at rankIndex and shows the table by
			// direct assignment, so rankIndex stays set and the left key then leads to upload. The
			// table is saved afterwards.
			CheckersCanvas.softKeyLeft = false;
			enteredName = String.valueOf(nameChars);
			insertName(rankIndex, enteredName);
			screenState = 23;
			saveScores();
		}
	}

	// Save current level
	public static void saveLevel(int level)
	{
		// Stores [level, 0] under questMode2. loadLevel reads element 0 back and returns -1 when
		// nothing is stored.
		int[] score =
			{
				level, 0
			};
		ScoreStore store = ScoreStore.getInstance();
		store.saveInts("questMode2", score);
	}

	// Load current level
	public static int loadLevel()
	{
		int[] score = null;
		ScoreStore store = ScoreStore.getInstance();
		score = store.loadInts("questMode2");

		if (score != null)
		{
			return score[0];
		}

		return -1;
	}

	/**
	 * Save high-score list.
	 */
	private void saveScores()
	{
		// Values are stored as one int array in slot order, and each name under its own key with
		// the slot index appended. loadScores reads the same keys.
		ScoreStore store = ScoreStore.getInstance();
		store.saveInts("score_Data2", this.scoreValues);

		for (int i = 0; i < this.scoreNames.length; i++)
		{
			store.saveString("score_Str2" + i, this.scoreNames[i]);
		}
	}

	/**
	 * Load high-score list.
	 */
	private void loadScores()
	{
		// Fills the slots from storage and keeps the resetScores defaults for anything missing. A
		// stored value array is read for as many entries as scoreValues holds.
		int size = this.scoreValues.length;
		int[] scores = null;
		ScoreStore store = ScoreStore.getInstance();
		scores = store.loadInts("score_Data2");

		if (scores != null)
		{
			for (int i = 0; i < size; i++)
			{
				scoreValues[i] = scores[i];
			}
		}

		for (int i = 0; i < size; i++)
		{
			String names = store.loadString("score_Str2" + i);

			if (names != null)
			{
				this.scoreNames[i] = names;
			}
		}
	}

	// Reset high-score list
	private void resetScores()
	{
		// Five empty slots, marked by 9999 and ___, plus fresh sortedOrder and scoreUsed arrays;
		// buildSortOrder needs the all-zero scoreUsed.
		scoreValues = new int[] { 9999, 9999, 9999, 9999, 9999 };
		scoreNames = new String[]
				{ "___", "___", "___", "___", "___" };
		int len = scoreValues.length;
		sortedOrder = new int[len];
		scoreUsed = new int[len];
	}

	// Build sorted order index for high-score list
	private void buildSortOrder()
	{
		// A selection sort by index: rank r gets the slot returned by the r-th pickSmallestUnused
		// call, smallest step count first.
		int max = sortedOrder.length;

		for (int i = 0; i < max; i++)
		{
			sortedOrder[i] = pickSmallestUnused();
		}
	}

	// Find the index of the smallest unused score value and mark it used
	private int pickSmallestUnused()
	{
		// Starts from the first unused slot, then takes any later unused slot with a strictly
		// smaller value, so ties keep the lower slot first. Values [20, 10, 20, 9999, 9999] give
		// the order 1, 0, 2, 3, 4. If every slot is already used, slot 0 is returned.
		int slot = 0;
		int lowest = 0;
		int max = scoreValues.length;

		for (int i = 0; i < max; i++)
		{
			if (scoreUsed[i] != 0)
			{
				continue;
			}

			slot = i;
			lowest = scoreValues[i];
			break;
		}

		for (int i = slot + 1; i < max; i++)
		{
			if (scoreUsed[i] != 0)
			{
				continue;
			}

			if (scoreValues[i] < lowest)
			{
				slot = i;
				lowest = scoreValues[i];
			}
		}

		scoreUsed[slot] = 1;
		return slot;
	}

	/**
	 * Find the lowest step count among the completed levels.
	 * 
	 * @return Lowest step count
	 */
	private int findBestSessionScore()
	{
		// Seeds best with the first level whose levelStates entry is 0, then keeps the smallest
		// later one. Scores [12, 8, 15] with states [0, 1, 0] give 12; with no such level the
		// result is 0.
		int best = 0;
		int i = 0;
		int len = core.model.levelScores.length;

		for (i = 0; i < len; i++)
		{
			if (core.model.playerTypes[i] == 0)
			{
				best = core.model.levelScores[i];
				break;
			}
		}

		for (int j = i + 1; j < len; j++)
		{
			if (core.model.playerTypes[j] == 0)
			{
				if (core.model.levelScores[j] < best)
				{
					best = core.model.levelScores[j];
				}
			}
		}

		return best;
	}
}
