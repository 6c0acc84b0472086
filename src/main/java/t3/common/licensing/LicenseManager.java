package t3.common.licensing;

import t3.common.licensing.server.LicenseRegistry;
import t3.utils.prefs.Preferences;

/**
 * Licence policy questions of the activation wizard and the status of the licence in force.
 */
public class LicenseManager {

    /** An administrator manages the licence (system property t3.license.managed); default false. */
    public boolean isManagedByAdministrator() {
        // Boolean.getBoolean is true only for "true", in any case; unset or any other value gives
        // false.
        return Boolean.getBoolean("t3.license.managed");
    }

    /** A trial was already used on this machine. */
    public boolean isTrialUnavailable() {
        // Any stored expiry counts, whether past, future or unparsable.
        return Preferences.instance().store().get(TrialState.TRIAL_EXPIRY, null) != null;
    }

    public LicenseStatus getStatus() {
        return LicenseRegistry.getInstance().getStatus();
    }
}
