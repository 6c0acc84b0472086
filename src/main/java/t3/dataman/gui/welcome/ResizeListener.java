/*
 * Reaches into the tab's package-visible tooltip field and calls setVisible(false) on every resize
 * event it receives.
 */
package t3.dataman.gui.welcome;

/* when resized, hides tooltip */
class ResizeListener extends org.eclipse.swt.events.ControlAdapter {
    final WebWelcomeTab tab;
    ResizeListener(final WebWelcomeTab tab) {
        this.tab = tab;
    }
    @Override
    public void controlResized(final org.eclipse.swt.events.ControlEvent e) {
        tab.tooltip.setVisible(false);
    }
}
