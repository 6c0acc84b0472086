package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog that lets a WizardBase fill the left end of the button bar. When the wizard puts
 * its own controls there (its own Cancel), the dialog's Cancel button is left out.
 */
public class WizardDialogBase extends WizardDialog {

    public WizardDialogBase(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }

    /**
     * Public here, unlike Dialog's protected getButton, so code outside the dialog can reach its
     * buttons.
     */
    @Override
    public Button getButton(int id) {
        return super.getButton(id);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Composite area = null;
        if (getWizard() instanceof WizardBase) {
            ((GridLayout) parent.getLayout()).numColumns++;
            parent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            area = new Composite(parent, SWT.NONE);
            area.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
            ((WizardBase) getWizard()).createButtonArea(area);
        }
        // This creates Cancel, so the lookup below must come after it.
        super.createButtonsForButtonBar(parent);
        // An empty area keeps Cancel. exclude also removes it from the layout, so no gap is left
        // where it was.
        if (area != null && area.getChildren().length > 0) {
            final Button cancel = getButton(IDialogConstants.CANCEL_ID);
            cancel.setVisible(false);
            ((GridData) cancel.getLayoutData()).exclude = true;
        }
    }
}
