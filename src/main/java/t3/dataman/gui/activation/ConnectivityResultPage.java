/*
 * Routes the wizard after the connectivity and activation step. Back returns to the start page,
 * and Next picks an end page from the activation outcome and the current license.
 */
package t3.dataman.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.common.licensing.License;
import t3.common.licensing.server.LicenseRegistry;
import t3.common.licensing.server.ServerLicense;
import t3.dataman.gui.activation.pages.ConnectivityPage;

class ConnectivityResultPage extends ConnectivityPage {

    final ActivationWizard wizard;

    ConnectivityResultPage(ActivationWizard wizard, String pageTitle) {
        super(pageTitle);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.startPage;
    }


    @Override
    public IWizardPage getNextPage() {
        // activationSucceeded is read through the wizard field, which addPages sets to this same
        // instance; Cancel is disabled before any success route is returned.
        if (wizard.connectivityPage.activationSucceeded) {
            wizard.setCancelEnabled(false);
            final License result = LicenseRegistry.getInstance().getCurrentLicense();
            if (result instanceof ServerLicense) {
                final ServerLicense licenseInfo = (ServerLicense) result;
                // An active server license goes to the activated page and a new trial to the trial
                // page. A trial that is not new, any other status, or a non-server license falls
                // through to the import page.
                if (licenseInfo.getStatus().isActive()) {
                    return wizard.activatedPage;

                } else if (licenseInfo.getStatus().isTrial() && licenseInfo.isNewTrial()) {
                    return wizard.trialFinishPage;
                }
            }
            return wizard.importLicensePage;

        } else {
            // Any failure leads to the error page, whose Back restarts at the start page.
            return wizard.errorFinishPage;
        }
    }
}
