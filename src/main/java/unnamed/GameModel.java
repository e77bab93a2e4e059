package unnamed;

import java.util.Vector;

/**
 * The star board of 121 cells, the pieces of the six seats and the rules of a move. Cells are
 * numbered from 1, row by row along columns; index 0 is no cell.
 */
public final class GameModel {

    /** Cells per row, top to bottom. */
    public int[] columns = {1, 2, 3, 4, 13, 12, 11, 10, 9, 10, 11, 12, 13, 4, 3, 2, 1};

    /**
     * Per cell: [0] occupancy (0 empty, Link.LINK_SECOND a piece of a human seat, Link.LINK_THIRD
     * another piece), [1..6] the neighbour in directions 1 up-right, 2 right, 3 down-right,
     * 4 down-left, 5 left, 6 up-left (0 for none), [7] the piece index (-1 for none), [9] 0 when
     * the cell is drawn, [10] the marker id (-1 for none).
     */
    public byte[][] cellData = new byte[122][11];

    /**
     * Per piece: [0] present, [1] and [2] drawn position, [3] and [4] target position, [5] visual
     * state, [6] nonzero while hidden.
     */
    public int[][] pieces = new int[60][7];

    /** First piece of each seat's block of ten. */
    public static final int[] pieceBase = {10, 40, 20, 0, 50, 30};

    /** Seat types: 0 human, 1 CPU, 2 empty. */
    public int[] playerTypes;

    /** Moves per seat in this game. */
    public int[] levelScores = new int[6];

    /** The seat in play, 1 to 6. */
    public int currentPlayer;

    public static int activePlayer;

    /** The cursor cell, and the cell of the picked piece while flipped. */
    public int activeCell;

    /** Where the cursor of the seat in play stood when its turn began. */
    public int turnOrigin;

    /** The destination cursor while a piece is picked, -1 otherwise. */
    public byte targetCell = -1;

    /** True while a piece is picked and its destination is being chosen. */
    public boolean flipped;

    /** The moves of the picked piece, each a byte[] {from, to}. */
    public Vector moveList = new Vector();

    /** A piece drawn above the others, -1 for none. */
    public int activeIndex = -1;

    /** Pieces a seat must have in the opposite camp to finish. */
    public int winMark = 10;

    /** Human and CPU seats still playing. */
    public int redLeft;

    public int blueLeft;

    /** True when no seat is a CPU: the game ends when one human is left. */
    public boolean singleMode;

    public boolean hasDraw;

    public boolean waiting;

    public int cellSize;

    public int baseX;

    public int baseY = 4;

    /** How many times advance() runs after setup() on a restart. */
    public int stage;

    // The opposite-camp orientations of the CPU seats
    public int[] activeStrategy;

    public int[] strategyA;

    public int[] strategyB;

    public Searcher searcher = new Searcher(this);

    // Quest mode: the levels, one row of cells each
    public String[][] questData;

    public int selected = -1;

    public int[][] moveTable;

    public int turnState;

    public int[] playerIds = new int[1];

    public int fromCell;

    public int toCell;

    public int movesLeft;

    /** The animation CheckersCanvas plays: 1 and 2 a send between markers, 3 one cell. */
    public static int animationType;

    // Row and half-cell column of each cell, and the cell at each of them
    private int[] rowOf = new int[122];

    private int[] halfX = new int[122];

    private int[][] grid = new int[17][25];

    private static final int[] rowStep = {0, -1, 0, 1, 1, 0, -1};

    private static final int[] halfStep = {0, 1, 2, 1, -1, -2, -1};

    public GameModel() {
        int cell = 1;
        for (int row = 0; row < columns.length; row++) {
            for (int i = 0; i < columns[row]; i++) {
                rowOf[cell] = row;
                halfX[cell] = 2 * i - (columns[row] - 1);
                grid[row][halfX[cell] + 12] = cell;
                cell++;
            }
        }
    }

    /**
     * The seat, 0 to 5, whose home camp holds the cell, or -1 for the middle: 0 bottom, 1 lower
     * left, 2 upper left, 3 top, 4 upper right, 5 lower right, so seat s faces seat (s + 3) % 6.
     */
    public int campOf(int cell) {
        int row = rowOf[cell];
        int h = halfX[cell];
        if (row < 4) {
            return 3;
        }
        if (row > 12) {
            return 0;
        }
        int edge = row < 8 ? row : 16 - row;
        if (h >= -edge && h <= edge) {
            return -1;
        }
        if (row < 8) {
            return h < 0 ? 2 : 4;
        }
        return h < 0 ? 1 : 5;
    }

