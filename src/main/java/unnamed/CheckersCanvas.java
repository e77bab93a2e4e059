/*
 * A full-screen MIDP canvas that runs a board game's screens as a state machine held in the static
 * gameState: 1 shows a loading bar, 2 is play, 3 starts play, 4 sets up the board, 5 and 6 are
 * result overlays, and 7 is the menu. Each tickFrame polls KeyState, asks for a repaint and sleeps
 * 80 ms. Each paint runs drawScene into a 176x220 off-screen buffer and then copies that buffer to
 * the screen, shifted by scrollX/scrollY during play. drawScene updates the selector or the menu,
 * then runs handleInput, then draws for the current state, so input changes show on the same
 * frame. Pieces are drawn with twelve AnimationPlayer sprites, a pair for each block of ten piece
 * indices. Pieces glide toward target positions that drawBoard writes into model.pieces on every
 * frame.
 */
package unnamed;

import game.CheckersMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds both the MIDP callbacks and the per-frame game logic. Many fields are public or static,
 * and static fields of GameEngine, Controller, KeyState and Status are read and written here as
 * well.
 */
public final class CheckersCanvas extends Canvas
{
  public final int[] masks;

  /**
   * While true during play (Status 2 or 4), key mask 16384 jumps straight to state 5, and key mask
   * 32768 jumps to state 6 when mode is 0.
   */
  public boolean actionReady;

  /**
   * Picks the branch taken by drawScene and handleInput. The constructor sets it to 7 (menu),
   * resetGame sets 1 (loading), updateLoading sets 3 or 4, resetBoard sets 3 and startGame sets 2.
   */
  public static int gameState = 0;

  public CheckersMidlet midlet;

  /**
   * Incremented once per paint. The blink phases all derive from it: %4 < 2 for bobbing effects,
   * %10 for soft-key labels and prompts, and %2 for the marker strip frame.
   */
  public int frameCounter;

  /**
   * Runs from 0 to 100. A value of 0 on entry to updateLoading starts a new loader thread, so it
   * must be reset to 0 before each load.
   */
  public int loadProgress;

  /**
   * offsetX/offsetY are added to every coordinate passed through drawImageAt and setClipArea.
   */
  public int offsetX;

  public int offsetY;

  /**
   * The 240x320 initial values are replaced with 176x220 by setDefaultSize in the constructor,
   * before the back buffer is created.
   */
  public static int screenWidth = 240;

  public static int screenHeight = 320;

  public GameModel model;

  /**
   * Despite the name, this indexes model.pieces and not cells. It holds the piece whose state
   * column [5] is non-zero, or -1 when there is none.
   */
  public int selectedCell;

  /**
   * Set when Status.state is 3 and consumed once Status.state is 1, where it turns into
   * moveAnimating.
   */
  public boolean moveRequested;

  /**
   * While true, drawPieces counts moveTimer up to delayLimit, selector.update is skipped, and the
   * Status 2/4 input branch does nothing.
   */
  public boolean moveAnimating;

  private int moveTimer;

  /**
   * hintX/hintY hold the last draw position of the model.activeIndex piece. The value -10 places
   * it off the board after a reset.
   */
  private int hintX;

  private int hintY;

  /**
   * Current step of the animateHint sequence. It advances at most one step per frame and returns
   * to 0 when the sequence ends.
   */
  private int blinkStep;

  public static boolean animating;

  /**
   * Counts how many times cursorSprite.draw has returned true since the last completed blink.
   */
  private int blinkCount;

  /**
   * Piece whose column [6] animateHint clears once its blink sequence finishes.
   */
  public int pendingIndex;

  /**
   * Cell that animation type 3 blinks over. It is reset to -1 when that animation ends.
   */
  public static int animTarget;

  /**
   * Fifteen marker rows of five ints each: [0] active flag, [1] and [2] screen x/y written by
   * drawBoard, [3] cell number, and [4] the cell's column 10 value written by collectMarkers.
   */
  public int[][] markers;

  public Controller selector;

  /**
   * highlightX/Y and selectX/Y are rewritten by drawBoard on every frame and read by drawHighlight
   * later in the same frame. hasHighlight and hasSelection gate their use.
   */
  public int highlightX;

  public int highlightY;

  public int selectX;

  public int selectY;

  public boolean hasHighlight;

  public boolean hasSelection;

  public static boolean showingMenu;

  public String message;

  /**
   * Localised strings indexed by the GameEngine.text* constants.
   */
  public static String[] texts;

  public GameEngine menuScreen;

  /**
   * Cleared just before the loader thread starts. updateLoading does not leave state 1 until it is
   * true.
   */
  public boolean loaded;

  private ResourceLoadThread loaderThread;

  public Image pieceImage;

  public Image selectImage;

  public Image[] effectImages;

  public Image tileImage;

  public Image cursorImage;

  public Image buttonImage;

  /**
   * Tiled down the screen by drawBackground. When it is null, a solid fill is used instead.
   */
  public static Image backgroundImage;

  /**
   * After a menu or loading frame it is reset to 0. The next two play-state paints only count up
   * and copy nothing, so the buffer is first shown on the third frame.
   */
  public int warmupFrames;

  /**
   * Twelve players. Even slots draw idle pieces of a ten-index block; the following odd slot
   * animates and draws that block's moving or hinted piece.
   */
  public AnimationPlayer[] sprites;

  public static boolean[] slotUsed = new boolean[3];

  public static int[] slotCounts = new int[3];

  public AnimationPlayer cursorSprite;

  /**
   * Mode 1 loads /questmode.lang and uses level progression up to 65. Mode 0 uses model.setup and
   * stage advances.
   */
  public static int mode;

  /**
   * Copied from GameEngine.selectedIndex when the screenState 15 choice is confirmed. It selects
   * timeouts[1] over timeouts[0] and, at 0, the per-block start animations in placePiece.
   */
  public int variant;

  /**
   * Rows are the block rows chosen in setPieceState; columns are piece states. Each entry is the
   * animation to play for that state.
   */
  public int[][] transitionTable;

  /**
   * Two frame counts used as move-delay limits, chosen by variant.
   */
  public int[] timeouts;

  public int delayLimit;

  public boolean needsRedraw;

  public static boolean showingInfo;

  /**
   * Stays true while the board is not flipped. The first flipped frame re-encodes moveList and
   * clears it, so later flipped frames reuse cachedMoves.
   */
  public static boolean needsRecache;

  private byte[] cachedMoves;

  public Graphics backBufferGraphics;

  /**
   * Off-screen image that each frame is built in. paint copies it to the screen, with or without
   * the scroll offset.
   */
  public Image backBuffer;

  /**
   * scrollX/scrollY are screen offsets for the back buffer. clampScroll keeps them at or below 0.
   */
  public static int scrollX;

  public static int scrollY;

  /**
   * Buffer position of whichever cursor cell drawBoard visited last in the frame. drawHighlight
   * centres the view on it.
   */
  public static int cursorScreenX;

  public static int cursorScreenY;

  /**
   * Vertical offset of the scrolling intro text. It is reset to 80 whenever the info text is not
   * showing.
   */
  public static int introOffset = 80;

  /**
   * Edge flags set by keyPressed and cleared in bulk by resetGame, resetBoard and startGame, so a
   * key held across a screen change does not act on the next screen.
   */
  public static boolean upPressed;

  public static boolean downPressed;

  public static boolean leftPressed;

  public static boolean rightPressed;

