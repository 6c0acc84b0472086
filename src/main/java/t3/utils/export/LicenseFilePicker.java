/*
 * Shows an open-file dialog for a licence file and returns the chosen path.
 */
package t3.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/** Asks the user for a licence file. */
public final class LicenseFilePicker {

    private static final LicenseFilePicker INSTANCE = new LicenseFilePicker();

    public static LicenseFilePicker getInstance() {
        return INSTANCE;
    }

    /** The chosen file's absolute path, or null on cancel. */
    public String pick() {
        Shell active = Display.getDefault().getActiveShell();
        // With no active shell, a temporary one is made to parent the dialog.
        Shell parent = active != null ? active : new Shell(Display.getDefault());
        try {
            FileDialog dialog = new FileDialog(parent, SWT.OPEN);
            dialog.setText("Choose a license file");
            // The first filter lists three extensions in one entry; the second shows every file.
            dialog.setFilterExtensions(new String[] {"*.lic;*.txt;*.key", "*"});
            dialog.setFilterNames(new String[] {"License files", "All files"});
            return dialog.open();
        } finally {
            // Only a shell created here is disposed; the application's active shell is left open.
            if (parent != active) {
                parent.dispose();
            }
        }
    }
}
