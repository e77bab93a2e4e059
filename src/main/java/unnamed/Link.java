/*
 * Pairs two byte endpoints with an active flag. getOpposite returns the other endpoint: with
 * endpoints 2 and 5 it maps 5 to 2, and it maps any value that is not an endpoint to -1.
 */
package unnamed;

public final class Link {
    
    public final byte getOpposite(int pairIndex) {
        if (pairIndex == this.endpointA) {
            return this.endpointB;
        } else if (pairIndex == endpointB) {
            return endpointA;
        } else {
            return -1;
        }
    }
    
    public Link(final GameModel gameModel) {
    }
    
    public byte endpointA;
    public byte endpointB;
    public boolean active;
    
    public static byte LINK_FIRST = 0;
    public static byte LINK_SECOND = 1;
    public static byte LINK_THIRD = 2;
    public static byte LINK_FOURTH = 3;
}
