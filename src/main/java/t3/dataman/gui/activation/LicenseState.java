/*
 * Snapshot of whether setup was completed for the current product version and whether a license
 * edition exists, taken once at construction and never refreshed.
 */
package t3.dataman.gui.activation;

import t3.utils.LicenseContext;
import t3.utils.preferences.AppPreferences;

public class LicenseState {

    public final boolean activated = isActivated();
    public final boolean hasLicenseEdition = !LicenseContext.getEdition().isNone();

    private static boolean isActivated() {
        return AppPreferences.getInstance().isSetupCompleted(LicenseContext.getProduct().getVersion());
    }

}
