/*
 * Holds the single SettingsStore, created lazily from settings.properties in the data directory,
 * and reads and writes the toolbar keys through it.
 */
package t3.utils.prefs;

import t3.utils.AppPaths;

/**
 * Front door to the one settings store (&lt;dataDir&gt;/settings.properties), plus the toolbar
 * preferences GlobalToolBar reads.
 */
public final class Preferences {

    private static Preferences instance;

    private final SettingsStore store;

    private Preferences(SettingsStore store) {
        this.store = store;
    }

    /**
     * Synchronized so that concurrent first calls create and load only one store; every later call
     * returns the same instance.
     */
    public static synchronized Preferences instance() {
        if (instance == null) {
            instance = new Preferences(new SettingsStore(AppPaths.getDataDir().resolve("settings.properties")));
        }
        return instance;
    }

    public SettingsStore store() {
        return store;
    }

    /**
     * Defaults to 0 when the key is missing or its text is not an integer; each setter saves the
     * file at once.
     */
    public int getIconSizeIndex() {
        return store.getInt("toolbar.iconSize", 0);
    }

    public void setIconSizeIndex(int index) {
        store.putInt("toolbar.iconSize", index);
    }

    public boolean getShowLabels() {
        return store.getBoolean("toolbar.showLabels", true);
    }

    public void setShowLabels(boolean show) {
        store.putBoolean("toolbar.showLabels", show);
    }
}
