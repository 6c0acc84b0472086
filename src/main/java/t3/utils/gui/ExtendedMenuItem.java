package t3.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A MenuItem whose label also shows its accelerator's keys, which pop-up menus do not render. Set
 * the text first.
 */
public class ExtendedMenuItem extends MenuItem {

    public ExtendedMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    @Override
    public void setAccelerator(int accelerator) {
        super.setAccelerator(accelerator);
        // Appends to the current text, so a second call repeats the key text. SWT shows whatever
        // follows the tab in the accelerator column.
        setText(getText() + "\t" + LegacyActionTools.convertAccelerator(accelerator));
    }

    /**
     * SWT throws when a widget class is subclassed unless this check is overridden to do nothing.
     */
    @Override
    protected void checkSubclass() {
    }
}
