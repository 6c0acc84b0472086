/*
 * Reads os.name and os.version once at class load, then answers OS-family checks by name prefix
 * and macOS-release checks by numeric version parts.
 */
package t3.utils;

/**
 * Operating system checks from os.name / os.version.
 */
public final class PlatformUtils {

    private static final String OS = System.getProperty("os.name", "").toLowerCase();
    /**
     * Appending .0.0 makes sure part(0) and part(1) exist: "14" becomes [14, 0, 0], while an empty
     * version gives ["", 0, 0].
     */
    private static final String[] VERSION = (System.getProperty("os.version", "") + ".0.0").split("\\.");

    public static boolean isWindows() {
        return OS.startsWith("windows");
    }

    public static boolean isLinux() {
        return OS.startsWith("linux");
    }

    public static boolean isMac() {
        return OS.startsWith("mac");
    }

    public static boolean isMacOsMonterey() {
        return isMac() && part(0) == 12;
    }

    public static boolean isMacOsVentura() {
        return isMac() && part(0) == 13;
    }

    public static boolean isMacOsSonoma() {
        return isMac() && part(0) == 14;
    }

    /** macOS 10.15 or earlier. */
    public static boolean isMacCatalinaOrEarlier() {
        return isMac() && part(0) == 10 && part(1) <= 15;
    }

    private static int part(int i) {
        try {
            return Integer.parseInt(VERSION[i].trim());
        } catch (NumberFormatException e) {
            // A part that is not an integer, such as the empty first part, counts as -1, which
            // matches no release check.
            return -1;
        }
    }
}
