package t3.common.licensing;

import t3.utils.prefs.Preferences;
import t3.utils.prefs.SettingsStore;

/**
 * The local trial record: when the trial ends and whether the user paused it.
 */
public class TrialState {

    public static final String TRIAL_EXPIRY = "trial.expiry";

    private final SettingsStore store = Preferences.instance().store();

    /** A paused trial that has days left; resuming it needs the licence server. */
    public boolean canResume() {
        // A missing expiry reads as 0, so canResume is false. A non-numeric value throws
        // NumberFormatException.
        long expiry = Long.parseLong(store.get(TRIAL_EXPIRY, "0"));
        return store.getBoolean("trial.paused", false) && System.currentTimeMillis() < expiry;
    }
}
