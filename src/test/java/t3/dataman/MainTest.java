/*
 * Checks that Main.needsActivation stays true until setup is marked complete for the current
 * product version and a licence with an edition is installed. After that a MainWindow can be
 * built; it registers itself as the singleton and shows a Welcome tab first. The per-version setup
 * key and the registry are cleared before and after, so the test starts and ends with no state
 * left over.
 */
package t3.dataman;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Instant;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

import t3.common.licensing.LicenseStatus;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;
import t3.dataman.gui.MainWindow;
import t3.utils.Edition;
import t3.utils.LicenseContext;
import t3.utils.preferences.AppPreferences;
import t3.utils.prefs.Preferences;

class MainTest {

    @Test
    void wizardUntilSetupCompletedWithLicenceThenMainWindow() {
        String version = LicenseContext.getProduct().getVersion();
        Preferences.instance().store().put("setup.completed." + version, null);
        LicenseRegistry.getInstance().setCurrentLicense(null);
        try {
            assertTrue(Main.needsActivation());
            AppPreferences.getInstance().setSetupCompleted(version);
            // Marking setup complete is not enough on its own, because the registry still has no
            // licence.
            assertTrue(Main.needsActivation(), "setup without a licence edition still needs the wizard");
            LicenseRegistry.getInstance().setCurrentLicense(new ServerLicense(Edition.PRO, Instant.now().plusSeconds(3600),
                    new LicenseStatus(true, false, LicenseStatus.Reason.NONE), false));
            assertFalse(Main.needsActivation());
            MainWindow window = new MainWindow(Display.getDefault());
            assertSame(window, MainWindow.getInstance());
            assertEquals("Welcome", window.getTabFolder().getItem(0).getText());
            // The window is disposed before the finally block resets the shared state.
            window.getShell().dispose();
        } finally {
            Preferences.instance().store().put("setup.completed." + version, null);
            LicenseRegistry.getInstance().setCurrentLicense(null);
        }
    }
}
