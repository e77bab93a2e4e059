package unnamed;

// Int Codes
public class IntCodes {

    public static int code1 = 1;
    public static int code2 = 2;
    public static int code3 = 3;
    public static int code4 = 5;
    public static int code5 = 6;
    public static int code6 = 7;
    public static int code7 = 8;
    public static int code8 = 10;
    public static int code9 = 11;
    public static int code10 = 12;
    public static int code11 = 13;
    public static int code12 = 14;
    public static int code13 = 15;
    public static int code14 = 16;
    public static int code15 = 17;
    public static int code16 = 18;
    public static int code17 = 19;
    public static int code18 = 20;
    public static int code19 = 21;
    public static int code20 = 22;
    public static int code21 = 23;
    public static int code22 = 24;
    public static int code23 = 25;
    public static int code24 = 26;
    public static int code25 = 27;
    public static int textWinner = 28;
    public static int textGameOver = 29;
    public static int code28 = 30;
    public static int textPrompt = 31;
    public static int code30 = 32;
    public static int code31 = 33;
    public static int code32 = 34;
    public static int code33 = 35;
    public static int code34 = 37;
    public static int code35 = 41;

    public static int[] codeGroupA = {42, 43, 44};
    /**
     * Holds the 53 consecutive values 45 to 97.
     */
    public static int[] codeGroupB = {45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
                                      59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72,
                                      73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
                                      87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97};
    public static int code38 = 99;
    public static int[] codeGroupC = {100, 101, 102, 103, 104, 105};
    public static int code40 = 107;
    public static int code41 = 108;
    public static int code42 = 109;
    public static int code43 = 110;
    public static int code44 = 114;
    public static int code45 = 115;
    public static int code46 = 116;
    public static int code47 = 117;
    public static int code48 = 118;
    public static int code49 = 119;
    public static int code50 = 120;
    public static int code51 = 121;
    public static int textTitle = 122;
    public static int code53 = 123;
    public static int textEnd = 124;
    public static int textIndexErrorLeftKey = 125;
    public static int textIntroTitle = 126;
    public static int textScoreLabel = 128;
    public static int code58 = 129;
}
