/*
 * Cancel handler. It deletes the temporary report if the preference allows it, then ends the JVM
 * with status 0 and skips performFinish.
 */
package t3.dataman.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExitButtonListener extends SelectionAdapter {

    final ActivationWizard wizard;

    ExitButtonListener(ActivationWizard wizard) {
        this.wizard = wizard;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        wizard.deleteTempReport();
        System.exit(0);
    }
}
