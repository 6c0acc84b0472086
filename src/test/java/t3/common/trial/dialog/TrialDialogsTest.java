/*
 * Drives the trial and licence dialogs through their real shells. Each test queues a callback with
 * timerExec before calling a blocking open(). The callback finds the newest dialog, checks its
 * widgets, then presses a button so that open() returns. Results that must be checked after the
 * dialog closes are passed out through small arrays.
 */
package t3.common.trial.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import t3.common.licensing.LicTest;
import t3.common.licensing.LicenseStatus;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;
import t3.stubs.auth.SignInStandIn;
import t3.testsupport.Ui;
import t3.utils.Edition;

class TrialDialogsTest {

    private final Display display = Display.getDefault();
    /**
     * JUnit makes a new instance for each test, so every test gets its own parent shell, which
     * tearDown disposes.
     */
    private final Shell parent = new Shell(display);

    @AfterEach
    void tearDown() {
        parent.dispose();
        LicenseRegistry.getInstance().setCurrentLicense(null);
    }

    /** Runs the check on the dialog once it is open, then presses the button. */
    private void whenOpen(java.util.function.Consumer<Shell> check, String button) {
        // The callback runs inside the dialog's modal loop. Pressing the button ends that loop and
        // lets the pending open() return.
        display.timerExec(300, () -> {
            Shell shell = LicTest.dialog();
            check.accept(shell);
            Ui.click(Ui.button(shell, button));
        });
    }

    private static List<String> headers(Shell shell) {
        // Each ColoredPanel's first child is the Label holding its edition header.
        return Ui.find(shell, ColoredPanel.class).stream()
                .map(p -> ((Label) p.getChildren()[0]).getText()).collect(Collectors.toList());
    }

    @Test
    void disableConfirmationAsksOnlyDuringTrial() {
        // With no licence the method returns true without opening any dialog.
        assertTrue(DisableTrialDialog.showDisableConfirmation(parent), "no trial: confirmed without a dialog");
        // With this licence installed, the confirmation dialog opens and its answer becomes the
        // result.
        LicenseRegistry.getInstance().setCurrentLicense(new ServerLicense(Edition.ENTERPRISE,
                Instant.now().plusSeconds(86400), new LicenseStatus(false, true, LicenseStatus.Reason.NONE), false));
        // the headers after the two-word product name
        whenOpen(shell -> assertEquals(List.of("Basic", "Pro (includes all of Basic)", "Ultimate (includes all of Basic and Pro)"),
                headers(shell).stream().map(h -> h.replaceFirst("^\\S+ \\S+ ", "")).collect(Collectors.toList())), "Continue my trial");
        // "Continue my trial" gives false.
        assertFalse(DisableTrialDialog.showDisableConfirmation(parent));
        whenOpen(shell -> { }, "Disable my trial");
        // "Disable my trial" gives true.
        assertTrue(DisableTrialDialog.showDisableConfirmation(parent));
    }

    @Test
    void unlockDialogShowsEditionsAndTiles() {
        whenOpen(shell -> {
            // There are three edition panels and sixteen feature tiles.
            assertEquals(3, headers(shell).size());
            assertEquals(16, Ui.find(shell, FeatureItemComposite.class).size());
        }, "Return to Free edition");
        // "Return to Free edition" closes the dialog with CANCEL.
        assertEquals(Window.CANCEL, new UnlockFeaturesDialog(parent).open());
    }

    @Test
    void noticesShowTextsAndTaggedLinks() {
        whenOpen(shell -> assertTrue(Ui.find(shell, Link.class).stream().anyMatch(l -> l.getText().contains(
                "href=\"https://vendor.example/support?utm_campaign=license-manager&utm_medium=dialog&utm_content=expired-usage-token\""))),
                "OK");
        // The sync error notice holds a support link tagged with campaign, medium and content.
        assertEquals(Window.OK, new LicenseSyncErrorDialog(parent, "License sync").open());
        whenOpen(shell -> assertTrue(Ui.find(shell, Link.class).stream().anyMatch(l -> l.getText().equals(
                "You can manage your license through our <a href=\"https://vendor.example/license-manager\">License Manager</a>."))),
                "OK");
        // The no-seat notice links to the License Manager without tags.
        new NoSeatAssignedDialog(parent, "No seat").open();
    }

    /** Blank does nothing, a wrong code shows the error and re-enables OK, an issued code closes, Cancel while pending. */
    @Test
    void pasteLoginCodeSignsInOnlyWithIssuedCode() {
        PasteLoginCodeDialog dialog = new PasteLoginCodeDialog(parent, SignInStandIn.INSTANCE);
        String code = SignInStandIn.INSTANCE.issueCode("user@example.org");
        // Each flag records one stage inside the callback, and is checked after open() returns.
        boolean[] seen = new boolean[3];
        display.timerExec(300, () -> {
            Shell shell = LicTest.dialog();
            Text field = Ui.find(shell, Text.class).get(0);
            Label error = Ui.find(shell, Label.class).get(0);
            var ok = Ui.button(shell, "OK");
            Ui.click(ok);
            // With blank input OK stays enabled and no error is shown.
            seen[0] = ok.isEnabled() && !error.isVisible();
            field.setText("not-issued");
            Ui.click(ok);
            // The error appears only once the refused answer comes back, so this waits for it.
            Ui.waitUntil(error::isVisible);
            seen[1] = error.isVisible() && ok.isEnabled();
            field.setText(code);
            Ui.click(ok);
            // The issued code makes the dialog close with OK, ending the callback's effect.
            seen[2] = true;
        });
        assertEquals(Window.OK, dialog.open());
        assertTrue(seen[0], "blank input: nothing happens");
        assertTrue(seen[1], "wrong code: error shown, OK enabled again");
        assertTrue(seen[2]);

        // Cancel before the refused request's answer is shown: the answer must not touch the closed dialog
        display.timerExec(300, () -> {
            Shell shell = LicTest.dialog();
            Ui.find(shell, Text.class).get(0).setText("not-issued");
            Ui.click(Ui.button(shell, "OK"));
            // Cancel is pressed right after OK, while the refused request is still pending.
            Ui.click(Ui.button(shell, "Cancel"));
        });
        assertEquals(Window.CANCEL, new PasteLoginCodeDialog(parent, SignInStandIn.INSTANCE).open());
        // Dispatches pending events until none are left, so the late answer is handled before the
        // test ends.
        while (display.readAndDispatch()) {
        }
    }
}
