package t3.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** A MenuItem whose label also shows its accelerator's keys, which pop-up menus do not render. */
public class ExtendedMenuItem extends MenuItem {
    private String text = "";

    public ExtendedMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    @Override
    public void setText(String text) {
        this.text = text;
        super.setText(label());
    }

    @Override
    public void setAccelerator(int accelerator) {
        super.setAccelerator(accelerator);
        super.setText(label());
    }

    private String label() {
        return getAccelerator() == 0 ? text : text + "\t" + LegacyActionTools.convertAccelerator(getAccelerator());
    }

    @Override
    protected void checkSubclass() {
    }
}
