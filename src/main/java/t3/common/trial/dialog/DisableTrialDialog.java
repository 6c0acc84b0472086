/*
 * Confirmation dialog shown before an active trial is dropped for the free edition.
 * showDisableConfirmation is the entry point: it skips the dialog when no trial is active,
 * otherwise opens it and treats OK, labelled "Disable my trial", as consent. The feature sections
 * come from SwitchToFreeDialogBase, filled with the wording overridden here.
 */
package t3.common.trial.dialog;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.mongodb.app.BackgroundTasks;
import t3.utils.Edition;
import t3.utils.LicenseStatus;
import t3.utils.analytics.ShareAnalytics;
import t3.utils.license.LicenseSettings;

public class DisableTrialDialog extends SwitchToFreeDialogBase {

    /**
     * Returns true when the caller may go ahead: at once if no trial is active, else only if the
     * dialog ended with OK; Cancel gives false.
     */
    public static boolean showDisableConfirmation(Shell parentShell) {
        if (!LicenseStatus.getInstance().isTrialActive()) {
            return true;
        }

        boolean result = new DisableTrialDialog(parentShell).open() == Window.OK;
        // The outcome is logged whether the user confirmed or not.
        ShareAnalytics.INSTANCE.logDisableTrialConfirmationDialogShown(result);

        // A refresh is triggered only when the user confirmed and no license key is stored, null
        // and empty alike.
        if (result && (Strings.isNullOrEmpty(LicenseSettings.getInstance().getLicenseKey()))) {
            BackgroundTasks.triggerRefresh();
        }

        return result;
    }

    protected DisableTrialDialog(Shell parentShell) {
        super(parentShell);
        setWindowTitle("Switch to Studio 3T Free");
    }

    @Override
    protected String getTitle() {
        return "Before you switch over to Free...";
    }

    @Override
    protected String getDescription() {
        return "We just want to make sure you know what you'll be missing.";
    }

    @Override
    protected String getFooter() {
        return "And feel free to reactivate your remaining trial days at any time.";
    }

    /**
     * Heading for each of the three sections the base class builds, one call per edition.
     */
    @Override
    protected String getEditionLabel(Edition edition) {
        switch (edition) {
            case CORE:
                return "Studio 3T Basic";
            case PRO:
                return "Studio 3T Pro (includes all of Basic)";
            case ENTERPRISE:
                return "Studio 3T Ultimate (includes all of Basic and Pro)";

            default:
                return null;
        }
    }


    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // DETAILS_ID rather than OK or CANCEL, so a buy press is not read as the confirmation that
        // showDisableConfirmation checks.
        createButton(parent, IDialogConstants.DETAILS_ID, "Buy a license", false)
            .addSelectionListener(new DisableTrialBuyListener(this));
        addButtonSpacer(parent);
        createButton(parent, IDialogConstants.CANCEL_ID, "Continue my trial", false);
        // OK is the default button and the only result counted as consent.
        createButton(parent, IDialogConstants.OK_ID, "Disable my trial", true);
    }
}
