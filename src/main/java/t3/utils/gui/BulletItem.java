package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** One entry of a {@link BulletList}. */
public interface BulletItem {

    /** Creates the entry's content (the cell right of the bullet). */
    Control create(Composite parent);
}