    /** The seat, 0 to 5, that owns a piece. */
    public static int seatOf(int piece) {
        for (int seat = 0; seat < 6; seat++) {
            if (piece >= pieceBase[seat] && piece < pieceBase[seat] + 10) {
                return seat;
            }
        }
        return -1;
    }

    public void reset() {
        for (int c = 0; c < 122; c++) {
            for (int k = 0; k < 11; k++) {
                cellData[c][k] = 0;
            }
            cellData[c][7] = -1;
            cellData[c][10] = -1;
            if (c > 0) {
                for (int dir = 1; dir < 7; dir++) {
                    int row = rowOf[c] + rowStep[dir];
                    int h = halfX[c] + halfStep[dir] + 12;
                    if (row >= 0 && row < 17 && h >= 0 && h < 25) {
                        cellData[c][dir] = (byte) grid[row][h];
                    }
                }
            }
        }
        for (int p = 0; p < 60; p++) {
            for (int k = 0; k < 7; k++) {
                pieces[p][k] = 0;
            }
        }
    }

    /**
     * Puts ten pieces in the home camp of each seat in play and counts the seats.
     */
    public void init() {
        redLeft = 0;
        blueLeft = 0;
        for (int seat = 0; seat < 6; seat++) {
            if (playerTypes[seat] == 2) {
                continue;
            }
            if (playerTypes[seat] == 0) {
                redLeft++;
            } else {
                blueLeft++;
            }
            int piece = pieceBase[seat];
            for (int c = 1; c < 122; c++) {
                if (campOf(c) == seat) {
                    cellData[c][0] = playerTypes[seat] == 0 ? Link.LINK_SECOND : Link.LINK_THIRD;
                    cellData[c][7] = (byte) piece;
                    pieces[piece][0] = 1;
                    piece++;
                }
            }
        }
        singleMode = blueLeft == 0;
        hasDraw = false;
        currentPlayer = 0;
        activeCell = 121;
        turnOrigin = 121;
        cancelMove();
        activeIndex = -1;
        layout();
        levelScores = new int[6];
        strategyA = orientationOf(1);
        strategyB = orientationOf(2);
        goals = new Vector[6];
        searcher.reset();
    }

    /** Rebuilds the board of a free game for a restart. */
    public void setup() {
        reset();
        init();
    }

    public void refresh() {
        activeCell = turnOrigin;
    }

    public int[] cellPosition(int cell) {
        int row = rowOf[cell];
        int n = columns[row];
        int i = (halfX[cell] + n - 1) / 2;
        int x = (CheckersCanvas.screenWidth - (n - 1) * cellSize) / 2 + baseX + i * cellSize;
        int y = CheckersCanvas.mode == 1 ? baseY + row * (cellSize - 2) : baseY + row * cellSize;
        return new int[] {x, y};
    }

    /** Moves the cursor to its neighbour in the direction; false when there is none. */
    public boolean moveCursor(int dir) {
        int next = cellData[activeCell][dir];
        if (next == 0) {
            return false;
        }
        activeCell = next;
        return true;
    }

    /** Moves the destination cursor to its neighbour in the direction; false when there is none. */
    public boolean moveCursorFlipped(int dir) {
        int next = cellData[targetCell][dir];
        if (next == 0) {
            return false;
        }
        targetCell = (byte) next;
        return true;
    }

    /**
     * Unflipped, picks the piece under the cursor and lists its moves. Flipped, moves the picked
     * piece to the destination cursor when that is one of its moves.
     */
    public void commitMove() {
        if (!flipped) {
            moveList = movesFrom(activeCell);
            targetCell = (byte) activeCell;
            flipped = true;
            return;
        }
        if (indexOfMove(targetCell, encodeMoves(moveList)) == -1) {
            return;
        }
        movePiece(activeCell, targetCell);
        activeCell = targetCell;
        cancelMove();
        Status.state = 3;
    }

    /** Drops the pick. */
    public void cancelMove() {
        flipped = false;
        targetCell = -1;
        moveList.removeAllElements();
    }

    /** Hands the move of the seat in play on to the end of its turn, where it is counted. */
    public void endTurn() {
        turnOrigin = activeCell;
        Status.state = 10;
    }

