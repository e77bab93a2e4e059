package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CheckersMidlet in MicroEmulator, headless, on the handset descriptor in stubs/, and drives
 * it by key codes. The emulator loads the MIDlet's classes through a class loader of its own, so
 * their fields are read by reflection.
 */
public final class Handset {

    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, FIRE = -20, SOFT_LEFT = -21,
            SOFT_RIGHT = -22;

    public static MIDlet midlet;

    private static org.microemu.DisplayAccess display;

    static {
        // The record store lives in files under user.home, fresh for each test JVM
        File home = new File("target/home-" + System.nanoTime());
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
    }

    /** Starts the MIDlet, with the suite's JAD plus the given extra JAD lines. */
    public static void start(String extraJadLines) throws Exception {
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        final File jad = File.createTempFile("checkers", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write(new String(java.nio.file.Files.readAllBytes(new File("target/checkers.jad").toPath()), "UTF-8"));
        out.write(extraJadLines);
        out.close();
        new Thread() {
            public void run() {
                Headless.main(new String[] {"--device", "org/microemu/device/default/handset128.xml",
                        "--rms", "file", "--propertiesjad", jad.getPath(), "game.CheckersMidlet"});
            }
        }.start();
        for (int i = 0; i < 100 && ((midlet = MIDletBridge.getCurrentMIDlet()) == null || midlet == before); i++) {
            Thread.sleep(100);
        }
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    private static Field field(String className, String name) throws Exception {
        Class type = Class.forName(className, true, midlet.getClass().getClassLoader());
        Field field = type.getField(name);
        return field;
    }

    /** A static field of one of the MIDlet's classes. */
    public static Object get(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    public static void set(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    /** A field of an object of the MIDlet's. */
    public static Object get(Object owner, String name) throws Exception {
        return owner.getClass().getField(name).get(owner);
    }

    public static Object model() throws Exception {
        return get(get(midlet, "gameView"), "model");
    }

    public static int status() throws Exception {
        return ((Integer) get("unnamed.Status", "state")).intValue();
    }

    public static int gameState() throws Exception {
        return ((Integer) get("unnamed.CheckersCanvas", "gameState")).intValue();
    }

    /** The piece on a cell, or -1. */
    public static int pieceAt(int cell) throws Exception {
        return ((byte[][]) get(model(), "cellData"))[cell][7];
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(what, condition.holds());
    }

    /**
     * From the home menu through PLAY and FREE PLAY to a quick or custom game, with the seat
     * setup's keys pressed for a custom game, until the board is in play. With no kind, it starts
     * on the seat setup.
     */
    public static void toGame(String kind, int[] setupKeys) throws Exception {
        if (kind != null) {
            choose("PLAY");
            choose("FREE PLAY");
            choose(kind);
            waitForScreen(14, 2000);
            press(FIRE);
        }
        if (setupKeys != null) {
            waitForScreen(19, 2000);
            for (int i = 0; i < setupKeys.length; i++) {
                press(setupKeys[i]);
            }
            press(FIRE);
        }
        waitFor("play", new Condition() {
            public boolean holds() throws Exception {
                return gameState() == 2 && (status() == 2 || status() == 4);
            }
        });
    }

    /** Presses keys and waits for the move they make to be played out. */
    public static void play(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
        waitFor("the move to end", new Condition() {
            public boolean holds() throws Exception {
                return status() != 3 && status() != 10
                        && !((Boolean) get(get(midlet, "gameView"), "moveAnimating")).booleanValue();
            }
        });
        Thread.sleep(300);
    }

    /** Calls a method of the MIDlet's objects that takes ints and returns one. */
    public static int call(Object owner, String name, int... arguments) throws Exception {
        Class[] types = new Class[arguments.length];
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            types[i] = int.class;
            values[i] = new Integer(arguments[i]);
        }
        return ((Integer) owner.getClass().getMethod(name, types).invoke(owner, values)).intValue();
    }

    /** Pieces per camp, each checked to belong to the seat of its camp. */
    public static int[] piecesPerCamp() throws Exception {
        Object model = model();
        int[] perCamp = new int[6];
        for (int c = 1; c < 122; c++) {
            int piece = pieceAt(c);
            if (piece != -1) {
                int camp = call(model, "campOf", c);
                assertTrue(call(model, "seatOf", piece) == camp);
                perCamp[camp]++;
            }
        }
        return perCamp;
    }

    /** Waits until a human seat may move. */
    public static void waitForTurn(final int seat) throws Exception {
        waitFor("seat " + seat + "'s turn", new Condition() {
            public boolean holds() throws Exception {
                return status() == 2 && ((Integer) get(model(), "currentPlayer")).intValue() == seat;
            }
        });
    }

    /** Waits for the turn of a human seat, puts the cursor on a cell and moves its piece. */
    private static void humanMove(int seat, int cell, int key) throws Exception {
        waitForTurn(seat);
        model().getClass().getField("activeCell").setInt(model(), cell);
        play(new int[] {FIRE, key, FIRE});
    }

    /**
     * Plays a custom game of human seats 1 and 4 to its end: the board is set two moves of seat 1
     * short of its finish, seat 1 makes the first, seat 4 a step out of its camp, and seat 1 the
     * last. Seat 1 has moved twice and seat 4 once.
     */
    public static void winTwoHumanGame() throws Exception {
        toGame("CUSTOM GAME", new int[] {DOWN, DOWN, DOWN, LEFT});
        // seats 1 and 4 swap camps, but for one piece of seat 1, on 27, two steps below the top camp's 7
        byte[][] cells = (byte[][]) get(model(), "cellData");
        for (int i = 0; i < 10; i++) {
            byte[] top = (byte[]) cells[1 + i].clone();
            cells[1 + i][0] = cells[112 + i][0];
            cells[1 + i][7] = cells[112 + i][7];
            cells[112 + i][0] = top[0];
            cells[112 + i][7] = top[7];
        }
        cells[27][0] = cells[7][0];
        cells[27][7] = cells[7][7];
        cells[7][0] = 0;
        cells[7][7] = -1;

        humanMove(1, 27, '3');
        humanMove(4, 112, '1');
        humanMove(1, 15, '3');
        waitFor("the end screen", new Condition() {
            public boolean holds() throws Exception {
                return gameState() == 5;
            }
        });
    }

    /** The emulator's HTTP proxy port, where the score server stand-in is started. */
    public static int proxyPort;

    /** The requests the stand-in received, one a line. */
    public static final StringBuffer serverLog = new StringBuffer();

    /** Points the emulator's HTTP proxy at a free port on this machine. */
    public static void useProxy() throws Exception {
        java.net.ServerSocket probe = new java.net.ServerSocket(0);
        proxyPort = probe.getLocalPort();
        probe.close();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
    }

    /** Starts stubs/ScoreServer.java on the proxy port and waits for it to listen. */
    public static Process startScoreServer() throws Exception {
        final Process server = new ProcessBuilder(new String[] {System.getProperty("java.home") + "/bin/java",
            "stubs/ScoreServer.java", String.valueOf(proxyPort)}).redirectErrorStream(true).start();
        final java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(server.getInputStream()));
        out.readLine();
        new Thread() {
            public void run() {
                try {
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        synchronized (serverLog) {
                            serverLog.append(line).append('\n');
                        }
                    }
                } catch (java.io.IOException e) {
                }
            }
        }.start();
        return server;
    }

    /** Waits for the MIDlet to switch back from the score screen to the game. */
    public static void waitForGame() throws Exception {
        waitFor("the game", new Condition() {
            public boolean holds() throws Exception {
                return get(midlet, "submitting").equals(Boolean.FALSE);
            }
        });
    }

    /** The online score screen shown, and its state. */
    public static Object scoreScreen() throws Exception {
        return get(get(get(midlet, "scoreSubmitter"), "engine"), "currentScreen");
    }

    public static int scoreState() throws Exception {
        Object screen = scoreScreen();
        return screen == null ? -1 : ((Integer) screen.getClass().getMethod("getState", new Class[0])
                .invoke(screen, new Object[0])).intValue();
    }

    public static void waitForScoreState(final int state) throws Exception {
        waitFor("score screen " + state, new Condition() {
            public boolean holds() throws Exception {
                return scoreState() == state;
            }
        });
    }

    public static int screenState() throws Exception {
        return ((Integer) get("unnamed.GameEngine", "screenState")).intValue();
    }

    /** Presses and releases a key, as the handset does, a few frames apart. */
    public static void press(int keyCode) throws Exception {
        display.keyPressed(keyCode);
        Thread.sleep(200);
        display.keyReleased(keyCode);
        Thread.sleep(200);
    }

    /** Waits until GameEngine.screenState is the given state. */
    public static void waitForScreen(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (screenState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("screen " + state + " not reached, at " + screenState(), screenState() == state);
    }

    /** Starts the MIDlet and goes from the title to the home menu. */
    public static void toHomeMenu() throws Exception {
        start("");
        waitForScreen(16, 20000);
        press(FIRE);
        waitForScreen(0, 2000);
    }

    /** Moves the home menu's cursor to the entry with the given text and confirms it. */
    public static void choose(String label) throws Exception {
        String[] texts = (String[]) get("unnamed.CheckersCanvas", "texts");
        for (int i = 0; i < 10; i++) {
            Object engine = get(get(midlet, "gameView"), "menuScreen");
            String[] menu = menuOf(engine);
            int selected = ((Integer) get("unnamed.GameEngine", "selectedIndex")).intValue();
            if (menu[selected].equals(label)) {
                press(FIRE);
                return;
            }
            press(DOWN);
        }
        throw new AssertionError(label + " not in the menu; texts " + texts.length);
    }

    private static String[] menuOf(Object engine) throws Exception {
        switch (screenState()) {
            case 0: return (String[]) get(engine, "homeMenu");
            case 6: return (String[]) get(engine, "startMenu");
            case 61: return (String[]) get(engine, "freePlayMenu");
            case 17: return (String[]) get(engine, "gameMenu");
            case 29: return (String[]) get(engine, "optionsMenu");
        }
        throw new AssertionError("no list on screen " + screenState());
    }
}
