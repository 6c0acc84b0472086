/*
 * Error end page of the activation flow. Back returns to the wizard's start page so activation can
 * be retried, and the null next page ends navigation here.
 */
package t3.dataman.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.activation.pages.ActivationErrorPage;

class ActivationErrorFinishPage extends ActivationErrorPage {

    final ActivationWizard wizard;

    ActivationErrorFinishPage(ActivationWizard wizard, String pageTitle) {
        super(pageTitle);
        this.wizard = wizard;
    }


    @Override
    public IWizardPage getPreviousPage() {
        return wizard.startPage;
    }


    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
