package t3.common.licensing;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.common.licensing.server.LicenseRegistry;
import t3.stubs.license.LicenseServerStandIn;
import t3.utils.license.LicenseSettings;
import t3.utils.prefs.Preferences;

/** Helpers for the licensing tests: the licence-server stand-in, the open dialog. */
public final class LicTest {

    private LicTest() {
    }

    /** Starts the stand-in on a free port and points the setting at it. */
    public static LicenseServerStandIn server(String reason) throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the port actually bound.
        LicenseServerStandIn server = new LicenseServerStandIn(0, reason);
        Preferences.instance().store().put(LicenseSettings.SERVER_URL, server.url());
        // Clears any licence left installed by an earlier test.
        LicenseRegistry.getInstance().setCurrentLicense(null);
        return server;
    }

    /** The newest visible dialog shell. */
    public static Shell dialog() {
        Shell[] shells = Display.getDefault().getShells();
        // Searching from the end returns the most recently created shell. Top-level shells have no
        // parent and are skipped. Returns null when no dialog is visible.
        for (int i = shells.length - 1; i >= 0; i--) {
            if (shells[i].isVisible() && shells[i].getParent() != null) {
                return shells[i];
            }
        }
        return null;
    }
}