  public static boolean actionPressed;

  public static boolean backPending;

  public static boolean softKeyLeft;

  public static boolean softKeyRight;

  public static boolean resetRequested;

  /**
   * The order matters. setDefaultSize runs before the back buffer is created, so the buffer is
   * 176x220. menuScreen exists before gameState becomes 7, because state 7 draws through it.
   */
  public CheckersCanvas(CheckersMidlet midletRef) {
    masks = new int[] { 32, 128, 2048, 8192 };
    actionReady = false;
    selectedCell = -1;
    moveRequested = false;
    moveAnimating = false;
    effectImages = new Image[2];
    timeouts = new int[2];
    setFullScreenMode(true);
    midlet = midletRef;
    setDefaultSize();
    sprites = new AnimationPlayer[12];
    markers = new int[15][5];
    // The loader object is not stored; it only receives this canvas.
    new GameLoader(this);
    menuScreen = new GameEngine(this);
    // The buffer is fixed at 176x220 no matter how large the device screen is. clampScroll assumes
    // the same size.
    backBuffer = Image.createImage(screenWidth, screenHeight);
    backBufferGraphics = backBuffer.getGraphics();
    KeyState.clear();
    gameState = 7;
  }

  /**
   * Sets the logical drawing size used for the buffer, layout and clipping. The real canvas size
   * is read separately through getWidth and getHeight in clampScroll.
   */
  private static void setDefaultSize() {
    screenWidth = 176;
    screenHeight = 220;
  }

  /**
   * Drops the menu artwork held by GameEngine, asks for garbage collection so the memory can be
   * reused by the next load, clears every key flag and enters state 1, which starts resource
   * loading.
   */
  public static void resetGame() {
    GameEngine.groundImages[0] = null;
    GameEngine.groundImages[1] = null;
    GameEngine.titleImage = null;
    System.gc();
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
    gameState = 1;
  }

