/*
 * Modal prompt where the user pastes a login code that is sent to LoginService.signInWithCode.
 * Pressing OK disables the button and hides any earlier error while the asynchronous sign-in runs;
 * success closes the dialog, failure re-enables OK and shows a red error label. Both outcomes are
 * sent back to the UI thread through UiThread.asyncExec, because the completion callback may run
 * on another thread.
 */
package t3.common.trial.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class PasteLoginCodeDialog extends BaseDialog {

    private final t3.common.auth.LoginService loginService;

    /**
     * Both widgets are created in createDialogArea and read by buttonPressed, so they stay null
     * until the dialog area exists.
     */
    private Text codeField = null;
    private Label errorLabel = null;

    public PasteLoginCodeDialog(Shell parentShell, t3.common.auth.LoginService loginService) {
        super(parentShell);
        this.loginService = loginService;
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste login code here");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(LayoutFactory.swtDefaults().numColumns(1).equalWidth(false).spacing(5, 5).margins(5, 5).create());

        this.codeField = new Text(composite, SWT.BORDER);
        this.codeField.setLayoutData(LayoutDataFactory.swtDefaults()
                .align(SWT.FILL, SWT.FILL).grab(true, true)
                .hint(200, SWT.DEFAULT)
                .create());

        this.errorLabel = new Label(composite, SWT.NONE);
        this.errorLabel.setText("Sorry, something went wrong.\nPlease try to sign in again or contact support.");
        errorLabel.setForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_RED));
        // Starts hidden and is shown only after a failed sign-in.
        this.errorLabel.setVisible(false);

        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // Surrounding whitespace is trimmed; a blank entry is ignored and the dialog stays
            // open without a message.
            final String code = this.codeField.getText().trim();
            if (code.isEmpty()) return;

            final Button okButton = getButton(IDialogConstants.OK_ID);
            // Disabling OK keeps a second sign-in request from starting while one is pending.
            okButton.setEnabled(false);
            this.errorLabel.setVisible(false);

            this.loginService.signInWithCode(code)
                    .whenComplete((info, error) -> {
                        if (error == null) {
                            // Closing is deferred to the UI thread, since SWT widget calls from
                            // the completion thread would fail.
                            UiThread.asyncExec(this::close);
                        } else {
                            UiThread.asyncExec(() -> {
                                if (okButton.isDisposed()) return; // cancelled meanwhile
                                okButton.setEnabled(true);
                                this.errorLabel.setVisible(true);
                            });
                        }
                    });
        } else {
            // Cancel keeps the default handling.
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // Fixes the size computed by super.initializeBounds as the shell's minimum.
        getShell().setMinimumSize(getShell().getSize());
    }
}
