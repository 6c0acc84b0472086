/*
 * Upgrade dialog shown in place of a paid edition, built on SwitchToFreeDialogBase's layout with
 * its own title, wording and buttons. It has no OK button: Cancel returns to the free edition,
 * while the compare and buy buttons open web pages through their listeners and leave the result
 * unset.
 */
package t3.common.trial.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.Edition;

public class UnlockFeaturesDialog extends SwitchToFreeDialogBase {


    public UnlockFeaturesDialog(Shell parentShell) {
        super(parentShell);
        setWindowTitle(
                "Unlock More Features"
        );
    }

    @Override
    protected String getTitle() {
        return "Power up Studio 3T - Free up More Time";
    }

    @Override
    protected String getDescription() {
        // Ends mid-sentence on purpose; getFooter carries the rest, and the base class stacks the
        // two labels with no gap between them.
        return "Access all the tools you need for as long as you need them. Basic and Pro editions are available";
    }

    @Override
    protected String getFooter() {
        return "as either monthly or annual subscriptions. Studio 3T Ultimate is available as an annual or multi-year license.";
    }

    @Override
    protected String getEditionLabel(Edition edition) {
        switch (edition) {
            case CORE:
                return "Get a Studio 3T Basic licence";
            case PRO:
                return "Get a Studio 3T Pro licence, including all of Basic";
            case ENTERPRISE:
                return "Get a Studio 3T Ultimate licence, including all of Basic and Pro";
            default:return null;
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Cancel comes first, then a spacer, then the two link buttons, so the return option sits
        // apart from the purchase options.
        createButton(parent, IDialogConstants.CANCEL_ID, "Return to Free edition", false);
        addButtonSpacer(parent);
        // HELP_ID and DETAILS_ID rather than OK or Cancel, so these presses are not taken as a
        // close result; their listeners only open links.
        createButton(parent, IDialogConstants.HELP_ID, "Compare all editions", false)
         .addSelectionListener(new CompareEditionsListener(this));

        createButton(parent, IDialogConstants.DETAILS_ID, "Buy a license", false)
                .addSelectionListener(new TrialExpiredBuyListener(this));
    }
}
