package unnamed;

/**
 * Turn controller for the board game.
 * <p>
 * Every frame the game calls {@link #update()}, which runs the state
 * machine of the current game mode.  The state itself is kept in
 * {@link Status#state}.
 */
public final class Controller
{
    /** The board model this controller drives. */
    public GameModel board;

    /** When set, the board origin is reset to the turn origin before
     *  input is handled. */
    public boolean syncPending;

    /** Zone code (column 7) of the cell that was made the new origin
     *  while confirming a selection. */
    public byte pendingTarget;

    /** Set when the origin was switched to the target cell while
     *  confirming a selection. */
    public boolean moved;

    /** Frames a direction key has been repeated; a move fires on the first
     *  frame and again once {@link #repeatLimit} is passed. */
    private int moveCounter;

    /** Step of the computer turn; printed when processing a move fails. */
    public int logStage;

    /** Frames before a held direction key starts repeating. */
    private int repeatLimit = 10;

    /** Set when the game has ended. */
    public boolean gameOver;

    public static boolean enabled = true;

    /** Set whenever a selection is confirmed. */
    public boolean hasTarget;

    /**
     * Per-player result codes indexed by {@code player - 1}.
     * <ul>
     *   <li>{@code 0} - still in play</li>
     *   <li>{@code 1} - finished by reaching the player score mark</li>
     *   <li>{@code 2} - finished by reaching the AI score mark</li>
     * </ul>
     */
    public int[] outcomes = new int[6];

    /**
     * Constructs a new controller bound to the given board model.
     *
     * @param board the shared {@link GameModel} that owns all board state.
     */
    public Controller(GameModel board)
    {
        // Status.state is static, so building a controller restarts the shared state machine at 1,
        // where the next player is picked.
        Status.state = 1;
        this.board   = board;
    }

    /**
     * Called every game frame.  Routes control to the handler of the
     * current {@link CheckersCanvas#mode}.
     */
    public final void update()
    {
        // Mode 0 runs the turn machine and mode 1 the selection machine. Any other mode leaves the
        // frame untouched.
        switch (CheckersCanvas.mode)
        {
            case 0: updateMoveTurn();   return;
            case 1: updateSelectPiece(); break;
        }
    }

    /**
     * State machine for mode&nbsp;1.
     */
    private void updateSelectPiece()
    {
        switch (Status.state)
        {
            case 1:
            {
                // While an animation runs, neither branch acts and state stays 1, so this case
                // waits here frame after frame.
                if (board.selected != -1)
                {
                    if (!CheckersCanvas.animating)
                    {
                        // Starts the animation toward the first move-table entry of the selected
                        // cell, and sets stage 3 with it.
                        CheckersCanvas.animTarget = board.moveTable[board.selected][0];
                        board.selectCell(board.selected, 0);
                        CheckersCanvas.animating = true;
                        GameModel.animationType = 3;
                        return;
                    }
                }
                else if (!CheckersCanvas.animating)
                {
                    // With nothing selected, the searcher is set up and input handling starts in
                    // state 2.
                    board.searcher.setup(0, 20);
                    board.searcher.setup(0, 20, board.searcher.searchDepth);
                    Status.state = 2;
                    return;
                }
                break;
            }
            case 2:
            {
                handleInput();
                // State 100 has no case in either machine, so reaching it idles this controller
                // until something else sets Status.state.
                if (board.turnState == 1)
                {
                    int fromCell = board.playerIds[0];
                    if (board.cellData[fromCell][0] != 0)
                        Status.state = 100;
                }
                return;
            }
            case 3:
            {
                board.advanceSelection();
                return;
            }
            // Finishing the search returns the machine to state 1.
            case 6:
            {
                board.searcher.finish();
                Status.state = 1;
                break;
            }
        }
    }

