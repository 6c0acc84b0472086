/*
 * Collects a licence key in a text field, filled by pasting or from a file, and lets OK close the
 * dialog only after LicenseServerClient.importLicense returns no error message. Read failures, an
 * empty key and server refusals appear in a red label under the field while the dialog stays open.
 */
package t3.common.licensing.dialogs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.licensing.net.LicenseServerClient;
import t3.utils.export.LicenseFilePicker;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.LayoutDataFactory;

/**
 * Import of a legacy licence: paste the key or load it from a file. The licence server must accept
 * it; a refusal is shown and the dialog stays open.
 */
public class LicenseImportDialog extends BaseDialog {

    private Text keyText;
    private Label errorLabel;

    public LicenseImportDialog(Shell parentShell) {
        super(parentShell);
        setWindowTitle("Activate a legacy license");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Paste your license key, or load it from a file:");
        keyText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        keyText.setLayoutData(LayoutDataFactory.fillDefaults().grab(true, true).hint(420, 120).create());
        Button browse = new Button(area, SWT.PUSH);
        browse.setText("Load from file...");
        browse.addListener(SWT.Selection, e -> {
            String file = LicenseFilePicker.getInstance().pick();
            // A null path means the picker was dismissed; nothing changes.
            if (file != null) {
                try {
                    // The whole file replaces the field's text; a read failure leaves the field as
                    // it was.
                    keyText.setText(Files.readString(Paths.get(file)));
                } catch (IOException ex) {
                    showError("Cannot read " + file + ": " + ex.getMessage());
                }
            }
        });
        errorLabel = new Label(area, SWT.WRAP);
        errorLabel.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return area;
    }

    private void showError(String message) {
        errorLabel.setText(message);
        // Laying out again with all children lets the wrapped label grow to fit a longer message.
        errorLabel.getParent().layout(true, true);
    }

    @Override
    protected void okPressed() {
        // Surrounding whitespace, such as a trailing newline of a loaded file, is trimmed before
        // the key is checked and sent.
        String key = keyText.getText().trim();
        if (key.isEmpty()) {
            showError("Please paste a license key or load a license file.");
            return;
        }
        // The one-element array lets the lambda hand its result out; showWhile runs it on the UI
        // thread under a busy cursor, so the dialog waits for the server's answer.
        String[] error = new String[1];
        BusyIndicator.showWhile(getShell().getDisplay(), () -> error[0] = LicenseServerClient.importLicense(key));
        // A null result means the server accepted the key; only then does the base class close the
        // dialog.
        if (error[0] == null) {
            super.okPressed();
        } else {
            showError(error[0]);
        }
    }
}
