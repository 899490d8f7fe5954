package wang.buxiang.process.util;

/**
 * Settings of the app: the one server address that both HTTP clients and the step icons use, and
 * the style that the screens of the other version follow.
 */
public class AppConfig {

    /**
     * Ends with "/"; the system property process.server points it at another server.
     */
    public static final String SERVER = System.getProperty("process.server", "http://process.example:8080/");

    /**
     * current is a mutable static; ThemeHelper reads it on each apply, so a change affects only
     * screens themed afterwards.
     */
    public static class Style {
        public static final int DEFAULT = 0;
        public static final int PRIMARY = 1;
        public static final int SECONDARY = 2;
        public static int current = DEFAULT;
    }
}