    /**
     * State machine for mode&nbsp;0, where human and computer players take
     * turns.
     */
    private void updateMoveTurn()
    {
        switch (Status.state)
        {
            case 1:
            {
                // Loop until we find the next player still in play.
                do {
                    // Players are numbered 1 to 6 and wrap from 6 to 1. A nonzero outcome skips
                    // the slot, so the loop ends only if at least one outcome is still 0.
                    board.currentPlayer++;
                    if (board.currentPlayer > 6) board.currentPlayer = 1;
                } while (outcomes[board.currentPlayer - 1] != 0);

                // Only types 0 (human) and 1 (computer) take a turn. Any other type leaves state
                // at 1, so the next frame moves on to the following player.
                if (board.playerTypes[board.currentPlayer - 1] == 0
                        || board.playerTypes[board.currentPlayer - 1] == 1)
                {
                    board.searcher.setup(0, 60);
                    board.searcher.setup(0, 60, board.searcher.searchDepth,
                            board.searcher.searchFlag);
                    logStage = 0;

                    // Select the active player and strategy for this slot.
                    if (board.currentPlayer == 1)
                    {
                        // Player 4 gets no strategy. Slots 5 and 6 use wrapStrategy on the
                        // strategies of slots 2 and 3.
                        GameModel.activePlayer = 1;
                        board.activeStrategy   = board.createStrategy();
                    }
                    else if (board.currentPlayer == 2)
                    {
                        GameModel.activePlayer = 2;
                        board.activeStrategy   = board.strategyA;
                    }
                    else if (board.currentPlayer == 3)
                    {
                        GameModel.activePlayer = 3;
                        board.activeStrategy   = board.strategyB;
                    }
                    else if (board.currentPlayer == 4)
                    {
                        GameModel.activePlayer = 4;
                        board.activeStrategy   = null;
                    }
                    else if (board.currentPlayer == 5)
                    {
                        GameModel.activePlayer = 5;
                        board.activeStrategy   = board.wrapStrategy(board.strategyA);
                    }
                    else if (board.currentPlayer == 6)
                    {
                        GameModel.activePlayer = 6;
                        board.activeStrategy   = board.wrapStrategy(board.strategyB);
                    }

                    if (board.playerTypes[board.currentPlayer - 1] == 0)
                    {
                        Status.state = 2; // human
                        return;
                    }
                    if (board.playerTypes[board.currentPlayer - 1] == 1)
                    {
                        Status.state = 4; // computer
                        return;
                    }
                }
                break;
            }
            case 3:
            {
                board.endTurn();
                return;
            }
            case 2: /* human input */
            {
                // A pending sync puts the origin back to the turn origin before any key is read.
                if (syncPending)
                {
                    board.activeCell = board.turnOrigin;
                    syncPending  = false;
                }
                handleInput();
                return;
            }
            case 4: /* computer move */
            {
                Math.abs(board.searcher.random.nextInt());

                // A finished search plays its best move only when the destination cell's column 0
                // holds Link.LINK_FIRST. logStage goes back to 0 in both cases.
                if (board.searcher.finished[board.currentPlayer - 1])
                {
                    System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    byte[] move = board.searcher.bestMove();
                    if (board.cellData[move[1]][0] == Link.LINK_FIRST)
                        board.applyMove(move);
                    else
                        board.searcher.finished[board.currentPlayer - 1] = false;
                    logStage = 0;
                    return;
                }

                // An AI score of 5 or more marks the player stuck. After that, checkDone is polled
                // each frame until it succeeds, and then the three promotion steps run once,
                // guarded by promoted.
                if (board.searcher.stuck[board.currentPlayer - 1] != true)
                {
                    if (board.searcher.aiScore[board.currentPlayer - 1] >= 5)
                        board.searcher.stuck[board.currentPlayer - 1] = true;
                }
                else if (board.searcher.promoted[board.currentPlayer - 1] != true)
                {
                    boolean promoted = board.searcher.checkDone();
                    if (promoted)
                    {
                        board.searcher.promoted[board.currentPlayer - 1] = true;
                        board.resetForPromotion();
                        board.updateForPromotion();
                        board.refreshForPromotion();
                    }
                }

                // Every computer frame that does not play a finished move searches and sends a
                // move. logStage 1 marks this step for the failure log in state 5.
                board.searcher.advance();
                byte[] move = board.searcher.search(board.searcher.searchDepth);
                logStage = 1;
                board.sendMove(move);
                return;
            }
            case 5:
            {
                // A RuntimeException from processMove is logged with the logStage marker. The
                // state stays 5, so the move is processed again next frame.
                try { board.processMove(); return; }
                catch (RuntimeException ex)
                {
                    switch (logStage)
                    {
                        case 0: System.out.println("0000000000"); break;
                        case 1: System.out.println("1111111111111"); break;
                        case 2: System.out.println("2222222222222\ufffd"); break;
                        case 3: System.out.println("蓝牙出错"); break;
                    }
                    ex.printStackTrace();
                    return;
                }
            }
            // Cases 6 and 7 both close the search and go to end of turn.
            case 6:
            {
                board.searcher.finish();
                Status.state = 10;
                return;
            }
            case 7:
            {
                board.searcher.finish();
                Status.state = 10;
                return;
            }
            case 10: /* end of turn */
            {
                // When gameOver is set below, state goes back to 1 so that the canvas plays the last
                // move; when it ends, the canvas sets 100. This check keeps turnCounts from growing
                // should this case run again.
                if (!gameOver)
                    board.levelScores[board.currentPlayer - 1]++;

                if (board.playerTypes[board.currentPlayer - 1] == 1)
                {
                    board.searcher.aiScore[board.currentPlayer - 1] = board.searcher.scoreAi();
                    System.out.println("ai" + (board.currentPlayer - 1));
                    System.out.println("ai进营" + board.searcher.aiScore[board.currentPlayer - 1]);
                }
                else if (board.playerTypes[board.currentPlayer - 1] == 0)
                {
                    board.searcher.playerScore[board.currentPlayer - 1] = board.searcher.scorePlayer();
                    System.out.println("玩家" + (board.currentPlayer - 1));
                    System.out.println("玩家进营" + board.searcher.playerScore[board.currentPlayer - 1]);
                }

                // A player whose score reaches the board's win mark is finished.
                if (board.searcher.playerScore[board.currentPlayer - 1] == board.winMark)
                {
                    // The test is equality, so a score that passes winMark without equalling it
                    // does not finish the player. A finished player gets outcome 1 or 2 and is
                    // skipped by state 1 from then on, and the red or blue count drops to match.
                    outcomes[board.currentPlayer - 1] = 1;
                    board.redLeft--;
                    System.out.println("winer=" + (board.currentPlayer - 1));
                }
                else if (board.searcher.aiScore[board.currentPlayer - 1] == board.winMark)
                {
                    board.blueLeft--;
                    outcomes[board.currentPlayer - 1] = 2;
                    System.out.println("winer=" + (board.currentPlayer - 1));
                }

                // In multiplayer, no red left ends the game, and no blue left without a draw goes
                // to 100. In single mode the game ends once one red remains. Otherwise no red left
                // ends the game, any blue left keeps turns going, and with no blue, exactly one
                // red goes to 100. Every other path starts the next turn at state 1.
                if (GameEngine.teamMode)
                {
                    if (board.redLeft == 0)
                    {
                        gameOver = true;
                        Status.state = 1;
                        return;
                    }
                    else if (board.blueLeft == 0 && !board.hasDraw)
                    {
                        Status.state = 100;
                        return;
                    }
                    Status.state = 1;
                    return;
                }
                if (board.singleMode)
                {
                    if (board.redLeft == 1)
                    {
                        gameOver     = true;
                        Status.state = 1;
                        return;
                    }
                    Status.state = 1;
                    return;
                }
                if (board.redLeft == 0)
                {
                    gameOver = true;
                    Status.state = 1;
                    return;
                }
                if (board.blueLeft > 0)
                {
                    Status.state = 1;
                    return;
                }
                if (board.redLeft == 1)
                {
                    Status.state = 100;
                    return;
                }
                Status.state = 1;
                break;
            }
        }
    }

