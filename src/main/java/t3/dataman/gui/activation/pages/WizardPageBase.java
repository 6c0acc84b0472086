package t3.dataman.gui.activation.pages;

import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.licensing.LicenseManager;
import t3.dataman.gui.activation.ActivationWizard;
import t3.utils.gui.FontKey;
import t3.utils.gui.Fonts;
import t3.utils.gui.images.IconProvider;
import t3.utils.gui.images.IconResources;

/**
 * Base of the activation wizard's pages: the page builds its content into a WizardComposite and is
 * refreshed each time it is shown.
 */
public abstract class WizardPageBase extends WizardPage {

    LicenseManager licenseManager;

    protected WizardPageBase(String pageTitle) {
        super(pageTitle);
        // The title doubles as the key that getPageId matches against the WizardPageId texts.
        setTitle(pageTitle);
    }

    abstract void buildContent(Composite parent);

    @Override
    public void createControl(Composite parent) {
        // Set before buildContent, so subclasses can use it there.
        licenseManager = getActivationWizard().getLicenseManager();
        WizardComposite root = new WizardComposite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // The outer composite has no margins; addRoot adds them.
        layout.marginWidth = layout.marginHeight = 0;
        root.setLayout(layout);
        buildContent(root);
        setControl(root);
    }

    @Override
    public void setVisible(boolean visible) {
        // Called only after the superclass has shown the page.
        super.setVisible(visible);
        if (visible) {
            // Runs on every show, including a return with Back, so refresh must tolerate repeated
            // calls.
            refresh();
        }
    }

    /** Brings the page up to date; called each time it is shown. */
    public void refresh() {
    }

    /** The step this page belongs to: the one whose text is the page title. */
    @Nonnull
    public WizardPageId getPageId() {
        // get() throws NoSuchElementException when the title matches none of the WizardPageId
        // texts.
        return Stream.of(WizardPageId.values()).filter(id -> id.getText().equals(getTitle())).findAny().get();
    }

    public ActivationWizard getActivationWizard() {
        // The cast throws ClassCastException if the page sits in any other wizard.
        return (ActivationWizard) getWizard();
    }

    Font getTitleFont() {
        return Fonts.get(FontKey.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, getShell().getDisplay());
    }

    /** A link (with an optional icon before it) that runs the action. */
    void addActionLink(Composite parent, IconResources icon, String text, Runnable action) {
        Composite row = new Composite(parent, SWT.NONE);
        // There are two columns only when an icon precedes the link.
        GridLayout layout = new GridLayout(icon == null ? 1 : 2, false);
        layout.marginWidth = layout.marginHeight = 0;
        row.setLayout(layout);
        if (icon != null) {
            new Label(row, SWT.NONE).setImage(IconProvider.getImage(icon));
        }
        Link link = new Link(row, SWT.NONE);
        // The whole text is a single anchor, so a click anywhere on it runs the action.
        link.setText("<a>" + text + "</a>");
        link.addSelectionListener(new RunnableSelectionListener(this, action));
    }

    StyledText createStyledText(Composite parent, String text) {
        StyledText styled = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        styled.setText(text);
        styled.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return styled;
    }

    /** Gives the composite and its children the page background colour. */
    void applyBackground(Composite composite) {
        // Only direct children get the colour; deeper descendants keep their own.
        composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        for (Control child : composite.getChildren()) {
            child.setBackground(composite.getBackground());
        }
    }

    /** A wrapping label under the title, for the pages' text. */
    Label addText(Composite parent, String text) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return label;
    }

    /** The content composite with the pages' usual margins. */
    Composite addRoot(Composite parent, String title) {
        Composite root = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Margins are 30 around the content, with 12 between rows.
        layout.marginWidth = layout.marginHeight = 30;
        layout.verticalSpacing = 12;
        root.setLayout(layout);
        root.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The title is always the first row, in the title font.
        addText(root, title).setFont(getTitleFont());
        return root;
    }
}
