package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * The CPU seats' search and opening book, and the quest levels' loader. Arrays are indexed by seat,
 * 0 to 5.
 */
public final class Searcher {

    public GameModel model;

    public int searchDepth = 1;

    public int searchFlag;

    public Random random = new Random();

    /** Set while a seat still plays from the opening book; indexed by seat. */
    public boolean[] finished = new boolean[6];

    public boolean[] stuck = new boolean[6];

    public boolean[] promoted = new boolean[6];

    /** Pieces of each CPU or human seat in its opposite camp, as last scored. */
    public int[] aiScore = new int[6];

    public int[] playerScore = new int[6];

    /** Book moves played by each seat. */
    public int[] flags = new int[6];

    public boolean dirty;

    /** One String[][] per seat. */
    public Vector openings = new Vector();

    public boolean balanceLoaded;

    /** The pieces the search may move: from first up to last. */
    private int first;

    private int last = 60;

    /** The gain of the move the last search chose. */
    private int lastGain;

    public Searcher(GameModel model) {
        this.model = model;
    }

    /** The pieces of the seat in play that stand in its opposite camp. */
    public int scorePlayer() {
        return model.piecesHome(model.currentPlayer - 1);
    }

    public int scoreAi() {
        return model.piecesHome(model.currentPlayer - 1);
    }

    /** Drops a CPU move in progress. */
    public void clear() {
        model.activeIndex = -1;
    }

    /** A new game: every seat opens from its book, and none is stuck or promoted. */
    public void reset() {
        for (int i = 0; i < 6; i++) {
            finished[i] = true;
            stuck[i] = false;
            promoted[i] = false;
            aiScore[i] = 0;
            playerScore[i] = 0;
            flags[i] = 0;
        }
    }

    public void setup(int first, int last) {
        this.first = first;
        this.last = last;
    }

    public void setup(int first, int last, int depth) {
        setup(first, last);
        searchDepth = depth;
    }

    public void setup(int first, int last, int depth, int flag) {
        setup(first, last, depth);
        searchFlag = flag;
    }

    /** The move is over. */
    public void finish() {
        model.activeIndex = -1;
    }

    /** The book of a seat: rows of from and to cells, as seat 4 plays them. */
    public String[][] bookOf(int seat) {
        return seat < openings.size() ? (String[][]) openings.elementAt(seat) : new String[0][];
    }

    /** The seat's next book move, turned to its orientation; the search's once the book is over. */
    public byte[] bestMove() {
        int seat = model.currentPlayer - 1;
        String[][] book = bookOf(seat);
        if (flags[seat] >= book.length) {
            finished[seat] = false;
            return search(searchDepth);
        }
        byte[] move = new byte[2];
        for (int i = 0; i < 2; i++) {
            int cell = Integer.parseInt(book[flags[seat]][i]);
            for (int c = 1; c < 122; c++) {
                if ((model.activeStrategy == null ? c : model.activeStrategy[c]) == cell) {
                    move[i] = (byte) c;
                }
            }
        }
        return move;
    }

    /** True once the seat in play has no move left that brings it nearer its camp. */
    public boolean checkDone() {
        search(1);
        return lastGain <= 0;
    }

    /** Narrows the search to the pieces of the seat in play. */
    public void advance() {
        first = Math.max(first, GameModel.pieceBase[model.currentPlayer - 1]);
        last = Math.min(last, GameModel.pieceBase[model.currentPlayer - 1] + 10);
    }

    /**
     * How far a piece on a cell is from where the seat in play wants it: the far corner of its
     * opposite camp, or once promoted the nearest free cell of that camp.
     */
    private int distance(int cell) {
        Vector goals = model.goals[model.currentPlayer - 1];
        int best = -1;
        for (int i = 0; goals != null && i < goals.size(); i++) {
            int goal = ((Integer) goals.elementAt(i)).intValue();
            if (goal == cell || model.cellData[goal][0] == 0) {
                int d = model.distance(cell, goal);
                best = best == -1 || d < best ? d : best;
            }
        }
        if (best != -1) {
            return best;
        }
        return model.distance(model.activeStrategy == null ? cell : model.activeStrategy[cell], 121);
    }

    /**
     * The move of the seat in play that brings its pieces nearest their goal over the given
     * number of its own moves, moving the rear pieces first on a tie; null when it has none. A
     * promoted seat with no such move left takes any move at random, so that a piece of its that
     * walls in another seat's piece may in time let it out.
     */
    public byte[] search(int depth) {
        byte[] best = null;
        int bestScore = Integer.MIN_VALUE;
        int bestGain = 0;
        Vector all = new Vector();
        for (int c = 1; c < 122; c++) {
            int piece = model.cellData[c][7];
            if (piece < first || piece >= last || GameModel.seatOf(piece) != model.currentPlayer - 1) {
                continue;
            }
            Vector moves = model.movesFrom(c);
            for (int i = 0; i < moves.size(); i++) {
                byte[] move = (byte[]) moves.elementAt(i);
                all.addElement(move);
                int gain = distance(move[0]) - distance(move[1]);
                if (depth > 1) {
                    model.movePiece(move[0], move[1]);
                    if (search(depth - 1) != null) {
                        gain += lastGain;
                    }
                    model.movePiece(move[1], move[0]);
                }
                int score = gain * 32 + distance(move[0]);
                if (score > bestScore || (score == bestScore && random.nextInt(2) == 0)) {
                    bestScore = score;
                    best = move;
                    bestGain = gain;
                }
            }
        }
        lastGain = bestGain;
        if (bestGain <= 0 && promoted[model.currentPlayer - 1] && all.size() > 0) {
            best = (byte[]) all.elementAt(random.nextInt(all.size()));
        }
        return best;
    }

    /** A .lang table: each line that is not empty split at its spaces into a row. */
    public String[][] loadTable(String path) {
        String[] lines = new ResourceLoader().load(path);
        Vector rows = new Vector();
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].length() > 0) {
                rows.addElement(ResourceLoader.split(lines[i], ' '));
            }
        }
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }
}