    /**
     * Handles the direction keys and the confirm key for a human player.
     * Held direction keys repeat after {@link #repeatLimit} frames.
     */
    private void handleInput() {
        // Single-press keys move once per press without the repeat counter. When flipped, the same
        // direction goes to moveCursorFlipped.
        if (KeyState.isPressed(128)) {
            if (!board.flipped) board.moveCursor(1);
            else                board.moveCursorFlipped(1);
        } else if (!KeyState.isPressed(1024) && !CheckersCanvas.rightPressed) {
            if (KeyState.isPressed(8192)) {
                if (!board.flipped) board.moveCursor(3);
                else                board.moveCursorFlipped(3);
            } else if (KeyState.isPressed(2048)) {
                if (!board.flipped) board.moveCursor(4);
                else                board.moveCursorFlipped(4);
            } else if (!KeyState.isPressed(256) && !CheckersCanvas.leftPressed) {
                if (KeyState.isPressed(32)) {
                    if (!board.flipped) board.moveCursor(6);
                    else                board.moveCursorFlipped(6);
                } else if (!KeyState.isHeld(4) && !CheckersCanvas.leftPressed) {
                    if (!KeyState.isHeld(8) && !CheckersCanvas.rightPressed) {
                        if (!KeyState.isHeld(1) && !CheckersCanvas.upPressed) {
                            if (!KeyState.isHeld(2) && !CheckersCanvas.downPressed) {
                                if (!KeyState.isPressed(131072)) {
                                    // The counter resets only when no held key, no canvas flag and
                                    // no key 131072 is active.
                                    moveCounter = 0; // reset repeat counter when no key held
                                }
                            } else {
                                // Each canvas flag is cleared when read, so a flag on its own
                                // counts for a single frame.
                                CheckersCanvas.downPressed = false;
                                // A held key moves on the first frame, then on every frame once
                                // moveCounter passes repeatLimit. With a limit of 10, moves fall
                                // on frames 1, 12, 13, 14 and so on.
                                if (moveCounter == 0 || moveCounter > repeatLimit) {
                                    if (!board.flipped) {
                                        // If direction 3 cannot be taken, 4 is tried. The up
                                        // branch falls back from 6 to 1 the same way.
                                        if (!board.moveCursor(3)) board.moveCursor(4);
                                    } else if (!board.moveCursorFlipped(3)) {
                                        board.moveCursorFlipped(4);
                                    }
                                }
                                moveCounter++;
                            }
                        } else {
                            CheckersCanvas.upPressed = false;
                            if (moveCounter == 0 || moveCounter > repeatLimit) {
                                if (!board.flipped) {
                                    if (!board.moveCursor(6)) board.moveCursor(1);
                                } else if (!board.moveCursorFlipped(6)) {
                                    board.moveCursorFlipped(1);
                                }
                            }
                            moveCounter++;
                        }
                    } else {
                        CheckersCanvas.rightPressed = false;
                        if (moveCounter == 0 || moveCounter > repeatLimit) {
                            if (!board.flipped) board.moveCursor(2);
                            else                board.moveCursorFlipped(2);
                        }
                        moveCounter++;
                    }
                } else {
                    CheckersCanvas.leftPressed = false;
                    if (moveCounter == 0 || moveCounter > repeatLimit) {
                        if (!board.flipped) board.moveCursor(5);
                        else                board.moveCursorFlipped(5);
                    }
                    moveCounter++;
                }
            } else {
                CheckersCanvas.leftPressed = false;
                if (!board.flipped) board.moveCursor(5);
                else                board.moveCursorFlipped(5);
            }
        } else {
            CheckersCanvas.rightPressed = false;
            if (!board.flipped) board.moveCursor(2);
            else                board.moveCursorFlipped(2);
        }

        // Confirm key
        if ((KeyState.isPressed(1048576) || CheckersCanvas.actionPressed) && !CheckersCanvas.showingInfo) {
            CheckersCanvas.actionPressed = false;
            hasTarget = true;
            CheckersCanvas.needsRecache = true;

            // Confirming on the target itself cancels. Otherwise the origin's zone code (column 7)
            // must belong to the current player, or nothing happens.
            if (board.activeCell != board.targetCell) {
                int pieceColor = board.cellData[board.activeCell][7];
                if (isLegalMove(board.currentPlayer - 1, pieceColor)) {
                    // The move is committed directly unless there is a target whose column 0 is
                    // Link.LINK_SECOND on a flipped board. In that case the target becomes the
                    // origin if its own zone code also belongs to the player; if not, nothing is
                    // committed.
                    if (board.targetCell == -1
                            || board.cellData[board.targetCell][0] != Link.LINK_SECOND
                            || !board.flipped) {
                        board.commitMove();
                        return;
                    }
                    int nextColor = board.cellData[board.targetCell][7];
                    if (isLegalMove(board.currentPlayer - 1, nextColor)) {
                        // Make the target cell the new origin, then commit.
                        byte temp = board.targetCell;
                        // targetCell is saved before cancelMove, so the new origin does not depend
                        // on what cancelMove leaves there.
                        board.cancelMove();
                        board.activeCell = temp;
                        moved = true;
                        pendingTarget = board.cellData[temp][7];
                        board.commitMove();
                        return;
                    }
                }
            } else {
                board.cancelMove();
            }
        }
    }

    /**
     * Checks whether a piece with the given zone code may be moved by the
     * given player.  In mode&nbsp;1 every piece may be moved.
     *
     * @param player zero-based player index
     * @param color  zone code of the piece
     * @return {@code true} if the move is permitted
     */
    public static boolean isLegalMove(int player, int color) {
        // In mode 1 every code passes. Otherwise each player index owns ten zone codes: 0 → 10-19,
        // 1 → 40-49, 2 → 20-29, 3 → 0-9, 4 → 50-59, 5 → 30-39. Code 42 is legal only for index 1,
        // and any other index or a code outside 0-59 gives false.
        if (CheckersCanvas.mode == 1) return true;
        if (player == 0 && color >= 10 && color <= 19) return true;
        if (player == 1 && color >= 40 && color <= 49) return true;
        if (player == 2 && color >= 20 && color <= 29) return true;
        if (player == 3 && color >= 0 && color <= 9) return true;
        if (player == 4 && color >= 50 && color <= 59) return true;
        if (player == 5 && color >= 30 && color <= 39) return true;
        return false;
    }
}
