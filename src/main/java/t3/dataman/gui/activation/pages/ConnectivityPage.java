/*
 * Activation step that runs each time the page is shown. It waits on a background task for the
 * intro page's connectivity check, then asks the licence server to activate the current session.
 * Success and failure both end in done(), which judges the outcome by whether a server licence is
 * now current. Back on the UI thread, done() then advances to the next page.
 */
package t3.dataman.gui.activation.pages;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.common.licensing.net.LicenseServerClient;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;
import t3.common.session.LicenseSession;
import t3.utils.AsyncTasks;

/**
 * Waits for the connectivity check of the intro page, asks the licence server to activate, then
 * moves on to the page the result leads to (the error page on any failure).
 */
public class ConnectivityPage extends WizardPageBase {

    /**
     * Set by done() from the licence registry and cleared by resetState, so it reflects only the
     * latest attempt.
     */
    public boolean activationSucceeded;
    private Label status;

    public ConnectivityPage(String pageTitle) {
        super(pageTitle);
    }

    @Override
    void buildContent(Composite parent) {
        Composite root = addRoot(parent, "Activating");
        status = addText(root, "Contacting the license server...");
    }

    /**
     * Reset can run before buildContent has made the status label, or after the label has been
     * disposed, hence the guard.
     */
    public void resetState() {
        activationSucceeded = false;
        if (status != null && !status.isDisposed()) {
            status.setText("Contacting the license server...");
        }
    }

    @Override
    public void refresh() {
        resetState();
        // Keeps Next disabled until the activation attempt finishes.
        setPageComplete(false);
        LicenseSession session = getActivationWizard().getLicenseSession();
        AsyncTasks.onComplete(AsyncTasks.submit(() -> {
            // Blocks this background task until the intro page's connectivity check finishes; if
            // that check failed, get throws and the failure handler runs.
            getActivationWizard().startPage.connectivityFuture.get();
            new LicenseServerClient().call("activate", new Document("session", session.getId()));
            return null;
        }, "License activation"), v -> done(), e -> {
            Logger.info("Activation failed: {}", e.getMessage());
            done();
        });
    }

    private void done() {
        // Runs on the background thread. It counts as success only if the current licence is a
        // ServerLicense, whatever the server call returned.
        activationSucceeded = LicenseRegistry.getInstance().getCurrentLicense() instanceof ServerLicense;
        // Page and wizard calls are made on the UI thread through asyncExec.
        getShell().getDisplay().asyncExec(() -> {
            // Skips the page change if the wizard has closed or the user has left this page while
            // the request was in flight.
            if (!getShell().isDisposed() && getContainer().getCurrentPage() == this) {
                setPageComplete(true);
                getContainer().showPage(getNextPage());
            }
        });
    }
}
