/*
 * Builds the plain-text welcome tab that WelcomeTabFactory falls back on. create first asks
 * RestorableComponent.restore to rebuild a tab of the type registered under tabType, passing the
 * parent as the "parent" param. Only when that yields null does it construct the tab directly and
 * call initialize. Restoring goes through BasicWelcomeTabType.createTab, whose constructor unwraps
 * "parent" and delegates to the private one.
 */
package t3.dataman.gui.welcome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.state.ComponentParams;
import t3.utils.state.ComponentType;
import t3.utils.state.RestorableComponent;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

public final class BasicWelcomeTab extends WelcomeTab {

    /**
     * Must stay equal to BasicWelcomeTabType's TYPE, because create looks the type up by this
     * string and getTypeId reports it.
     */
    private static final String tabType = "WelcomeTabBasic";

    public static BasicWelcomeTab create(final Composite parent) {
        final ComponentType type = t3.utils.state.ComponentTypeRegistry.getInstance().lookup(tabType);
        final ComponentParams params = new ComponentParams("parent", parent);
        BasicWelcomeTab tab = (BasicWelcomeTab) RestorableComponent.restore(t3.dataman.gui.welcome.BasicWelcomeTab.class, type, params);
        if (tab == null) {
            tab = new BasicWelcomeTab(parent);
            tab.initialize();
        }
        return tab;
    }

    private BasicWelcomeTab(final Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(LayoutFactory.create().numColumns(1).equalWidth(false).build());

        final Label spacerLabel1 = new Label(this, SWT.NONE);
        // The spacers above and below the text grab all spare vertical space, which keeps the info
        // label vertically centred.
        spacerLabel1.setLayoutData(LayoutDataFactory.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

        final Label infoLabel = new Label(this, SWT.CENTER);
        infoLabel.setLayoutData(LayoutDataFactory.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        // Renders as the connect hint, a blank line, then "To enable quickstart, go to Preferences
        // > Online > Enable Quickstart page".
        infoLabel.setText("Click on the \"Connect\" icon to connect to a database server\n\n" +
            formatEnableHint("quickstart", "Preferences > Online > Enable Quickstart page"));

        final Label spacerLabel2 = new Label(this, SWT.NONE);
        spacerLabel2.setLayoutData(LayoutDataFactory.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
    }

    private String formatEnableHint(final String what, final String where) {
        return String.format("To enable %s, go to %s", what, where);
    }

    BasicWelcomeTab(final BasicWelcomeTabType type, final ComponentParams params) {
        this((Composite) params.get("parent"));
    }

    @Override
    public String getTypeId() {
        return tabType;
    }

    /**
     * Returns a new type object on every call, not the instance that was used to restore this tab.
     */
    public final BasicWelcomeTabType getTabType() {
        return new BasicWelcomeTabType();
    }

    @Override
    public ComponentType getComponentType() {
        return getTabType();
    }

}
