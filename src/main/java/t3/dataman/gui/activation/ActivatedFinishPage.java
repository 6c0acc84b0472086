/*
 * Final page after an active license is confirmed; it returns null for both previous and next
 * pages, so it offers no Back or Next navigation.
 */
package t3.dataman.gui.activation;

import org.eclipse.jface.wizard.IWizardPage;

import t3.dataman.gui.activation.pages.FinishPageBase;

class ActivatedFinishPage extends FinishPageBase {

    final ActivationWizard wizard;

    ActivatedFinishPage(ActivationWizard wizard, String pageTitle) {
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
