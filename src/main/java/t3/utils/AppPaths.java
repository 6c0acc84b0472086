package t3.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the program keeps its files: the data directory (system property t3.data.dir, else
 * ~/.t3-client) holding the settings file and the diagnostics report.
 */
public final class AppPaths {

    /**
     * A blank t3.data.dir counts as unset, so the default ~/.t3-client is used.
     */
    public static Path getDataDir() {
        String dir = System.getProperty("t3.data.dir");
        return dir != null && !dir.isBlank() ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".t3-client");
    }

    /** The report ReportGenerator writes and ActivationWizard.deleteTempReport removes. */
    public static Path getReportPath() {
        // The data directory is resolved on each call, so the report follows t3.data.dir.
        return getDataDir().resolve("activation-report.txt");
    }
}
