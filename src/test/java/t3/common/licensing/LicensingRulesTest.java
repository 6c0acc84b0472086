/*
 * Tests the licence rules. A stored key that cannot be verified leaves the edition at NONE with no
 * features. Edition order decides which features are on, and an expired licence enables nothing.
 * Shop links carry campaign tags. A refusal from the licence server passes its reason to the
 * client exception, to the licence service status and to the import dialog. All tests share the
 * LicenseRegistry singleton, and it is cleared after each one.
 */
package t3.common.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.Arrays;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.common.licensing.dialogs.LicenseImportDialog;
import t3.common.licensing.net.LicenseServerClient;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;
import t3.stubs.license.LicenseServerStandIn;
import t3.testsupport.Ui;
import t3.utils.AppContext;
import t3.utils.AppFeature;
import t3.utils.Edition;
import t3.utils.LicenseContext;
import t3.utils.WebLinks;
import t3.utils.license.LicenseSettings;
import t3.utils.prefs.Preferences;

class LicensingRulesTest {

    @AfterEach
    void reset() {
        // The registry is process-wide, so a licence installed by one test would otherwise leak
        // into the next.
        LicenseRegistry.getInstance().setCurrentLicense(null);
    }

    private static void install(Edition edition, Instant expiry) {
        // Places the licence straight into the registry without asking the server, always with the
        // same status values.
        LicenseRegistry.getInstance().setCurrentLicense(
                new ServerLicense(edition, expiry, new LicenseStatus(true, false, LicenseStatus.Reason.NONE), false));
    }

    @Test
    void noLicenseMeansNoneAndNoFeature() {
        Preferences.instance().store().put(LicenseSettings.LICENSE_KEY, "ANY-KEY");
        // Makes the context read the stored key again, so the assertions see the key written just
        // above.
        LicenseContext.reloadLicense();
        assertEquals(Edition.NONE, LicenseContext.getEdition(), "a stored key that cannot be verified is not used");
        assertTrue(Arrays.stream(AppFeature.values()).noneMatch(AppContext::hasFeature));
        assertFalse(LicenseContext.isFinishOnErrorAllowed());
        // Clears the key so other tests start without one.
        Preferences.instance().store().put(LicenseSettings.LICENSE_KEY, null);
    }

    @Test
    void editionRankGatesFeatures() {
        // The checks below depend on this declared order of the edition constants.
        assertTrue(Edition.NONE.compareTo(Edition.FREE) < 0 && Edition.PRO.compareTo(Edition.ENTERPRISE) < 0);
        // The expiry is one hour ahead, so the licence is still valid.
        install(Edition.PRO, Instant.now().plusSeconds(3600));
        assertTrue(AppContext.hasFeature(AppFeature.SCHEMA_EXPLORER));
        assertTrue(AppContext.hasFeature(AppFeature.COLLECTION_TAB), "PRO includes CORE");
        assertFalse(AppContext.hasFeature(AppFeature.DATA_MASKING));
        // The expiry is one second in the past, so even the highest edition counts as expired.
        install(Edition.ENTERPRISE, Instant.now().minusSeconds(1));
        assertFalse(AppContext.hasFeature(AppFeature.COLLECTION_TAB), "expired licence enables nothing");
        assertFalse(LicenseContext.isFinishOnErrorAllowed());
    }

    @Test
    void linksCarryCampaignTags() {
        // The space in "free trial" is encoded as "+" in the query string.
        assertEquals("https://vendor.example/buy?utm_campaign=free+trial&utm_medium=dialog&utm_source=inapp",
                WebLinks.BUY_LICENSE.withCampaign("free trial").withMedium("dialog").withSource("inapp").toUrl());
    }

    @Test
    void serverRefusalCarriesReasonAndImportDialogShowsIt() throws Exception {
        try (LicenseServerStandIn server = LicTest.server("NO_SEAT")) {
            LicenseServerClient.RefusedException refused = assertThrows(LicenseServerClient.RefusedException.class,
                    () -> new LicenseServerClient().call("activate", new Document()));
            assertEquals(LicenseStatus.Reason.NO_SEAT, refused.getReason());
            assertEquals(LicenseStatus.Reason.NO_SEAT, LicenseContext.getLicenseService().getStatus().getReason());

            Display display = Display.getDefault();
            Shell parent = new Shell(display);
            String[] shown = new String[2];
            // open() blocks in the dialog's event loop, so the clicks are queued to run 300 ms
            // later from inside that loop.
            display.timerExec(300, () -> {
                Shell shell = LicTest.dialog();
                // Pressing OK with the field empty only shows the paste prompt, in the second
                // label.
                Ui.click(Ui.button(shell, "OK"));
                shown[0] = Ui.find(shell, Label.class).get(1).getText();
                Ui.find(shell, Text.class).get(0).setText("LEGACY-KEY");
                Ui.click(Ui.button(shell, "OK"));
                shown[1] = Ui.find(shell, Label.class).get(1).getText();
                shell.close();
            });
            new LicenseImportDialog(parent).open();
            parent.dispose();
            assertEquals("Please paste a license key or load a license file.", shown[0]);
            assertTrue(shown[1].startsWith("The license server refused this license: "), shown[1]);
            // After the refusal no licence is installed, so the edition is still NONE.
            assertEquals(Edition.NONE, LicenseContext.getEdition());
        }
    }
}
