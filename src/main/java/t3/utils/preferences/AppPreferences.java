/*
 * Reads and writes user preferences as keys in the shared settings store; each put already writes
 * the file, so save() only rewrites it.
 */
package t3.utils.preferences;

import t3.utils.prefs.Preferences;
import t3.utils.prefs.SettingsStore;

/**
 * User preferences in the one settings store. Setup completion is kept per product version.
 */
public final class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    private static SettingsStore store() {
        return Preferences.instance().store();
    }

    /**
     * The key carries the version, so with version "A" the key is setup.completed.A, and
     * completion recorded for one version reads false under any other.
     */
    public void setSetupCompleted(String version) {
        store().putBoolean("setup.completed." + version, true);
    }

    public boolean isSetupCompleted(String version) {
        return store().getBoolean("setup.completed." + version, false);
    }

    public boolean isReportCleanupEnabled() {
        return store().getBoolean("report.cleanup", true);
    }

    public void save() {
        store().save();
    }
}
