/*
 * Plain Composite subclass; callers set its background themselves.
 */
package t3.common.trial.dialog;

import org.eclipse.swt.widgets.Composite;

public class ColoredPanel extends Composite {

    public ColoredPanel(Composite parent, int style) {
        super(parent, style);
    }
}
