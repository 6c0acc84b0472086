/*
 * Drives the activation wizard through its real dialog, checking page order, Finish enablement,
 * error texts and cleanup of a generated report. The licence server comes from LicTest.server and
 * is set up with the reason MACHINE_LIMIT_REACHED. Each test gets a fresh wizard in a non-blocking
 * dialog from open. close disposes the parent shell, stops the server and clears the registry's
 * current licence, so a licence installed by one test does not reach the next. The helpers next,
 * accept and errorText click through the UI as a user would, and errorText waits for the error
 * page before reading it.
 */
package t3.dataman.gui.activation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.security.Permission;
import java.time.Instant;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.common.licensing.LicTest;
import t3.common.licensing.LicenseStatus;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;
import t3.dataman.gui.activation.pages.CustomerImprovementPage;
import t3.stubs.license.LicenseServerStandIn;
import t3.testsupport.Ui;
import t3.utils.AppPaths;
import t3.utils.Edition;
import t3.utils.gui.dialogs.tools.ReportGenerator;
import t3.utils.gui.wizard.WizardDialogBase;
import t3.utils.license.LicenseSettings;
import t3.utils.prefs.Preferences;

class ActivationWizardTest {

    private final Display display = Display.getDefault();
    private LicenseServerStandIn server;
    private WizardDialogBase dialog;
    private ActivationWizard wizard;

    @BeforeEach
    void open() throws Exception {
        // The reason given here is what the refused-activation test expects to see on the error
        // page as "Machine limit reached.".
        server = LicTest.server("MACHINE_LIMIT_REACHED");
        wizard = new ActivationWizard();
        dialog = new WizardDialogBase(new Shell(display), wizard);
        // Without setBlockOnOpen(false), open would run its own event loop until the dialog
        // closed, and the test bodies would never run.
        dialog.setBlockOnOpen(false);
        dialog.open();
    }

    @AfterEach
    void close() {
        // Disposing the parent shell also disposes the dialog's shell, which is its child;
        // disposing only the dialog would leave the shell created in open behind.
        dialog.getShell().getParent().dispose();
        server.close();
        // Clears any licence a test installed, such as the one in pageOrderAndFinishRules, because
        // canFinish on the error page depends on it.
        LicenseRegistry.getInstance().setCurrentLicense(null);
    }

    private void next() {
        // Clicks the real Next button rather than calling the wizard, so the button's enabled
        // state is part of each test.
        Ui.click(dialog.getButton(IDialogConstants.NEXT_ID));
    }

    private String errorText() {
        // Waits until the dialog shows the error page before searching, because the matching label
        // is only there after the activation attempt has failed.
        Ui.waitUntil(() -> dialog.getCurrentPage() == wizard.errorFinishPage);
        // Takes the first label in the shell that starts with "We encountered"; orElseThrow fails
        // the test if the error page shows no such label.
        return Ui.find((Shell) dialog.getShell(), Label.class).stream().map(Label::getText)
                .filter(t -> t.startsWith("We encountered")).findFirst().orElseThrow();
    }

    /** Agreement, intro, Next: the stand-in refuses, the error page names its reason; Back to the intro. */
    @Test
    void refusedActivationEndsOnErrorPageWithReason() {
        assertFalse(dialog.getButton(IDialogConstants.NEXT_ID).isEnabled(), "agreement not yet accepted");
        // Ticking the acceptance box enables Next; the first Next then moves from the agreement to
        // the intro page.
        accept();
        next();
        assertSame(wizard.startPage, dialog.getCurrentPage());
        // The second Next starts activation, and because the server refuses, the wizard goes to
        // errorFinishPage instead of the activated page.
        next();
        assertTrue(errorText().contains(": Machine limit reached."));
        assertFalse(wizard.canFinish(), "no licence installed: Finish stays off");
        assertFalse(dialog.getButton(IDialogConstants.FINISH_ID).isEnabled());
        // Counts every Link on the error page, so adding or removing one of the five listed links
        // changes this number.
        assertEquals(5, Ui.find((Composite) wizard.errorFinishPage.getControl(), Link.class).size(),
                "proxy, legacy import, troubleshooting, support request, report");
        // Back from the error page returns to the intro, not to the activation page, which matches
        // errorFinishPage.getPreviousPage() in pageOrderAndFinishRules.
        Ui.click(dialog.getButton(IDialogConstants.BACK_ID));
        assertSame(wizard.startPage, dialog.getCurrentPage());
    }

