/*
 * Composite that hosts the global toolbar and re-creates it during layout if no live toolbar is
 * left among its children. Toolbars made during layout also get the hover and tooltip-closing
 * mouse listeners. The toolbar style follows the icon-size preference at the time of creation.
 */
package t3.dataman.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

/** Holds the global toolbar; lays out a new one when the old one was disposed (rebuild). */
class ToolBarContainer extends Composite {

    ToolBarContainer(Shell parent, int style) {
        super(parent, style);
        newToolBar();
    }

    private ToolBar newToolBar() {
        // With small icons, SWT.RIGHT places each label beside its icon instead of below it.
        return new ToolBar(this, SWT.FLAT | SWT.WRAP | (ToolbarPrefs.iconSize == IconSize.SMALL_ICONS ? SWT.RIGHT : SWT.NONE));
    }

    @Override
    public void layout(boolean changed, boolean all) {
        // Checks every child, because a disposed toolbar can still be listed among the children
        // until it is gone.
        boolean hasToolBar = false;
        for (Control child : getChildren())
            hasToolBar |= child instanceof ToolBar && !child.isDisposed();
        // With no live toolbar, a fresh one is created before the superclass lays out the
        // children, so it is included in this layout pass.
        if (!hasToolBar) {
            ToolBar toolBar = newToolBar();
            toolBar.addMouseTrackListener(new HoverTracker());
            toolBar.addMouseListener(new ToolTipMouseListener());
        }
        super.layout(changed, all);
    }

    @Override
    protected void checkSubclass() {
    }
}