  /**
   * The whole frame is rebuilt into the back buffer first. Only the finished buffer, plus a small
   * HUD in play, reaches the real screen.
   */
  public final void paint(Graphics graphics) {
    ++frameCounter;
    drawScene(backBufferGraphics);
    // Menus and loading are copied at 0,0 without scrolling, and the warm-up count is restarted
    // for the next play screen.
    if (showingMenu || gameState == 7 || gameState == 1) {
      graphics.drawImage(backBuffer, 0, 0, 0);
      warmupFrames = 0;
    } else if (warmupFrames > 1) {
      graphics.drawImage(backBuffer, CheckersCanvas.scrollX, CheckersCanvas.scrollY, 0);
      // The HUD is drawn onto the screen graphics after the buffer is copied, so it stays in place
      // while the board scrolls underneath.
      if (!showingMenu && gameState == 2 && !showingInfo) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawImageAt(graphics, buttonImage, GameEngine.font.ascent - 3, GameEngine.screenHeight - buttonImage.getHeight() - 4, Graphics.TOP | Graphics.LEFT);
        // Mode 1 shows the level label and number. Otherwise the player label and number appear
        // only when the current player's type is 0.
        if (mode == 1) {
          graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
          GameEngine.font.drawString(graphics, texts[GameEngine.textLevel], GameEngine.screenWidth - 5, 4, Graphics.TOP | Graphics.RIGHT);
          GameEngine.font.drawString(graphics, String.valueOf(GameEngine.selectedLevel), GameEngine.screenWidth - 5, 12, Graphics.TOP | Graphics.RIGHT);
        } else if (model.playerTypes[model.currentPlayer - 1] == 0) {
          GameEngine.font.drawString(graphics, texts[GameEngine.textPlayer], GameEngine.screenWidth - 5, 4, Graphics.TOP | Graphics.RIGHT);
          GameEngine.font.drawString(graphics, String.valueOf(model.currentPlayer), GameEngine.screenWidth - 9, 12, Graphics.TOP | Graphics.RIGHT);
        }
      }
    } else {
      ++warmupFrames;
    }
    graphics.setColor(16777215);
  }

  /**
   * Stacks the image vertically one more time than fits. Example: a screenHeight of 220 with a
   * 64-pixel tile gives 220/64 + 1 = 4 rows, covering 256 pixels, so there is no gap at the
   * bottom.
   */
  public static void drawBackground(Graphics graphics) {
    if (backgroundImage != null) {
      int tileHeight = backgroundImage.getHeight();
      int tiles = screenHeight / tileHeight + 1;
      for (int row = 0; row < tiles; row++) {
        graphics.drawImage(backgroundImage, 0, row * tileHeight, 0);
      }
    } else {
      graphics.setColor(7871388);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
  }

  /**
   * Runs once per paint. RuntimeExceptions are caught and printed, so one failing frame does not
   * stop later frames.
   */
  private void drawScene(Graphics graphics) {
    if (selector != null) {
      // Cleared before the selector's update, so handleInput never sees a true value left over
      // from an earlier frame.
      selector.hasTarget = false;
    }
    graphics.setClip(0, 0, screenWidth, screenHeight);
    try {
      if (gameState == 2) {
        if (!showingMenu) {
          // The selector is frozen while the intro text is showing or a move is animating.
          if (!showingInfo && !moveAnimating) {
            selector.update();
          }
        } else {
          menuScreen.update();
        }
      }
      // Runs after the updates and before the drawing switch, so a state change made here is drawn
      // on this same frame.
      handleInput();
      switch (gameState) {
        case 1: {
          graphics.setClip(0, 0, screenWidth, screenHeight);
          GameEngine.drawLoadingBar(graphics, loadProgress);
          // The bar is drawn with the current progress before updateLoading advances it, so the
          // display lags one step behind.
          updateLoading();
          return;
        }
        case 2: {
          if (showingMenu) {
            menuScreen.draw(graphics);
          } else {
            // drawBoard must come before drawPieces and drawHighlight. It writes each piece's
            // target position and sets hasHighlight, hasSelection and the cursor position for the
            // frame.
            drawBackdrop(graphics);
            drawBoard(graphics, model.moveList);
            drawMarkers(graphics);
            drawPieces(graphics);
            animateHint(graphics);
            drawHighlight(graphics);
            drawIntro(graphics);
            drawLoadingText(graphics);
          }
          // Status 100 is set by drawPieces once a move finishes and selector.gameOver is set.
          // Here it picks the result screen.
          if (Status.state == 100) {
            if (mode == 1) {
              gameState = 5;
            } else {
              // Later checks can override earlier ones. With blueLeft 0, teamMode false and
              // hasDraw false, state 6 is set and then replaced by 5. While model.waiting is true,
              // only the redLeft test can act.
              if (model.redLeft <= 0) {
                gameState = 5;
              }
              if (!model.waiting) {
                if (model.blueLeft == 0) {
                  gameState = 6;
                }
                if (!GameEngine.teamMode && !model.hasDraw && model.blueLeft <= 0) {
                  gameState = 5;
                  return;
                }
              } else {
                return;
              }
            }
          }
          return;
        }
        case 3: {
          startGame();
          return;
        }
        case 5: {
          drawBackdrop(graphics);
          drawBoard(graphics, model.moveList);
          drawMarkers(graphics);
          drawPieces(graphics);
          animateHint(graphics);
          drawHighlight(graphics);
          // The buffer is copied at scrollX/scrollY, so the overlay subtracts the scroll to stay
          // fixed on screen. Example: scrollX = -30 gives xPos = 30, and text at buffer x 32
          // appears at screen x 2.
          int width = GameEngine.screenWidth;
          int height = GameEngine.screenHeight;
          int xPos = -CheckersCanvas.scrollX;
          int yPos = -CheckersCanvas.scrollY;
          graphics.setClip(xPos, yPos, width, height);
          int offset = 0;
          // When both labels do not fit side by side, they alternate
          if (GameEngine.font.textWidth(CheckersCanvas.texts[GameEngine.textOk].toCharArray())
              + GameEngine.font.textWidth(CheckersCanvas.texts[GameEngine.textBack].toCharArray()) > width - 5) {
            // This is used only as a flag that the two labels do not fit side by side.
            offset = 10;
          }
          if (mode == 1) {
            if (offset == 0) {
              GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textOk],
                  2 + xPos, height - GameEngine.font.ascent / 2 + yPos, Graphics.BOTTOM | Graphics.LEFT);
              GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textBack],
                  width - 2 + xPos, height - GameEngine.font.ascent / 2 + yPos, Graphics.BOTTOM | Graphics.RIGHT);
            } else if (frameCounter % 10 >= 5) {
              GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textOk],
                  2 + xPos, height - GameEngine.font.ascent / 2 + yPos, Graphics.BOTTOM | Graphics.LEFT);
            } else {
              GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textBack],
                  width - 2 + xPos, height - GameEngine.font.ascent / 2 + yPos, Graphics.BOTTOM | Graphics.RIGHT);
            }
            GameEngine.font.drawWrapped(graphics, CheckersCanvas.texts[GameEngine.textPrompt],
                2 + xPos, height / 2 + yPos - 25, width - 4, 50, Graphics.TOP | Graphics.HCENTER);
            return;
          }
          // Outside mode 1, team games show the winner label and other games show the wrapped
          // prompt. Either way only OK is offered.
          if (GameEngine.teamMode) {
            GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textWinner],
                width / 2 + xPos, height / 2 + yPos - 25, Graphics.TOP | Graphics.HCENTER);
          } else {
            GameEngine.font.drawWrapped(graphics, CheckersCanvas.texts[GameEngine.textPrompt],
                2 + xPos, height / 2 + yPos - 25, width - 4, 50, Graphics.TOP | Graphics.HCENTER);
          }
          GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textOk],
              2 + xPos, height - 1 + yPos, Graphics.BOTTOM | Graphics.LEFT);
          return;
        }
        // Same board underneath as state 5. The overlay is the game-over label centred and message
        // in the bottom-right corner.
        case 6: {
          drawBackdrop(graphics);
          drawBoard(graphics, model.moveList);
          drawMarkers(graphics);
          drawPieces(graphics);
          animateHint(graphics);
          drawHighlight(graphics);
          int width = GameEngine.screenWidth;
          int height = GameEngine.screenHeight;
          int xPos = -CheckersCanvas.scrollX;
          int yPos = -CheckersCanvas.scrollY;
          graphics.setClip(xPos, yPos, width, height);
          GameEngine.font.drawString(graphics, CheckersCanvas.texts[GameEngine.textGameOver],
              width / 2 + xPos, height / 2 + yPos - 30, Graphics.TOP | Graphics.HCENTER);
          GameEngine.font.drawString(graphics, message, width - 1 + xPos, height - 1 + yPos, Graphics.BOTTOM | Graphics.RIGHT);
          return;
        }
        case 7: {
          menuScreen.draw(graphics);
          return;
        }
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  /**
   * One frame step: KeyState.tick, then a repaint request, then an 80 ms sleep. Because repaint
   * only queues a paint, the frame rate is at most about 12.5 per second.
   */
  public final void tickFrame() {
    try {
      KeyState.tick();
      repaint();
      try {
        Thread.sleep(80L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      return;
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs before the drawing in every frame. Inside play, the Status.state sub-switch moves the
   * selected piece through its states: 3 arms a move, 1 starts its animation, and 2 or 4 handle
   * picking up, dropping and cancelling.
   */
  private void handleInput() {
    switch(gameState) {
    case 2:
        switch (Status.state) {
        case 1:
            // A move armed in Status 3 starts animating only once Status.state reaches 1. The
            // piece is put into state 2 for the move.
            if (moveRequested) {
                moveRequested = false;
                moveAnimating = true;
                if (selectedCell != -1) {
                    // The explicit write keeps column 5 set even when Controller.enabled is false,
                    // because setPieceState only writes it when enabled.
                    model.pieces[selectedCell][5] = 2;
                    setPieceState(selectedCell, 2, true);
                }
            }
            if (KeyState.isPressed(1048576)) {
                if (showingInfo) {
                    showingInfo = false;
                }
            }
            break;
        case 2:
        case 4:
            // All of this is skipped while a move is animating, so keys pressed during the
            // animation are ignored here.
            if (!moveAnimating) {
                if (actionReady) {
                    if (KeyState.isPressed(16384)) {
                        gameState = 5;
                    } else if (KeyState.isPressed(32768)
                            && mode == 0) {
                        gameState = 6;
                    }
                }
                // Mask 1048576 or a pending back request leads to the confirm branch below.
                // Otherwise, mask 65536 opens the pause menu, only in Status 2, or closes it if it
                // is already open.
                if (!KeyState.isPressed(1048576) && !backPending) {
                    if (KeyState.isPressed(65536) && Controller.enabled) {
                        KeyState.clear();
                        if (!showingMenu) {
                            if (Status.state == 2) {
                                showingMenu = true;
                                GameEngine.screenState = 17;
                                menuScreen.menuMode = 1;
                            }
                        } else {
                            menuScreen.menuMode = 3;
                        }
                    }
                } else {
                    backPending = false;
                    if (!showingMenu && !showingInfo) {
                        if (selectedCell != -1) {
                            // State 7 (picked up in drawPieces) becomes state 1 only if the active
                            // cell's piece is a legal piece for the current player and the
                            // selector found a target this frame.
                            if (model.pieces[selectedCell][5] == 7) {
                                if (Controller.isLegalMove(
                                        model.currentPlayer - 1,
                                        model.cellData[model.activeCell][7])) {
                                    if (selector.hasTarget) {
                                        model.pieces[selectedCell][5] = 1;
                                        setPieceState(selectedCell, 1, true);
                                    }
                                }
                            } else if (model.pieces[selectedCell][5] == 1) {
                                if (!selector.moved) {
                                    if (model.targetCell != -1) {
                                        if (Controller
                                                .isLegalMove(
                                                        model.currentPlayer - 1,
                                                        model.cellData[model.targetCell][7])) {
                                            model.pieces[selectedCell][5] = 0;
                                            setPieceState(selectedCell, 0, true);
                                            if (Controller.enabled) {
                                                selectedCell = -1;
                                            }
                                        }
                                    } else if (model.pieces[selectedCell][5] == 1) {
                                        setPieceState(selectedCell, 0, true);
                                    }
                                } else {
                                    if (Controller
                                            .isLegalMove(
                                                    model.currentPlayer - 1,
                                                    model.cellData[model.activeCell][7])) {
                                        model.pieces[selectedCell][5] = 0;
                                        setPieceState(selectedCell, 0, true);
                                        selectedCell = selector.pendingTarget;
                                        selector.moved = false;
                                        if (selector.hasTarget) {
                                            model.pieces[selectedCell][5] = 1;
                                            setPieceState(selectedCell, 1, true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A tap, a release or resetRequested cancels a pick-up: a piece still in state 7
                // returns to 0.
                if (KeyState.wasTapped()
                        || KeyState.wasReleased() || resetRequested) {
                    resetRequested = false;
                    if (selectedCell != -1) {
                        if (model.pieces[selectedCell][5] == 7) {
                            model.pieces[selectedCell][5] = 0;
                            setPieceState(selectedCell, 0, true);
                            if (Controller.enabled) {
                                selectedCell = -1;
                            }
                            return;
                        }
                    }
                }
            }
            break;
        // Arms the move. The piece goes to state 4, and the next Status 1 frame turns
        // moveRequested into an animation.
        case 3:
            if (selectedCell != -1) {
                moveRequested = true;
                model.pieces[selectedCell][5] = 4;
                setPieceState(selectedCell, 4, false);
            }
            break;
        case 5:
            break;
        default:
            break;
        }
        break;
    // Board setup. Both branches end in resetBoard, which sets gameState to 3, so startGame runs
    // on the next frame. Example: stage 2 calls model.advance twice after setup.
    case 4:
        if (mode == 1) {
            model.questData = model.searcher.loadTable("/questmode.lang");
            model.prepare();
            model.layout();
            resetBoard();
        } else {
            model.setup();
            
            if (model.stage == 1) {
                model.advance();
            } else if (model.stage == 2) {
                model.advance();
                model.advance();
            }
            
            resetBoard();
            model.levelScores = new int[6];
        }
        break;
    // Mode 1 result keys. Mask 131072 returns to the level menu and mask 65536 or 1048576 plays
    // on. Both step selectedLevel while it is below 65 and save a new maximum. Example: level 10
    // with maxLevel 10 saves 11 and moves to 11.
    case 5:
    case 6:
        if (mode == 1) {
            if (KeyState.isPressed(131072)) {
                gameState = 7;
                menuScreen.menuMode = 4;
                GameEngine.selectedIndex = 0;
                if (GameEngine.selectedLevel < 65) {
                    if (GameEngine.selectedLevel >= GameEngine.maxLevel) {
                        GameEngine.saveLevel(GameEngine.selectedLevel + 1);
                    }
                    ++GameEngine.selectedLevel;
                }
                menuScreen.setState(0);
                return;
            }
            if (KeyState.isPressed(65536)
                    || KeyState.isPressed(1048576)) {
                if (GameEngine.selectedLevel < 65) {
                    if (GameEngine.selectedLevel >= GameEngine.maxLevel) {
                        GameEngine.saveLevel(GameEngine.selectedLevel + 1);
                    }
                    ++GameEngine.selectedLevel;
                    gameState = 4;
                    return;
                }
                // Finishing level 65 saves 65 and returns to the menu instead of starting another
                // level.
                if (GameEngine.selectedLevel == 65) {
                    gameState = 7;
                    GameEngine.saveLevel(GameEngine.selectedLevel);
                    menuScreen.setState(0);
                    menuScreen.menuMode = 4;
                    GameEngine.selectedIndex = 0;
                    return;
                }
            }
        } else if (gameState == 5) {
            if (KeyState.isPressed(65536) || softKeyLeft) {
                softKeyLeft = false;
                GameEngine.screenState = 21;
                gameState = 7;
                return;
            }
        } else if (gameState == 6) {
            if (KeyState.isPressed(131072) || softKeyRight) {
                softKeyRight = false;
                menuScreen.setState(0);
                gameState = 7;
                menuScreen.menuMode = 4;
                GameEngine.selectedIndex = 0;
                return;
            }
        }
        break;
    // Menu frames only update the menu here. The in-play pause menu is updated earlier, in
    // drawScene.
    case 7:
        menuScreen.update();
        break;
    default:
        return;
    }
}

    /**
     * Clears input, lays out every player's pieces, resets the searcher, scores and outcomes, then
     * has the model refresh. It leaves the game in Status 1 with no selection and gameState 3, so
     * startGame runs next. selector must already exist.
     */
    private void resetBoard() {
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
        placePieces();
        hintX = -10;
        hintY = -10;
        model.searcher.clear();
        model.searcher.reset();
        model.flipped = false;
        for (int i = 0; i < model.searcher.aiScore.length; i++) {
            model.searcher.aiScore[i] = 0;
            model.searcher.playerScore[i] = 0;
        }
        model.currentPlayer = 0;
        model.currentPlayer = 0;
        for (int i = 0; i < model.searcher.flags.length; i++) {
            model.searcher.flags[i] = 0;
        }
        // Each entry of searcher.finished is set to true.
        for (int i = 0; i < model.searcher.finished.length; i++) {
            // Every seat starts out on its opening book when the board is reset.
            model.searcher.finished[i] = true;
        }
        for (int i = 0; i < model.searcher.aiScore.length; i++) {
            model.searcher.aiScore[i] = 0;
        }
        for (int i = 0; i < model.searcher.playerScore.length; i++) {
            model.searcher.playerScore[i] = 0;
        }
        for (int i = 0; i < selector.outcomes.length; i++) {
            selector.outcomes[i] = 0;
        }
        model.refresh();
        model.searcher.dirty = false;
        Status.state = 1;
        moveTimer = 0;
        if (selectedCell != -1) {
            model.pieces[selectedCell][5] = 0;
        }
        moveAnimating = false;
        moveRequested = false;
        selector.gameOver = false;
        selectedCell = -1;
        gameState = 3;
    }

    /**
     * If the canvas is hidden mid-game, the pause menu is opened, so play does not go on unseen.
     */
    public final void hideNotify() {
        super.hideNotify();
        switch (gameState) {
            case 2:
                showingMenu = true;
                if (menuScreen != null) {
                    GameEngine.screenState = 17;
                    menuScreen.menuMode = 1;
                }
                break;
            default:
                break;
        }

    }

    public final void showNotify() {
        super.showNotify();
    }

    /**
     * Every key press is ignored while Controller.enabled is false. Otherwise the code goes to
     * KeyState for polling and sets the direct flags below. Directions accept a negative code, its
     * positive twin, or a keypad digit: Canvas.KEY_NUM2/8/4/6 (50/56/52/54) for up, down, left and
     * right, and KEY_NUM5 (53) for action.
     */
    public final void keyPressed(int keyCode) {
        if (Controller.enabled) {
            super.keyPressed(keyCode);
            KeyState.press(keyCode);
            // During play and loading only the soft keys act here. The left soft key toggles the
            // pause menu exactly as mask 65536 does in handleInput.
            if (gameState == 2 || gameState == 1) {
                if (keyCode == -21 || keyCode == 21) {
                    softKeyLeft = true;
                    if (!showingMenu) {
                        softKeyLeft = false;
                        KeyState.clear();
                        if (Status.state == 2) {
                            showingMenu = true;
                            GameEngine.screenState = 17;
                            menuScreen.menuMode = 1;
                        }
                    } else {
                        menuScreen.menuMode = 3;
                    }
                } else if (keyCode == -22 || keyCode == 22) {
                    if (showingMenu) {
                        softKeyRight = true;
                    }
                }
            } else {
                if (keyCode == -20 || keyCode == 20 || keyCode == 53) {
                    actionPressed = true;
                }
                if (keyCode == -1 || keyCode == 1 || keyCode == 50) {
                    upPressed = true;
                }
                if (keyCode == -6 || keyCode == 6 || keyCode == 56) {
                    downPressed = true;
                }
                if (keyCode == -2 || keyCode == 2 || keyCode == 52) {
                    leftPressed = true;
                }
                if (keyCode == -5 || keyCode == 5 || keyCode == 54) {
                    rightPressed = true;
                }
                if (keyCode == -21 || keyCode == 21) {
                    softKeyLeft = true;
                } else if (keyCode == -22 || keyCode == 22) {
                    softKeyRight = true;
                }
            }
            // The labelled block lets the screenState 15 handling break out early and skip the
            // fall-through that starts a new game.
            screenKeys: {
                if (GameEngine.screenState == 17) {
                    if (keyCode == -22 || keyCode == 22) {
                        softKeyRight = true;
                    }
                } else if (GameEngine.screenState == 2) {
                    if (keyCode == -22 || keyCode == 22) {
                        KeyState.clear();
                        softKeyRight = false;
                        if (!showingMenu) {
                            menuScreen.setState(0);
                        } else {
                            menuScreen.setState(17);
                        }
                    }
                    if (keyCode == -21 || keyCode == 21 || keyCode == -6
                            || keyCode == 56) {
                        menuScreen.optionIndex++;
                        if (menuScreen.optionIndex >= menuScreen.optionCount) {
                            menuScreen.optionIndex = 0;
                        }
                    }
                } else if (GameEngine.screenState == 4) {
                    if (keyCode == -22 || keyCode == 22) {
                        softKeyRight = false;
                        KeyState.clear();
                        menuScreen.setState(0);
                    }
                } else if (GameEngine.screenState == 19) {
                    if (keyCode == -1 || keyCode == 1 || keyCode == 50) {
                        if (GameEngine.selectedIndex > 0) {
                            GameEngine.selectedIndex--;
                        }
                    } else if (keyCode == -6 || keyCode == 6 || keyCode == 56) {
                        if (GameEngine.selectedIndex < GameEngine.slotTypes.length - 1) {
                            GameEngine.selectedIndex++;
                        }
                    } else if (keyCode == -2 || keyCode == 2 || keyCode == 52) {
                        GameEngine.slotTypes[GameEngine.selectedIndex]--;
                        if (GameEngine.slotTypes[GameEngine.selectedIndex] < 0) {
                            GameEngine.slotTypes[GameEngine.selectedIndex] = 2;
                        }
                    } else if (keyCode == -5 || keyCode == 5 || keyCode == 54) {
                        GameEngine.slotTypes[GameEngine.selectedIndex]++;
                        if (GameEngine.slotTypes[GameEngine.selectedIndex] > 2) {
                            GameEngine.slotTypes[GameEngine.selectedIndex] = 0;
                        }
                    } else if (keyCode == -21 || keyCode == 21) {
                        softKeyLeft = true;
                    } else if (keyCode == -22 || keyCode == 22) {
                        softKeyRight = true;
                    }
                } else if (GameEngine.screenState == 15) {
                    if (keyCode == -21 || keyCode == 21 || keyCode == -20
                            || keyCode == 20 || keyCode == 53) {
                        KeyState.clear();
                        if (mode == 1) {
                            GameEngine.maxLevel = GameEngine.loadLevel();
                            if (GameEngine.maxLevel > 1) {
                                menuScreen.setState(28);
                                variant = GameEngine.selectedIndex;
                                GameEngine.selectedIndex = 0;
                                break screenKeys;
                            }
                            GameEngine.maxLevel = 1;
                        }
                        resetGame();
                        menuScreen.setState(17);
                        variant = GameEngine.selectedIndex;
                        GameEngine.selectedIndex = 0;
                    }
                }
            }
            // The action key dismisses the intro text in every state.
            if ((keyCode == -20 || keyCode == 20 || keyCode == 53)
                    && showingInfo) {
                showingInfo = false;
                KeyState.clear();
            }
        }
    }

    /**
     * Unlike presses, releases always reach KeyState, even while Controller.enabled is false.
     */
    public final void keyReleased(int keyCode) {
        super.keyReleased(keyCode);
        KeyState.release(keyCode);
    }

    /**
     * Starts the loader thread when progress is 0, advances the bar, and leaves loading only when
     * progress is 100 and loaded is true. The first load goes straight to state 3; later loads go
     * to state 4, which sets up the board first.
     */
    private void updateLoading() {
        if (loadProgress == 0) {
            loaded = false;
            loaderThread = new ResourceLoadThread();
            loaderThread.start();
        }
        // Once loaded, each step halves the gap to 101. Using 101 instead of 100 keeps the step at
        // 1 or more: 50, 75, 88, 94, 97, 99, 100. Before loading finishes, the bar creeps up by 1
        // and stalls at 100.
        if (loaded) {
            loadProgress += (101 - loadProgress) / 2;
        } else {
            loadProgress++;
        }
        if (loadProgress > 100) {
            loadProgress = 100;
        }
        if (loadProgress == 100 && loaded) {
            loadProgress = 0;
            loaderThread = null;
            if (!GameLoader.initialized) {
                gameState = 3;
                GameLoader.initialized = true;
                hintX = -10;
                hintY = -10;
            } else {
                gameState = 4;
            }
        }
    }

    /**
     * The board cell pitch is the tile image width plus 4 pixels in mode 1 or 2 otherwise. Play
     * then starts with the pause menu hidden and all held keys forgotten.
     */
    private void startGame() {
        int offset = 0;
        if (mode == 1) {
            offset = 4;
        } else {
            offset = 2;
        }
        int cellSizeValue = pieceImage.getWidth() + offset;
        model.cellSize = cellSizeValue;
        gameState = 2;
        showingMenu = false;
        GameEngine.screenState = 17;
        KeyState.clear();
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        actionPressed = false;
        backPending = false;
        softKeyLeft = false;
        softKeyRight = false;
        resetRequested = false;
    }

    /**
     * Walks the board one line at a time. Each model.columns entry is the number of cells in that
     * line, and cells are numbered from 1 upward. Each line is centred: with screenWidth 176, 5
     * cells and cellSize 18, the span is 72 and x runs 52, 70 and so on, plus baseX. Occupied
     * cells write their piece's target position, y + 8, for drawPieces to ease toward.
     */
    private void drawBoard(Graphics graphics, Vector moves) {
        // The encoded move list is rebuilt only on the first flipped frame. It is then reused
        // until the board is unflipped again.
        if (!model.flipped) {
            needsRecache = true;
        } else if (needsRecache) {
            cachedMoves = GameModel.encodeMoves(moves);
            needsRecache = false;
        }
        graphics.setColor(16776960);
        int cell = 1;
        hasHighlight = false;
        hasSelection = false;
        int markerCount = 0;
        for (int col = 0; col < model.columns.length; col++) {
            int colWidth = (model.columns[col] - 1) * model.cellSize;
            int startX = (screenWidth - colWidth) / 2 + model.baseX;
            int y;
            if (mode == 1) {
                 // In mode 1, lines are spaced 2 pixels closer than the cell pitch, so rows
                 // overlap slightly.
                 y = model.baseY + col * (model.cellSize - 2);
            } else {
                 y = model.baseY + col * model.cellSize;
            }
            for (int row = 0; row < model.columns[col]; row++) {
                int x = startX + row * model.cellSize;
                if (model.cellData[cell][9] == 0) {
                    drawImageAt(graphics, pieceImage, x, y, Graphics.TOP | Graphics.HCENTER);
                    // Marker positions are filled in the same ascending cell order and with the
                    // same test as collectMarkers, so marker row i gets the position of the cell
                    // that collectMarkers flagged in row i.
                    if (model.cellData[cell][10] != -1) {
                        markers[markerCount][1] = x;
                        markers[markerCount][2] = y+5;
                        markerCount++;
                    }
                }
                if (model.cellData[cell][0] == 2) {
                    byte pieceIndex = model.cellData[cell][7];
                    model.pieces[pieceIndex][3] = x;
                    model.pieces[pieceIndex][4] = y + 8;
                } else if (model.cellData[cell][0] == 1) {
                    byte pieceIndex = model.cellData[cell][7];
                    model.pieces[pieceIndex][3] = x;
                    model.pieces[pieceIndex][4] = y + 8;
                } else {
                    graphics.setColor(16776960);
                }
                // On a flipped board in Status 2, cells in the cached move list get the selection
                // image. In mode 0, so do empty cells listed in entries 1 to 6 of the active
                // cell's data.
                if (model.flipped) {
                    if (Status.state == 2) {
                        if (moves != null) {
                            if (GameModel.indexOfMove(cell, cachedMoves) != -1) {
                                drawImageAt(graphics, selectImage, x, y - 2, Graphics.TOP | Graphics.HCENTER);
                            }
                        } else {
                            System.out.println("null");
                        }
                        if (mode == 0) {
                            for (int step = 1; step < 7; step++) {
                                if (cell == model.cellData[model.activeCell][step]) {
                                    if (model.cellData[cell][0] == 0) {
                                        graphics.setColor(65280);
                                        drawImageAt(graphics, selectImage, x, y - 2, Graphics.TOP | Graphics.HCENTER);
                                    }
                                }
                            }
                        }
                    }
                    // The target cell is tracked only while flipped, and the active cell only
                    // while not flipped. Exactly one of them can set the cursor position that the
                    // view follows.
                    if (cell == model.targetCell) {
                        hasSelection = true;
                        if (frameCounter % 4 < 2) {
                        } else {
                        }
                        selectX = 0 + x;
                        selectY = -0 + y;
                        cursorScreenX = x;
                        cursorScreenY = y;
                    }
                }
                if (cell == model.activeCell) {
                    graphics.setColor(16777215);
                    if (!model.flipped) {
                        hasHighlight = true;
                        if (frameCounter % 4 < 2) {
                        } else {
                        }
                        highlightX = 0 + x;
                        highlightY = -0 + y;
                        cursorScreenX = x;
                        cursorScreenY = y;
                    }
                }
                cell++;
            }
        }
    }

    /**
     * The effect image bobs 4 pixels right and up every other pair of frames. Each visible cursor
     * also re-centres the view on cursorScreenX/Y, the last cursor cell that drawBoard reached.
     */
    private void drawHighlight(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (hasHighlight) {
            if (frameCounter % 4 < 2) {
                drawImageAt(graphics, effectImages[0], highlightX + 6, highlightY - 8, Graphics.TOP | Graphics.HCENTER);
                scrollX = clampScroll(cursorScreenX, 0);
                scrollY = clampScroll(cursorScreenY, 1);
            } else {
                drawImageAt(graphics, effectImages[0], highlightX + 4 + 6, highlightY - 4 - 8, Graphics.TOP | Graphics.HCENTER);
                scrollX = clampScroll(cursorScreenX, 0);
                scrollY = clampScroll(cursorScreenY, 1);
            }
        }
        if (hasSelection) {
            if (frameCounter % 4 < 2) {
                drawImageAt(graphics, effectImages[0], selectX + 6, selectY - 8, Graphics.TOP | Graphics.HCENTER);
                scrollX = clampScroll(cursorScreenX, 0);
                scrollY = clampScroll(cursorScreenY, 1);
            } else {
                drawImageAt(graphics, effectImages[0], selectX + 4 + 6, selectY - 4 - 8, Graphics.TOP | Graphics.HCENTER);
                scrollX = clampScroll(cursorScreenX, 0);
                scrollY = clampScroll(cursorScreenY, 1);
            }
        }
    }

    /**
     * Pieces with a non-zero state become the selection and are drawn last, on top. The
     * activeIndex piece is drawn after the loop, and the rest are drawn with their block's idle
     * sprite. Each piece is drawn at its position from before this frame's easing step, so the
     * drawing lags the motion by one frame.
     */
    private void drawPieces(Graphics graphics) {
        int activeX = -20;
        int activeY = -20;
        // An idle piece on the active cell whose link is LINK_SECOND is picked up (state 7), but
        // only while the board is not flipped.
        if (model.cellData[model.activeCell][0] == Link.LINK_SECOND) {
            byte pieceIndex = model.cellData[model.activeCell][7];
            if (model.pieces[pieceIndex][5] == 0) {
                if (!model.flipped) {
                    model.pieces[pieceIndex][5] = 7;
                    setPieceState(pieceIndex, 7, true);
                }
            }
        }
        int count = model.pieces.length;
        for (int piece = 0; piece < count; piece++) {
            if (model.pieces[piece][0] != 0) {
                int drawX = model.pieces[piece][1];
                int drawY = model.pieces[piece][2] - 1;
                if (model.pieces[piece][5] != 0) {
                    if (Controller.enabled) {
                        selectedCell = piece;
                    }
                    activeX = drawX;
                    activeY = drawY;
                } else if (piece == model.activeIndex) {
                    hintX = drawX;
                    hintY = drawY;
                } else {
                    drawPieceSprite(graphics, piece, drawX, drawY);
                }
                // Ease the piece halfway toward its target, snapping when close
                int dx = model.pieces[piece][3] - model.pieces[piece][1];
                model.pieces[piece][1] += dx / 2;
                model.pieces[piece][2] += (model.pieces[piece][4] - model.pieces[piece][2]) / 2;
                dx = Math.abs(model.pieces[piece][1] - model.pieces[piece][3]);
                int dy = Math.abs(model.pieces[piece][2] - model.pieces[piece][4]);
                if (dx <= 1) {
                    model.pieces[piece][1] = model.pieces[piece][3];
                }
                if (dy <= 1) {
                    model.pieces[piece][2] = model.pieces[piece][4];
                }
            }
        }
        // In mode 0 the activeIndex piece is drawn above the idle pieces, using its block's
        // animation sprite.
        if (mode == 0 && model.activeIndex != -1) {
            if (model.pieces[model.activeIndex][6] == 0) {
                drawPiece(graphics, model.activeIndex, hintX, hintY);
            }
        }
        // The selected piece is drawn last. While its move animates, moveTimer counts frames.
        // Example: timeouts[0] = 10 returns the piece to state 0 on the 11th frame, about 0.9 s at
        // 80 ms per frame. If the selector reports game over, Status 100 is raised for drawScene.
        if (selectedCell != -1) {
            if (model.pieces[selectedCell][6] == 0) {
                if (variant == 1) {
                }
                drawPiece(graphics, selectedCell, activeX, activeY);
                if (moveAnimating) {
                    ++moveTimer;
                    if (variant == 1) {
                        delayLimit = timeouts[1];
                    } else {
                        delayLimit = timeouts[0];
                    }
                    if (moveTimer > delayLimit) {
                        model.pieces[selectedCell][5] = 0;
                        setPieceState(selectedCell, 0, true);
                        moveTimer = 0;
                        moveAnimating = false;
                        if (selector.gameOver) {
                            Status.state = 100;
                        } else if (Controller.enabled) {
                            selectedCell = -1;
                        }
                    }
                }
            } else if (!animating) {
                pendingIndex = selectedCell;
                animating = true;
            }
        }
    }

    private void drawBackdrop(Graphics graphics) {
        drawBackground(graphics);
        // Mode 1 keeps the full-screen clip. Other modes clip to the board offset.
        if (mode != 1) {
            setClipArea(graphics, offsetX, offsetY, screenWidth, screenHeight);
        }
    }

    /**
     * effectImages[1] is a two-frame strip placed side by side. The clip shows half its width, and
     * on odd frames the image is shifted left by half its width to show the other frame. Example:
     * with a width of 32, the clip is 16 wide and the image is drawn at x or x − 16. Anchor 20 is
     * Graphics.TOP | Graphics.LEFT.
     */
    private void drawMarkers(Graphics graphics) {
        for (int i = 0; i < markers.length; i++) {
            if (markers[i][0] == 1) {
                int x = markers[i][1] - effectImages[1].getHeight() / 2;
                int y = markers[i][2] - effectImages[1].getHeight() / 2;
                graphics.setClip(x, y, effectImages[1].getWidth() / 2, effectImages[1].getHeight());
                graphics.drawImage(effectImages[1], x - frameCounter % 2 * effectImages[1].getWidth() / 2, y,
                        20);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }
    }

    /**
     * These four helpers restart the cursor sprite's animation 4, 5, 0 or 1, each with argument 1
     * and forced.
     */
    private void cursorFrameFour() {
        cursorSprite.playForced(4, 1, true);
    }

    private void cursorFrameFive() {
        cursorSprite.playForced(5, 1, true);
    }

    private void cursorFrameZero() {
        cursorSprite.playForced(0, 1, true);
    }

    private void cursorFrameOne() {
        cursorSprite.playForced(1, 1, true);
    }

    /**
     * Draws the cursor 4 pixels up and to the left of the cell point. It returns true once draw
     * has returned true more than limit times, then restarts the count. With limit 5 that is the
     * sixth such return; with limit 0 it is the first.
     */
    private boolean blinkCursor(Graphics graphics, int x, int y, int limit) {
        if (cursorSprite.draw(graphics, x - 4, y - 4)) {
            ++blinkCount;
            if (blinkCount > limit) {
                blinkCount = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one step per frame. Types 1 and 2 differ only in the cursor animations (4/5 versus
     * 0/1). They blink six cycles over fromCell, then one cycle over toCell, then release the
     * pending piece. Type 3 blinks over animTarget, then clears the model's selection and uses up
     * one move.
     */
    private void animateHint(Graphics graphics) {
        if (animating) {
            switch (GameModel.animationType) {
                case 1:
                    switch (blinkStep) {
                        case 0:
                            cursorFrameFour();
                            blinkStep = 1;
                            return;
                        case 1: {
                            int[] pos;

                            if (blinkCursor(graphics,
                                    (pos = model.cellPosition(model.fromCell))[0],
                                    pos[1],
                                    5)) {
                                blinkStep = 2;
                            }
                            return;
                        }
                        case 2:
                            cursorFrameFive();
                            blinkStep = 3;
                            return;
                        case 3: {
                            int[] pos;

                            if (blinkCursor(graphics,
                                    (pos = model.cellPosition(model.toCell))[0],
                                    pos[1],
                                    0)) {
                                blinkStep = 4;
                            }
                            return;
                        }
                        case 4:
                            animating = false;
                            model.pieces[pendingIndex][6] = 0;
                            blinkStep = 0;
                            break;
                    }
                    return;
                case 2:
                    switch (blinkStep) {
                        case 0:
                            cursorFrameZero();
                            blinkStep = 1;
                            return;
                        case 1: {
                            int[] pos;

                            if (blinkCursor(graphics,
                                    (pos = model.cellPosition(model.fromCell))[0],
                                    pos[1],
                                    5)) {
                                blinkStep = 2;
                            }
                            return;
                        }
                        case 2:
                            cursorFrameOne();
                            blinkStep = 3;
                            return;
                        case 3: {
                            int[] pos;

                            if (blinkCursor(graphics,
                                    (pos = model.cellPosition(model.toCell))[0],
                                    pos[1],
                                    0)) {
                                blinkStep = 4;
                            }
                            return;
                        }
                        case 4:
                            animating = false;
                            model.pieces[pendingIndex][6] = 0;
                            blinkStep = 0;
                            break;
                    }
                    break;
                case 3:
                    switch (blinkStep) {
                        case 0:
                            cursorFrameFour();
                            blinkStep = 1;
                            return;
                        case 1:{
                            int pos[];
                            if (blinkCursor(graphics, (pos = model.cellPosition(animTarget))[0],
                                    pos[1], 5)) {
                                blinkStep = 2;
                            }
                            return;
                        }
                        case 2:
                            animating = false;
                            model.selected = -1;
                            animTarget = -1;
                            --model.movesLeft;
                            blinkStep = 0;
                            return;
                    }
                    return;
            }
        }
    }

    /**
     * Each player index sets up one block of ten piece indices: player 0 uses 10, 1 uses 40, 2
     * uses 20, 3 uses 0, 4 uses 50 and 5 uses 30. setPieceState maps blocks back to the same row
     * numbers.
     */
    public final void placePieces() {
        int count = model.playerTypes.length;
        for (int i = 0; i < count; i++) {
            switch (i) {
                case 0:
                    placePieceRange(10);
                    break;
                case 1:
                    placePieceRange(40);
                    break;
                case 2:
                    placePieceRange(20);
                    break;
                case 3:
                    placePieceRange(0);
                    break;
                case 4:
                    placePieceRange(50);
                    break;
                case 5:
                    placePieceRange(30);
                    break;
            }
        }
    }

    /**
     * With variant 0, each block gets its own start animation: 0–9 → 10, 20–29 → 9, 30–39 → 12,
     * 40–49 → 1 and 50–59 → 11. Indices 10–19 reach the final call and get 0, and indices of 60 or
     * more get none. Other variants always use 0.
     */
    private void placePiece(int cell) {
        if (variant == 0) {
            if (cell < 10) {
                animatePiece(cell, 10, -1);
                return;
            }
            if (cell >= 20) {
                if (cell < 30) {
                    animatePiece(cell, 9, -1);
                    return;
                }
                if (cell < 40) {
                    animatePiece(cell, 12, -1);
                    return;
                }
                if (cell < 50) {
                    animatePiece(cell, 1, -1);
                    return;
                }
                if (cell < 60) {
                    animatePiece(cell, 11, -1);
                    return;
                }
                return;
            }
        }
        animatePiece(cell, 0, -1);
    }

    /**
     * All ten calls reach the same block sprite, so the last index sets its final animation.
     */
    private void placePieceRange(int start) {
        for (int cell = start; cell < start + 10; cell++) {
            placePiece(cell);
        }
    }

    /**
     * Flags a marker row for each cell from 1 to 121 that has a column 10 value and a column 9 of
     * 0, and stores the cell and that value. Rows past the last one found keep their old flags;
     * clearMarkers resets them all.
     */
    public final void collectMarkers() {
        int count = 0;
        for (int cell = 1; cell < 122; cell++) {
            if (model.cellData[cell][10] != -1) {
                if (model.cellData[cell][9] == 0) {
                    markers[count][0] = 1;
                    markers[count][3] = (byte) cell;
                    markers[count][4] = model.cellData[cell][10];
                    count++;
                }
            }
        }
    }

    /**
     * Hands every cell that has a marker back to the model, then turns off all marker rows.
     */
    public final void clearMarkers() {
        for (int cell = 1; cell < 122; cell++) {
            if (model.cellData[cell][10] != -1) {
                model.releaseCell(cell);
            }
        }
        for (int i = 0; i < markers.length; i++) {
            clearMarker(i);
        }
    }

    private void clearMarker(int index) {
        markers[index][0] = 0;
    }

    /**
     * Maps a piece's block to the transitionTable row of the player that owns it in placePieces:
     * 0–9 → 3, 10–19 → 0, 20–29 → 2, 30–39 → 5, 40–49 → 1 and 50–59 → 4. Example: piece 25 in
     * state 1 plays transitionTable[2][1] on sprites[5]. It does nothing while Controller.enabled
     * is false.
     */
    private void setPieceState(int cell, int state, boolean force) {
        if (Controller.enabled) {
            int column = 0;
            if (cell < 10) {
                column = 3;
            } else if (cell < 20) {
                column = 0;
            } else if (cell < 30) {
                column = 2;
            } else if (cell < 40) {
                column = 5;
            } else if (cell < 50) {
                column = 1;
            } else if (cell < 60) {
                column = 4;
            }
            int target = transitionTable[column][state];
            model.pieces[cell][5] = state;
            movePiece(cell, target, -1);
        }
    }

    /**
     * Restarts the block's odd (animation) sprite with playForced. Indices outside 0–59 are
     * ignored.
     */
    private void animatePiece(int cell, int state, int arg) {
        if (cell >= 0 && cell <= 9) {
            sprites[1].playForced(state, arg, true);
        } else if (cell >= 10 && cell <= 19) {
            sprites[3].playForced(state, arg, true);
        } else if (cell >= 20 && cell <= 29) {
            sprites[5].playForced(state, arg, true);
        } else if (cell >= 30 && cell <= 39) {
            sprites[7].playForced(state, arg, true);
        } else if (cell >= 40 && cell <= 49) {
            sprites[9].playForced(state, arg, true);
        } else if (cell >= 50 && cell <= 59) {
            sprites[11].playForced(state, arg, true);
        }
    }

    /**
     * Like animatePiece but uses play instead of playForced. setPieceState uses it for state
     * changes.
     */
    private void movePiece(int cell, int state, int arg) {
        if (cell >= 0 && cell <= 9) {
            sprites[1].play(state, arg);
        } else if (cell >= 10 && cell <= 19) {
            sprites[3].play(state, arg);
        } else if (cell >= 20 && cell <= 29) {
            sprites[5].play(state, arg);
        } else if (cell >= 30 && cell <= 39) {
            sprites[7].play(state, arg);
        } else if (cell >= 40 && cell <= 49) {
            sprites[9].play(state, arg);
        } else if (cell >= 50 && cell <= 59) {
            sprites[11].play(state, arg);
        }
    }

    /**
     * Draws a piece with its block's odd sprite, which is the one animatePiece and movePiece
     * drive.
     */
    private void drawPiece(Graphics graphics, int cell, int x, int y) {
        if (cell >= 0 && cell <= 9) {
            sprites[1].draw(graphics, x, y);
        } else if (cell >= 10 && cell <= 19) {
            sprites[3].draw(graphics, x, y);
        } else if (cell >= 20 && cell <= 29) {
            sprites[5].draw(graphics, x, y);
        } else if (cell >= 30 && cell <= 39) {
            sprites[7].draw(graphics, x, y);
        } else if (cell >= 40 && cell <= 49) {
            sprites[9].draw(graphics, x, y);
        } else if (cell >= 50 && cell <= 59) {
            sprites[11].draw(graphics, x, y);
        }
    }

    /**
     * Draws an idle piece with its block's even sprite.
     */
    private void drawPieceSprite(Graphics graphics, int cell, int x, int y) {
        if (cell >= 0 && cell <= 9) {
            sprites[0].draw(graphics, x, y);
        } else if (cell >= 10 && cell <= 19) {
            sprites[2].draw(graphics, x, y);
        } else if (cell >= 20 && cell <= 29) {
            sprites[4].draw(graphics, x, y);
        } else if (cell >= 30 && cell <= 39) {
            sprites[6].draw(graphics, x, y);
        } else if (cell >= 40 && cell <= 49) {
            sprites[8].draw(graphics, x, y);
        } else if (cell >= 50 && cell <= 59) {
            sprites[10].draw(graphics, x, y);
        }
    }

    /**
     * While the controller is disabled, the loading label followed by "..." is drawn in the centre
     * of the screen.
     */
    private void drawLoadingText(Graphics graphics) {
        if (!Controller.enabled) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GameEngine.font.drawString(graphics, new StringBuffer().append(texts[GameEngine.textLoading]).append("...")
                    .toString(), screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /**
     * Scrolls the intro text up one pixel per frame from 80. The wrap test is true only below
     * −200, when the text restarts at 90. The title is clipped to the top three quarters, with the
     * clip offset against the scroll. The start prompt shows for 8 of every 10 frames.
     */
    private void drawIntro(Graphics graphics) {
        int xPos = 0;
        int yPos = 0;
        int xWithOffset = -CheckersCanvas.scrollX;
        int yWithOffset = -CheckersCanvas.scrollY;
        if (showingInfo) {
            introOffset--;
            if (introOffset < -130 && introOffset < -200) {
                introOffset = 90;
            }
            int width = GameEngine.screenWidth;
            int height = GameEngine.screenHeight;
            graphics.setClip(xPos + xWithOffset, yPos + yWithOffset, width, height);
            GameEngine.font.setClip(true, xPos + xWithOffset, 5 + yWithOffset + yPos
                    , width, height * 3 / 4 - yPos);
            GameEngine.font.drawWrapped(graphics, texts[GameEngine.textIntroTitle], 2 + xWithOffset, (yPos
                    + GameEngine.font.ascent + yWithOffset + introOffset), width - 4, height + 60, Graphics.TOP | Graphics.LEFT);
            GameEngine.font.setClip(false, xPos + xWithOffset, 5 + yWithOffset + yPos, width, height * 3
                    / 4 - yPos);
            if (frameCounter % 10 < 8) {
                GameEngine.font.drawWrapped(
                        graphics,
                        texts[GameEngine.textPressToStart], 0, height - 15, width, height, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            introOffset = 80;
        }
    }

    private void setClipArea(Graphics graphics, int x, int y, int width, int height) {
        graphics.setClip(offsetX + x, offsetY + y, width, height);
    }

    // Draws relative to the board offset
    private void drawImageAt(Graphics graphics, Image image, int x, int y, int anchor) {
        graphics.drawImage(image, offsetX + x, offsetY + y, anchor);
    }

    // Centres the view on the cursor, keeping the 176x220 board inside the screen
    private int clampScroll(int cursor, int axis) {
        int scroll = 0;
        switch (axis) {
            case 0:
                scroll = -cursor + this.getWidth() / 2;
                if (scroll + 176 < this.getWidth()) {
                    scroll = this.getWidth() - 176;
                    break;
                }
                break;
            case 1:
                scroll = -cursor + this.getHeight() / 2;
                if (scroll + 220 < this.getHeight()) {
                    scroll = this.getHeight() - 220;
                    break;
                }
                break;
        }
        if (scroll > 0) {
            scroll = 0;
        }
        return scroll;
    }
}
