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

    /** Set while a seat still plays from the opening book; indexed by seat, so 7 entries. */
    public boolean[] finished = new boolean[7];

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

    public void clear() {
    }

    public void reset() {
    }

    // ----- left to issues 4 and 5 -----

    public void setup(int first, int last) {
    }

    public void setup(int first, int last, int depth) {
    }

    public void setup(int first, int last, int depth, int flag) {
    }

    public void finish() {
    }

    public byte[] bestMove() {
        return null;
    }

    public boolean checkDone() {
        return false;
    }

    public void advance() {
    }

    public byte[] search(int depth) {
        return null;
    }

    public String[] loadQuests(String path) {
        return null;
    }

    public String[][] loadTable(String path) {
        return new String[0][];
    }
}
