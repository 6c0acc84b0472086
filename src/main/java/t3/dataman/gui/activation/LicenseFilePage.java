/*
 * License file step fixed between two pages. Back returns to the connectivity page, and Next
 * always leads to the license import end page.
 */
package t3.dataman.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.activation.pages.LicenseFileChoicePage;

class LicenseFilePage extends LicenseFileChoicePage {

    final ActivationWizard wizard;

    LicenseFilePage(ActivationWizard wizard, String pageTitle) {
        super(pageTitle);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.connectivityPage;
    }


    @Override
    public IWizardPage getNextPage() {
        return wizard.importLicensePage;
    }
}
