package t3.dataman.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A click on the toolbar closes the tooltip. */
class ToolTipMouseListener extends MouseAdapter {
    @Override
    public void mouseDown(MouseEvent e) {
        // Any press on the toolbar hides the tooltip, whether or not it lands on an item.
        GlobalToolBar.hideTooltip();
    }
}
