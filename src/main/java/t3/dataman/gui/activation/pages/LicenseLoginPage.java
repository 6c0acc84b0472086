package t3.dataman.gui.activation.pages;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.common.auth.LoginService;
import t3.common.trial.dialog.PasteLoginCodeDialog;

/**
 * First page of a new setup: accept the license agreement, optionally sign in with a login code.
 */
public class LicenseLoginPage extends WizardPageBase {

    public LicenseLoginPage(String pageTitle) {
        super(pageTitle);
        // The page is incomplete until the agreement box is ticked.
        setPageComplete(false);
    }

    @Override
    void buildContent(Composite parent) {
        Composite root = addRoot(parent, "License agreement");
        addText(root, "This program is licensed to you under the terms of its license agreement. "
                + "Paid features need a license activated with the license server.");
        Button accept = new Button(root, SWT.CHECK);
        accept.setText("I accept the license agreement");
        // Unticking the box turns Next off again.
        accept.addListener(SWT.Selection, e -> setPageComplete(accept.getSelection()));
        addActionLink(root, null, "Sign in with a login code", () -> {
            // Signing in is optional and doesn't change whether the page is complete.
            if (new PasteLoginCodeDialog(getShell(), LoginService.getDefault()).open() == Window.OK) {
                setMessage("Signed in.");
            }
        });
    }

    /** Finish (setup with an edition already present) once the agreement is accepted. */
    public boolean canFinish() {
        // Only the agreement gates finishing; signing in plays no part.
        return isPageComplete();
    }
}
