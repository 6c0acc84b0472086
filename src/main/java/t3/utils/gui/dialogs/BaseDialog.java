package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the program's dialogs: a window title set before the shell exists, a button-bar spacer,
 * an initValues hook run once the dialog is built, and centring on the parent (unless the subclass
 * turns it off to place the shell itself).
 */
public abstract class BaseDialog extends Dialog {

    private final boolean centered;
    private String windowTitle;

    protected BaseDialog(Shell parentShell) {
        this(parentShell, true);
    }

    protected BaseDialog(Shell parentShell, boolean centered) {
        super(parentShell);
        // When false, create skips centerShell and the shell keeps its default location.
        this.centered = centered;
    }

    /** Called from constructors; configureShell applies it. */
    protected void setWindowTitle(String title) {
        // configureShell runs when the shell is created, so a title set after create is never
        // shown.
        this.windowTitle = title;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        if (windowTitle != null) {
            shell.setText(windowTitle);
        }
    }

    @Override
    public void create() {
        super.create();
        if (centered) {
            // Runs after super.create, once the shell has its final size; centring earlier would
            // use the wrong size.
            centerShell();
        }
        // Runs last, when every widget exists, so subclasses can fill any of them here.
        initValues();
    }

    /** Fills the widgets with their first values; called once the dialog area and buttons exist. */
    protected void initValues() {
    }

    /** An empty cell in the button bar that takes the spare width, splitting the buttons in two groups. */
    protected void createSpacer(Composite buttonBar) {
        ((GridLayout) buttonBar.getLayout()).numColumns++;
        // The column added above is for the spacer label, because only createButton adds its own
        // column. The bar must fill the width, or the spacer has no room to grab.
        buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(buttonBar, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    protected void addButtonSpacer(Composite buttonBar) {
        createSpacer(buttonBar);
    }

    /** Centres the shell on its parent shell, or on the monitor when there is none. */
    protected void centerShell() {
        final Shell shell = getShell();
        final Shell parent = getParentShell();
        final Rectangle area = parent != null ? parent.getBounds() : shell.getMonitor().getClientArea();
        final Point size = shell.getSize();
        // E.g. parent at x=100, width 800, dialog 400 wide: x = 100 + (800 - 400) / 2 = 300. A
        // dialog wider than the area gets a negative offset.
        shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
    }
}
