/*
 * Builds a list of rows in a two-column grid, each row a top-aligned bullet label followed by the
 * content its item creates.
 */
package t3.utils.gui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

/** One row per item: a bullet and the item's content. Fills the parent's grid horizontally. */
public class BulletList extends Composite {

    private BulletList(Composite parent, List<BulletItem> items) {
        super(parent, SWT.NONE);
        // The margins are 10 pixels left and right and 0 top and bottom; the spacing is 6 pixels
        // between bullet and content and 4 between rows.
        setLayout(LayoutFactory.fillDefaults().numColumns(2).margins(10, 0).spacing(6, 4).create());
        setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
        for (BulletItem item : items) {
            Label bullet = new Label(this, SWT.NONE);
            bullet.setText("\u2022");
            bullet.setLayoutData(LayoutDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
            // Each item must add exactly one control to this composite, or the grid's two-column
            // pairing of bullet and content shifts for every row after it.
            item.create(this);
        }
    }

    public static BulletList create(Composite parent, List<BulletItem> items) {
        return new BulletList(parent, items);
    }
}
