/*
 * Wizard page where the user picks a licence file by typing a path or browsing. Next is enabled
 * only while the trimmed path names a regular, readable file. When the container is a
 * WizardDialog, moving forward from this page reads the file and sends it to the licence server. A
 * refusal or a read failure shows as the page's error message and cancels the page change.
 */
package t3.dataman.gui.activation.pages;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.common.licensing.net.LicenseServerClient;

/**
 * Choose a licence file; Next sends it to the licence server and moves on only if it is accepted.
 */
public class LicenseFileChoicePage extends WizardPageBase {

    Text licenseFileText;

    public LicenseFileChoicePage(String pageTitle) {
        super(pageTitle);
        // Next stays disabled until the modify listener sees a usable path.
        setPageComplete(false);
    }

    @Override
    void buildContent(Composite parent) {
        Composite root = addRoot(parent, "Activate with a license file");
        addText(root, "Choose the license file you received:");
        Composite row = new Composite(root, SWT.NONE);
        row.setLayout(new GridLayout(2, false));
        row.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        licenseFileText = new Text(row, SWT.BORDER);
        licenseFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Runs on each edit, including text set by the browse listener, so the check always
        // matches the field.
        licenseFileText.addModifyListener(e -> {
            Path file = Paths.get(licenseFileText.getText().trim());
            setPageComplete(Files.isRegularFile(file) && Files.isReadable(file));
            // Clears the previous import error as soon as the path changes.
            setErrorMessage(null);
        });
        Button browse = new Button(row, SWT.PUSH);
        browse.setText("Browse...");
        browse.addSelectionListener(new LicenseFileBrowseListener(this));
        // The veto on page change needs a WizardDialog; in any other container, Next moves on
        // without importing.
        if (getContainer() instanceof WizardDialog) {
            ((WizardDialog) getContainer()).addPageChangingListener(event -> {
                // Only a forward move from this page to its next page triggers the import, so Back
                // never sends the file.
                if (event.getCurrentPage() == this && event.getTargetPage() == getNextPage()) {
                    // A false result cancels the page change and keeps the user here with the
                    // error shown.
                    event.doit = importFile();
                }
            });
        }
    }

    /** Sends the file to the licence server; a refusal is shown and keeps the page. */
    boolean importFile() {
        String error;
        try {
            // importLicense returns null when the server accepts the file, and otherwise returns
            // the refusal text. Files.readString reads the whole file as UTF-8.
            error = LicenseServerClient.importLicense(Files.readString(Paths.get(licenseFileText.getText().trim())));
        } catch (IOException e) {
            // A read failure is reported through the same error path as a refusal.
            error = "License import failed: " + e.getMessage();
        }
        // A null error clears any earlier message.
        setErrorMessage(error);
        return error == null;
    }
}
