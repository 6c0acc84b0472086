package t3.utils;

/** Same checks as PlatformUtils, under the name some callers use. */
public final class OsUtils {

    /**
     * Each method delegates unchanged, so both classes always agree.
     */
    public static boolean isLinux() {
        return PlatformUtils.isLinux();
    }

    public static boolean isMac() {
        return PlatformUtils.isMac();
    }

    public static boolean isWindows() {
        return PlatformUtils.isWindows();
    }
}
