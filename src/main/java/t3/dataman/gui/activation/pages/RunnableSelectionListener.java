/*
 * Adapts a Runnable to an SWT selection listener so that each widget selection runs the given
 * action, and keeps the page that owns the widget.
 */
package t3.dataman.gui.activation.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunnableSelectionListener extends SelectionAdapter {

    final WizardPageBase owner;
    final Runnable action;

    RunnableSelectionListener(WizardPageBase owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        action.run();
    }

}