    public void movePiece(int from, int to) {
        cellData[to][0] = cellData[from][0];
        cellData[to][7] = cellData[from][7];
        cellData[from][0] = 0;
        cellData[from][7] = -1;
    }

    /**
     * The moves of the piece on a cell: a step to each empty neighbour, and every cell reached by a
     * chain of jumps, each over an occupied neighbour to the empty cell beyond it in the same line.
     */
    public Vector movesFrom(int from) {
        Vector moves = new Vector();
        boolean[] reached = new boolean[122];
        reached[from] = true;
        for (int dir = 1; dir < 7; dir++) {
            int next = cellData[from][dir];
            if (next != 0 && cellData[next][0] == 0) {
                reached[next] = true;
                moves.addElement(new byte[] {(byte) from, (byte) next});
            }
        }
        boolean[] jumped = new boolean[122];
        jumped[from] = true;
        Vector queue = new Vector();
        queue.addElement(new Integer(from));
        while (!queue.isEmpty()) {
            int cell = ((Integer) queue.elementAt(0)).intValue();
            queue.removeElementAt(0);
            for (int dir = 1; dir < 7; dir++) {
                int over = cellData[cell][dir];
                if (over == 0 || cellData[over][0] == 0 || over == from) {
                    continue;
                }
                int beyond = cellData[over][dir];
                if (beyond == 0 || cellData[beyond][0] != 0 || jumped[beyond]) {
                    continue;
                }
                jumped[beyond] = true;
                queue.addElement(new Integer(beyond));
                if (!reached[beyond]) {
                    reached[beyond] = true;
                    moves.addElement(new byte[] {(byte) from, (byte) beyond});
                }
            }
        }
        return moves;
    }

    /** The pieces of a seat, 0 to 5, that stand in the opposite camp. */
    public int piecesHome(int seat) {
        int count = 0;
        for (int c = 1; c < 122; c++) {
            int piece = cellData[c][7];
            if (piece != -1 && seatOf(piece) == seat && campOf(c) == (seat + 3) % 6) {
                count++;
            }
        }
        return count;
    }

    /** The destinations of a list of moves. */
    public static byte[] encodeMoves(Vector moves) {
        byte[] cells = new byte[moves.size()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = ((byte[]) moves.elementAt(i))[1];
        }
        return cells;
    }

