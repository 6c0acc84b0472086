package t3.utils.settings;

import t3.utils.prefs.Preferences;

/**
 * Application settings in the one settings store.
 */
public final class AppSettings {

    /**
     * Store key; renaming it orphans every saved choice, so the default true applies again.
     */
    public static final String QUICKSTART_ENABLED = "welcome.quickstart.enabled";

    private static final AppSettings INSTANCE = new AppSettings();

    public static AppSettings getInstance() {
        return INSTANCE;
    }

    /** "Enable Quickstart page", on by default. */
    public boolean isQuickstartEnabled() {
        return Preferences.instance().store().getBoolean(QUICKSTART_ENABLED, true);
    }
}
