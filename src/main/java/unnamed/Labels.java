/*
 * Fixed English strings for the name and phone prompts, the connection error and the score
 * headings.
 */
package unnamed;

// Fixed label texts
public final class Labels {

    public static String labelInputPhone = "INPUT TELPHONE";

    public static String labelInputName = "INPUT NAME";

    public static String errorConnect = "CONNECT ERROR!";

    public static String labelName = "NAME";

    public static String labelScore = "SCORE";
}