    private void accept() {
        Ui.click(Ui.button(dialog.getShell(), "I accept the license agreement"));
    }

    @Test
    void unreachableServerGivesConnectError() {
        // Nothing normally listens on port 1 of localhost, so the connection fails and the wizard
        // reports a connect error instead of a reason from the server.
        Preferences.instance().store().put(LicenseSettings.SERVER_URL, "http://localhost:1/");
        accept();
        next();
        next();
        assertTrue(errorText().contains(": Unable to connect to the authentication server."));
    }

    @Test
    void pageOrderAndFinishRules() {
        // From the intro, three getNextPage hops reach null: the activation page, then the error
        // page, then nothing.
        assertNull(wizard.startPage.getNextPage().getNextPage().getNextPage(), "intro > activation > error page ends");
        // While activationSucceeded is unset, the connectivity page leads to the error page;
        // setting the flag below switches its next page to activatedPage.
        assertSame(wizard.errorFinishPage, wizard.connectivityPage.getNextPage());
        assertSame(wizard.startPage, wizard.errorFinishPage.getPreviousPage());
        assertSame(wizard.importLicensePage, wizard.licenseFilePage.getNextPage());
        // showPage jumps straight to a page without using Next, so canFinish is checked for that
        // page alone.
        dialog.showPage(wizard.importLicensePage);
        assertTrue(wizard.canFinish(), "Finish allowed on the import summary");
        dialog.showPage(wizard.errorFinishPage);
        // Installs a licence that expires an hour from now and has status reason NONE; once it is
        // installed, Finish is allowed while the error page is shown.
        LicenseRegistry.getInstance().setCurrentLicense(new ServerLicense(Edition.PRO,
                Instant.now().plusSeconds(3600), new LicenseStatus(true, false, LicenseStatus.Reason.NONE), false));
        assertTrue(wizard.canFinish(), "Finish on the error page only with a verified licence installed");
        wizard.connectivityPage.activationSucceeded = true;
        assertSame(wizard.activatedPage, wizard.connectivityPage.getNextPage());
    }

    @Test
    void customerImprovementOptOutIsStored() {
        // An anonymous subclass of the page gets the wizard before createControl builds its
        // widgets in a new composite on the dialog shell.
        CustomerImprovementPage page = new CustomerImprovementPage("Customer improvement") {
        };
        page.setWizard(wizard);
        page.createControl(new Composite(dialog.getShell(), SWT.NONE));
        // The first Button on the page is the opt-out control, and clicking it stores OPT_OUT_KEY
        // as true.
        Ui.click(Ui.find((Composite) page.getControl(), Button.class).get(0));
        assertTrue(Preferences.instance().store().getBoolean(CustomerImprovementPage.OPT_OUT_KEY, false));
        // Writes null back to the key, as the other tests do, to reset a preference they changed.
        Preferences.instance().store().put(CustomerImprovementPage.OPT_OUT_KEY, null);
    }

    @Test
    void generatedReportIsDeletedOnCancelOnlyWhenCleanupIsOn() throws Exception {
        // The timer is scheduled before generate because generate shows a dialog; the timer closes
        // it from the event loop after 500 ms so that generate can return.
        display.timerExec(500, () -> LicTest.dialog().close());
        ReportGenerator.generate(dialog.getShell(), null);
        // No licence is installed at this point, so the report names the edition as NONE.
        assertTrue(Files.readString(AppPaths.getReportPath()).contains("NONE"), "report names the edition");
        Preferences.instance().store().putBoolean("report.cleanup", false);
        // With report.cleanup false, deleteTempReport leaves the file in place.
        wizard.deleteTempReport();
        assertTrue(Files.exists(AppPaths.getReportPath()));
        Preferences.instance().store().putBoolean("report.cleanup", true);
        // With cleanup on, Cancel ends in System.exit(0). This security manager allows every other
        // permission but turns the exit into a SecurityException, so the test JVM keeps running
        // and the exit status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> Ui.click(Ui.button(dialog.getShell(), "Cancel"))).getMessage());
        } finally {
            // Removed in finally so that a failed assertion does not leave exits blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        // This is checked after the exit was intercepted, so the report must be deleted before
        // System.exit is called.
        assertFalse(Files.exists(AppPaths.getReportPath()), "Cancel removes the report");
    }
}
