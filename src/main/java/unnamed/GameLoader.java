/*
 * Fills the shared CheckersCanvas with what a game needs and frees it again. loadResources resets
 * and starts the model, then loads board images, builds the piece sprites and transition table for
 * the current variant, and sets the in-game menu texts. In quest mode it also loads quest data and
 * markers. Objects built once (model, controller, board images, soft-key image, piece placement,
 * balance openings) are guarded by initialized, while the model reset, sprites, timeouts and menu
 * texts are redone on every call. clearResources nulls most of these references and clears
 * initialized. The constructor must run first, since both methods reach the canvas through the
 * static game field.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// Loads and releases the game's images, sprites and texts

public final class GameLoader {

    /**
     * Canvas every method here reads and writes; set only by the constructor.
     */
    public static CheckersCanvas game;

    // Checked before creating resources; cleared by clearResources()
    public static boolean initialized = false;

    /**
     * Set to true by the first call that gets through image loading, and not cleared here.
     */
    public static boolean ready;

    public GameLoader(CheckersCanvas canvas) {
        game = canvas;
    }

    /**
     * Requires game and its effectImages and sprites arrays to exist; the arrays are kept and only
     * their slots emptied, while cursorSprite and message are left as they are.
     */
    public static void clearResources() {
        initialized = false;
        game.model = null;
        game.selector = null;
        game.pieceImage = null;
        game.selectImage = null;
        for (int i = 0; i < game.effectImages.length; i++) {
            game.effectImages[i] = null;
        }
        game.cursorImage = null;
        CheckersCanvas.backgroundImage = null;
        game.transitionTable = null;
        game.tileImage = null;
        for (int i = 0; i < game.sprites.length; i++) {
            game.sprites[i] = null;
        }
        game.menuScreen.gameMenu = null;
        game.buttonImage = null;
        System.gc();
    }

    /**
     * Runs in two stages: a RuntimeException while setting up the model is printed and image
     * loading still runs, while an IOException from an image stops the rest of the second stage.
     */
    public static void loadResources() {
        try {
            if (!GameLoader.initialized) {
                game.model = new GameModel();
            }
            game.model.playerTypes = GameEngine.slotTypes;
            game.model.reset();
            game.model.init();
            if (!GameLoader.initialized) {
                game.selector = new Controller(game.model);
            }
            // Hands the canvas's pending redraw flag to the controller and clears it on the
            // canvas.
            game.selector.syncPending = game.needsRedraw;
            game.needsRedraw = false;
            if (CheckersCanvas.mode == 1) {
                game.model.questData = game.model.searcher.loadTable("/questmode.lang");
                game.model.startQuest();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            if (!GameLoader.initialized) {
                game.pieceImage = Image.createImage("/grid.png");
                game.selectImage = Image.createImage("/grid_target.png");
                if (CheckersCanvas.mode == 1) {
                    game.cursorImage = Image.createImage("/send.png");
                }
                for (int i = 0; i < game.effectImages.length; i++) {
                    game.effectImages[i] = Image.createImage(new StringBuffer().
                            append("/cursor").append(i).append(".png").toString());
                }
            }
            // The old sprites and tile image are dropped and collected before the new ones are
            // built.
            game.transitionTable = null;
            game.tileImage = null;
            for (int i = 0; i < game.sprites.length; i++) {
                game.sprites[i] = null;
            }
            System.gc();
            // In variant 0 each row lists eight animation numbers, with -1 where none exists.
            // Sprites come in pairs, and each pair starts on column 0 of its row: pairs 0-1 use
            // row 3, 2-3 row 0, 4-5 row 2, 6-7 row 5, 8-9 row 1, and 10-11 row 4. A sprite past
            // index 11 would use row 0.
            if (game.variant == 0) {
                game.transitionTable = new int[][]{
                    {0, 2, 3, -1, 6, -1, -1, 7},
                    {1, 33, 4, -1, 35, -1, -1, 8},
                    {9, 13, 17, -1, 25, -1, -1, 29},
                    {10, 14, 18, -1, 26, -1, -1, 30},
                    {11, 15, 19, -1, 27, -1, -1, 31},
                    {12, 16, 20, -1, 28, -1, -1, 32}
                };
                game.tileImage = Image.createImage("/chessman0.png");
                game.timeouts[0] = 8;
                game.timeouts[1] = 8;
                for (int i = 0; i < game.sprites.length; i++) {
                    game.sprites[i] = new AnimationPlayer("/chessman0.dat", game.tileImage);
                    int row = 0;
                    if (i == 0 || i == 1) {
                        row = 3;
                    } else if (i == 2 || i == 3) {
                        row = 0;
                    } else if (i == 4 || i == 5) {
                        row = 2;
                    } else if (i == 6 || i == 7) {
                        row = 5;
                    } else if (i == 8 || i == 9) {
                        row = 1;
                    } else if (i == 10 || i == 11) {
                        row = 4;
                    }
                    game.sprites[i].play(game.transitionTable[row][0], -1);
                }
            } else {
                // The other variant repeats one row six times and builds no tile image or sprites,
                // so those slots stay null.
                game.transitionTable = new int[][]{
                    {0, 5, 6, -1, 7, -1, -1, 1},
                    {0, 5, 6, -1, 7, -1, -1, 1},
                    {0, 5, 6, -1, 7, -1, -1, 1},
                    {0, 5, 6, -1, 7, -1, -1, 1},
                    {0, 5, 6, -1, 7, -1, -1, 1},
                    {0, 5, 6, -1, 7, -1, -1, 1}
                };
                game.timeouts[0] = 3;
                game.timeouts[1] = 12;
            }
            // Entry 3 of textGameMenu is left out, so the menu shows entries 0, 1, 2, 4 and 5.
            game.menuScreen.gameMenu = new String[]{
                CheckersCanvas.texts[GameEngine.textGameMenu[0]],
                CheckersCanvas.texts[GameEngine.textGameMenu[1]], 
                CheckersCanvas.texts[GameEngine.textGameMenu[2]], 
                CheckersCanvas.texts[GameEngine.textGameMenu[4]], 
                CheckersCanvas.texts[GameEngine.textGameMenu[5]]
            };
            if (!GameLoader.initialized) {
                game.placePieces();
                game.buttonImage = Image.createImage("/softKey.png");
                if (game.cursorImage != null) {
                    game.cursorSprite = new AnimationPlayer("/send.dat", game.cursorImage);
                }
                game.message = CheckersCanvas.texts[GameEngine.textGameMenu[4]];
                // The balance table is loaded once per searcher, and the same table object is
                // added six times to openings.
                if (CheckersCanvas.mode == 0 && !game.model.searcher.balanceLoaded) {
                    String[][] balanceTexts = null;
                    System.out.println("选择平衡开局");
                    balanceTexts = game.model.searcher.loadTable("/balance.lang");
                    for (int i = 0; i < 6; i++) {
                        game.model.searcher.openings.addElement(balanceTexts);
                    }
                    game.model.searcher.balanceLoaded = true;
                }
            }
            if (!ready) {
                ready = true;
            }
            System.gc();
            // Outside quest mode markers are cleared and loading ends; in quest mode they are
            // collected, and level 1 also turns on showingInfo.
            if (CheckersCanvas.mode != 1) {
                game.clearMarkers();
                return;
            }
            game.collectMarkers();
            if (GameEngine.selectedLevel != 1) {
                return;
            }
            CheckersCanvas.showingInfo = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
