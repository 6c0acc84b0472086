package t3.dataman.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/** Shows the tooltip of the toolbar item under the pointer. */
class HoverTracker extends MouseTrackAdapter {
    @Override
    public void mouseHover(MouseEvent e) {
        // Hovering shows the tooltip and leaving hides it, both through GlobalToolBar.
        GlobalToolBar.showTooltip(e);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        GlobalToolBar.hideTooltip();
    }
}
