/*
 * Intro page wired into the wizard. Back goes to the login page passed in, which addPages leaves
 * null when setup was already completed. Next always leads to the connectivity result page.
 */
package t3.dataman.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.activation.pages.ActivationIntroPage;
import t3.dataman.gui.activation.pages.LicenseLoginPage;

class ActivationStartPage extends ActivationIntroPage {

    final LicenseLoginPage loginPage;
    final ActivationWizard wizard;

    ActivationStartPage(ActivationWizard wizard, final String pageTitle, LicenseLoginPage loginPage) {
        super(pageTitle);
        this.wizard = wizard;
        this.loginPage = loginPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return loginPage;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.connectivityPage;
    }
}
