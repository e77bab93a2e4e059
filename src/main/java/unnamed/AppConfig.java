package unnamed;

/**
 * Application-level constants.
 * <p>
 * Holds global values such as the screen dimensions and the application code.
 */
public final class AppConfig {

    /** Canvas screen width in pixels. */
    public static int screenWidth = 128;

    /** Canvas screen height in pixels. */
    public static int screenHeight = 128;

    /** Application code. */
    public static String appCode = "LQNS63002";
}
