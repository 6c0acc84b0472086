/*
 * Plain Composite subclass that only passes the parent and style to SWT.
 */
package t3.dataman.gui.activation.pages;

import org.eclipse.swt.widgets.Composite;

public class WizardComposite extends Composite {

    public WizardComposite(Composite parent, int style) {
        super(parent, style);
    }

}
