/*
 * End page for a newly started trial. With no previous or next page the user stays here until
 * Finish, which canFinish enables on this page.
 */
package t3.dataman.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.activation.pages.FinishStepBase;

class TrialFinishPage extends FinishStepBase {

    final ActivationWizard wizard;

    TrialFinishPage(ActivationWizard wizard, String pageTitle) {
        super(pageTitle);
        this.wizard = wizard;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }


    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
