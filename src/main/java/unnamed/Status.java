package unnamed;

// The turn state shared by Controller and CheckersCanvas
public final class Status {
    /**
     * 1 picks the next seat, 2 a human turn, 3 a move to animate, 4 and 5 a computer turn, 6 and 7
     * close the search, 10 ends the turn and 100 ends the game.
     */
    public static int state;
}
