/*
 * Base for modal, resizable information dialogs with a single OK button. The constructor fixes the
 * shell style and blocking; createDialogArea copies the parent's window icons and the title, then
 * hands the content to the subclass's createControl; create then centres the shell and locks its
 * size as the minimum. addSpacer and addLinkText are the pieces subclasses stack into their panel.
 */
package t3.common.trial.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.UiThread;

public abstract class LicenseInfoDialogBase extends BaseDialog {

    private final String title;

    public LicenseInfoDialogBase(Shell parentShell, String title) {
        super(parentShell, false);
        setBlockOnOpen(true);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
        this.title = title;
    }

    @Override
    public void create() {
        super.create();
        centerShell();
        // Runs after super.create has sized the shell from getInitialSize, so the user can enlarge
        // the dialog but never shrink it below that size.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Shell parentShell = getParentShell();
        // Either the parent shell or its image array may be null; icons are copied only when both
        // exist.
        if (null != parentShell) {
            final Image[] images = parentShell.getImages();
            if (null != images) {
                getShell().setImages(images);
            }
        }

        getShell().setText(title);

        // The subclass content goes inside the standard dialog-area composite, and its control is
        // what this method returns.
        final Composite composite = (Composite) super.createDialogArea(parent);
        return createControl(composite);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(500,300);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button button = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        button.setFocus();
    }

    protected abstract Control createControl(Composite parent);

    /**
     * An empty composite 1 px wide whose height hint opens a vertical gap between its siblings.
     */
    protected final void addSpacer(Composite parent, int height) {
        Composite spacer = new Composite(parent, SWT.NONE);
        spacer.setLayoutData(LayoutDataFactory.swtDefaults().hint(1,height).create());
    }

    protected final Link addLinkText(Composite parent, String linkText) {
        // SWT.WRAP plus horizontal grab lets long text wrap at the parent's width; anchors in
        // linkText are passed to UiThread.handleLinks.
        Link link = new Link(parent, SWT.WRAP);
        link.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, false).create());
        link.setText(linkText);
        UiThread.handleLinks(link);
        return link;
    }
}
