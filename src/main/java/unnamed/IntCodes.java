/*
 * Positions of each interface text in the game's text table, held as public static fields that
 * code can read or reassign at runtime. Single fields name one entry each, and the arrays group
 * runs of consecutive entries: help pages, about lines and in-game menu items. Numbers 4, 9, 36,
 * 38 to 40, 98, 106, 111 to 113 and 127 have no name here, and 0 is never used.
 */
package unnamed;

// Int Codes
public class IntCodes {

    public static int textPlay = 1;
    public static int textQuickGame = 2;
    public static int textFreePlay = 3;
    public static int textQuest = 5;
    public static int textBluetooth = 6;
    public static int textHighScores = 7;
    public static int textHelp = 8;
    public static int textMoreGames = 10;
    public static int textAbout = 11;
    public static int textExit = 12;
    public static int textSound = 13;
    public static int textOn = 14;
    public static int textOff = 15;
    public static int textSelect = 16;
    public static int textBack = 17;
    public static int textLoading = 18;
    public static int textDifficulty = 19;
    public static int textEasy = 20;
    public static int textNormal = 21;
    public static int textHard = 22;
    public static int textPlayer = 23;
    public static int textCpu = 24;
    public static int textEmpty = 25;
    public static int textStyleA = 26;
    public static int textStyleB = 27;
    public static int textWinner = 28;
    public static int textGameOver = 29;
    public static int textOk = 30;
    public static int textPrompt = 31;
    public static int textCreate = 32;
    public static int textJoin = 33;
    public static int textPressToStart = 34;
    public static int textChooseLevel = 35;
    public static int textWaiting = 37;
    public static int textCustomGame = 41;

    /**
     * Three help page entries, 42 to 44.
     */
    public static int[] textHelpPages = {42, 43, 44};
    /**
     * Entries 45 to 97 in order, 53 lines in all.
     */
    public static int[] textAboutLines = {45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58,
                                          59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72,
                                          73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
                                          87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97};
    /**
     * Sits between the about lines and the menu entries.
     */
    public static int textLocalScores = 99;
    /**
     * Six in-game menu entries, 100 to 105.
     */
    public static int[] textGameMenu = {100, 101, 102, 103, 104, 105};
    public static int textConfirmExit = 107;
    public static int textConfirmRestart = 108;
    public static int textConfirmMainMenu = 109;
    public static int textResults = 110;
    public static int textYes = 114;
    public static int textNo = 115;
    public static int textInputName = 116;
    public static int textUploadPrompt = 117;
    public static int textInputPhone = 118;
    public static int textConnectError = 119;
    public static int textPleaseWait = 120;
    public static int textOnlineRanking = 121;
    public static int textTitle = 122;
    public static int textName = 123;
    public static int textEnd = 124;
    public static int textIndexErrorLeftKey = 125;
    public static int textIntroTitle = 126;
    public static int textLevel = 128;
    public static int textScore = 129;
}