    /** The index of a cell among the destinations, or -1. */
    public static int indexOfMove(int cell, byte[] cells) {
        if (cells == null) {
            return -1;
        }
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == cell) {
                return i;
            }
        }
        return -1;
    }

    /** The steps between two cells. */
    public int distance(int a, int b) {
        int rows = Math.abs(rowOf[a] - rowOf[b]);
        int half = Math.abs(halfX[a] - halfX[b]);
        return half > rows ? rows + (half - rows) / 2 : rows;
    }

    /**
     * The board turned by 60 degrees the given number of times about the centre: the cell that
     * each cell goes to.
     */
    public int[] rotation(int turns) {
        int[] map = new int[122];
        for (int c = 1; c < 122; c++) {
            int r = rowOf[c] - 8;
            int q = (halfX[c] - r) / 2;
            for (int i = 0; i < turns; i++) {
                int t = q;
                q = -r;
                r = t + r;
            }
            map[c] = grid[r + 8][2 * q + r + 12];
        }
        return map;
    }

    /** The turn that brings a seat's home camp to the top, so that it plays as seat 4 does. */
    private int[] orientationOf(int seat) {
        int corner = 0;
        for (int c = 121; c > 0 && corner == 0; c--) {
            if (campOf(c) == seat) {
                corner = c;
            }
        }
        for (int turns = 0; ; turns++) {
            int[] map = rotation(turns);
            if (campOf(map[corner]) == 3) {
                return map;
            }
        }
    }

    /** Seat 1's orientation; seat 4 plays unturned. */
    public int[] createStrategy() {
        return orientationOf(0);
    }

    /** The orientation of the seat facing the one given. */
    public int[] wrapStrategy(int[] strategy) {
        int[] half = rotation(3);
        int[] map = new int[122];
        for (int c = 1; c < 122; c++) {
            map[c] = strategy[half[c]];
        }
        return map;
    }

    public boolean isLegal(byte[] move) {
        int piece = cellData[move[0]][7];
        return piece != -1 && seatOf(piece) == currentPlayer - 1
                && indexOfMove(move[1], encodeMoves(movesFrom(move[0]))) != -1;
    }

    /** Plays a book move while it is legal; the book ends at its last move or an illegal one. */
    public void applyMove(byte[] move) {
        int seat = currentPlayer - 1;
        if (!isLegal(move)) {
            searcher.finished[seat] = false;
            return;
        }
        searcher.flags[seat]++;
        if (searcher.flags[seat] >= searcher.bookOf(seat).length) {
            searcher.finished[seat] = false;
        }
        sendMove(move);
    }

    /** Makes a CPU move, drawn above the other pieces until it lands; no move passes the turn. */
    public void sendMove(byte[] move) {
        if (move == null) {
            Status.state = 6;
            return;
        }
        activeIndex = cellData[move[0]][7];
        movePiece(move[0], move[1]);
        Status.state = 5;
    }

    /** Waits for the moved piece to reach its cell. */
    public void processMove() {
        if (pieces[activeIndex][1] == pieces[activeIndex][3] && pieces[activeIndex][2] == pieces[activeIndex][4]) {
            Status.state = 6;
        }
    }

    /** The free cells of each seat's opposite camp once the seat is promoted, else null. */
    public Vector[] goals = new Vector[6];

    public void resetForPromotion() {
        goals[currentPlayer - 1] = new Vector();
    }

    public void updateForPromotion() {
        int seat = currentPlayer - 1;
        for (int c = 1; c < 122; c++) {
            if (campOf(c) == (seat + 3) % 6 && cellData[c][0] == 0) {
                goals[seat].addElement(new Integer(c));
            }
        }
    }

    public void refreshForPromotion() {
        searcher.aiScore[currentPlayer - 1] = searcher.scoreAi();
    }

    /** A stage deeper: the CPU seats search one move further. */
    public void advance() {
        searcher.searchDepth++;
    }

    // ----- Quest mode -----

    /** The two linked markers of the level in play. */
    public Link link = new Link(this);

    /**
     * Builds the level GameEngine.selectedLevel from questData: its goal cell, the cell of the
     * piece to move first, the two linked markers, then the cells of its pieces.
     */
    public void prepare() {
        reset();
        String[] level = questData[GameEngine.selectedLevel - 1];
        playerIds[0] = Integer.parseInt(level[0]);
        int hint = Integer.parseInt(level[1]);
        link.endpointA = (byte) Integer.parseInt(level[2]);
        link.endpointB = (byte) Integer.parseInt(level[3]);
        link.active = true;
        cellData[link.endpointA][10] = 0;
        cellData[link.endpointB][10] = 1;
        for (int i = 4; i < level.length; i++) {
            int cell = Integer.parseInt(level[i]);
            cellData[cell][0] = Link.LINK_SECOND;
            cellData[cell][7] = (byte) (i - 4);
            pieces[i - 4][0] = 1;
        }
        moveTable = new int[][] {{hint}};
        selected = 0;
        movesLeft = 1;
        turnState = 1;
        activeCell = hint;
        turnOrigin = hint;
        cancelMove();
        activeIndex = -1;
    }

    /** Puts each piece on its cell at once. */
    public void layout() {
        for (int c = 1; c < 122; c++) {
            int piece = cellData[c][7];
            if (piece != -1) {
                int[] pos = cellPosition(c);
                pieces[piece][1] = pieces[piece][3] = pos[0];
                pieces[piece][2] = pieces[piece][4] = pos[1] + 8;
            }
        }
    }

    public void startQuest() {
        prepare();
        layout();
    }

    /** The cursor goes to a cell of the move table. */
    public void selectCell(int row, int column) {
        activeCell = moveTable[row][column];
    }

    /**
     * After a move: a piece that landed on a linked marker is sent to the other one when that is
     * free, hidden until the send is played out. Then the move is over.
     */
    public void advanceSelection() {
        int other = link.getOpposite(activeCell);
        if (link.active && other != -1 && cellData[other][0] == 0) {
            int piece = cellData[activeCell][7];
            fromCell = activeCell;
            toCell = other;
            animationType = activeCell == link.endpointA ? 1 : 2;
            movePiece(activeCell, other);
            pieces[piece][6] = 1;
            activeCell = other;
        }
        Status.state = 6;
    }

    /** The cell is no marker. */
    public void releaseCell(int cell) {
        cellData[cell][10] = -1;
    }
}
