package t3.dataman.gui.welcome;

import org.eclipse.swt.widgets.Composite;

public abstract class WelcomeTab extends t3.utils.ui.tabs.AbstractTab {

    protected WelcomeTab(final Composite parent, final int style) {
        super(parent, style);
    }

    @Override
    public boolean setFocus() {
        super.setFocus();
        return true;
    }

    @Override
    public boolean isModified() {
        return false;
    }

    public void onShow() {
        // by default do nothing
    }

    public void onHide() {
        // by default do nothing
    }

    public void onDispose() {
        // by default do nothing
    }

}
