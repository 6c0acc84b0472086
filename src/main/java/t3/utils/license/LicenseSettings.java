package t3.utils.license;

import t3.utils.prefs.Preferences;
import t3.utils.prefs.SettingsStore;

/**
 * Licence settings in the one settings store: the stored licence key (written only after
 * verification) and the licence server address.
 */
public final class LicenseSettings {

    public static final String LICENSE_KEY = "license.key";
    public static final String SERVER_URL = "license.server.url";

    /**
     * Holds no state of its own; every read goes to the shared settings store.
     */
    private static final LicenseSettings INSTANCE = new LicenseSettings();

    public static LicenseSettings getInstance() {
        return INSTANCE;
    }

    private static SettingsStore store() {
        return Preferences.instance().store();
    }

    public String getLicenseKey() {
        // Null when no key has been stored.
        return store().get(LICENSE_KEY, null);
    }

    public String getServerUrl() {
        // The built-in default applies until a server address is stored.
        return store().get(SERVER_URL, "http://localhost:8765/");
    }
}
