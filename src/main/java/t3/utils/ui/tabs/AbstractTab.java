package t3.utils.ui.tabs;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.RestorableComponent;

/**
 * Content of a tab in the main tab folder. The tab host calls onShow/onHide as its tab is selected
 * or left; onDispose runs when it is disposed.
 */
public abstract class AbstractTab extends Composite implements RestorableComponent {

    protected AbstractTab(Composite parent, int style) {
        super(parent, style);
        // Runs onDispose whether the tab itself or one of its ancestors is disposed.
        addDisposeListener(e -> onDispose());
    }

    /** Asked by the tab host before the tab is closed. */
    public abstract boolean isModified();

    /** Called for a new (not restored) tab: records it as open, to be restored on the next start. */
    public void initialize() {
        registerOpen();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onDispose() {
    }
}
