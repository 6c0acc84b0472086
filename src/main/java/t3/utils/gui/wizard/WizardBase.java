package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

/**
 * Base of the program's wizards. A WizardDialogBase gives it the left end of its button bar.
 */
public abstract class WizardBase extends Wizard {

    /**
     * Pages appear in the order they are registered, since JFace Wizard follows addPage order.
     */
    protected void registerPage(IWizardPage page) {
        addPage(page);
    }

    /** Puts the wizard's own controls at the left end of the dialog's button bar; none by default. */
    public void createButtonArea(Composite parent) {
    }
}
