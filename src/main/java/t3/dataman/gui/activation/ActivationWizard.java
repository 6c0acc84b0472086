/*
 * Drives the first-run license activation wizard. addPages reads a LicenseState snapshot to decide
 * which pages to register. Each page subclass in this package holds the wizard and reads its
 * public page fields to choose its neighbours. The intro page opens a LicenseSession through
 * beginLicenseSession, and the connectivity page routes to one of the end pages. canFinish allows
 * Finish only on those end pages, or on the login page in one case. Finishing records setup as
 * completed for the current product version and may delete the temporary report, while the Cancel
 * button exits the process.
 */
package t3.dataman.gui.activation;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.common.licensing.LicenseManager;
import t3.common.licensing.dialogs.LicenseImportDialog;
import t3.common.session.LicenseSession;
import t3.dataman.gui.activation.pages.ActivationErrorPage;
import t3.dataman.gui.activation.pages.ActivationIntroPage;
import t3.dataman.gui.activation.pages.ActivationStepPage;
import t3.dataman.gui.activation.pages.ConnectivityPage;
import t3.dataman.gui.activation.pages.FinishPageBase;
import t3.dataman.gui.activation.pages.FinishStepBase;
import t3.dataman.gui.activation.pages.ImportPageBase;
import t3.dataman.gui.activation.pages.LicenseFileChoicePage;
import t3.dataman.gui.activation.pages.LicenseLoginPage;
import t3.dataman.gui.activation.pages.WizardPageId;
import t3.utils.AppPaths;
import t3.utils.LicenseContext;
import t3.utils.gui.dialogs.MessageBox;
import t3.utils.gui.wizard.WizardBase;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.preferences.AppPreferences;

public class ActivationWizard extends WizardBase {

    /**
     * Computed once when the wizard object is created, so preference or edition changes during the
     * run do not alter which pages addPages registers or what canFinish accepts.
     */
    private final LicenseState licenseState = new LicenseState();
    private final LicenseManager licenseManager = new LicenseManager();
    /**
     * The page subclasses read these public page fields for navigation; the fields stay null if
     * addPages returns early.
     */
    public ActivationIntroPage startPage;
    public ActivationStepPage progressPage;
    public LicenseFileChoicePage licenseFilePage;
    public ConnectivityPage connectivityPage;
    FinishPageBase activatedPage;
    public ImportPageBase importLicensePage;
    public ActivationErrorPage errorFinishPage;
    FinishStepBase trialFinishPage;
    /**
     * Replaced on every beginLicenseSession call and null until the first one.
     */
    private LicenseSession licenseSession;
    /**
     * Assigned in createButtonArea; setCancelEnabled acts on this button.
     */
    private Button cancelButton;


    @Override
    public String getWindowTitle() {
        return "Studio 3T: Let's get started!";
    }


    @Override
    public void addPages() {
        /* Keep the Escape key from closing the wizard */
        getShell().addListener(SWT.Traverse, event -> {
            // Setting doit to false cancels only the Escape traversal; other traversal kinds pass
            // through unchanged.
            if (event.detail == SWT.TRAVERSE_ESCAPE) {
                event.doit = false;
            }
        });

        // The login page is built only when setup for this product version is not yet completed;
        // otherwise it stays null and becomes the start page's previous page.
        LicenseLoginPage loginPage = null;
        if (!licenseState.activated) {
            loginPage = new LicenseLoginPage(WizardPageId.Eula.getText());
            registerPage(loginPage);
        }

        // There are three outcomes. Activated with an edition logs an error but still builds all
        // the activation pages. An edition without activation stops here with only the login page.
        // No edition builds every page whether or not setup was completed.
        if (licenseState.activated && licenseState.hasLicenseEdition) {
            Logger.error("Post install wizard opened by mistake.");

        } else if (licenseState.hasLicenseEdition) {
            return;
        }

        // Every page below receives this wizard and resolves its Back and Next targets from the
        // page fields assigned here.
        startPage = new ActivationStartPage(this, WizardPageId.ProductActivation.getText(), loginPage);
        registerPage(startPage);

        progressPage = new ActivationProgressPage(this, WizardPageId.ProductActivation.getText());
        registerPage(progressPage);

        connectivityPage = new ConnectivityResultPage(this, WizardPageId.LoginPage.getText());
        registerPage(connectivityPage);

        licenseFilePage = new LicenseFilePage(this, WizardPageId.LoginPage.getText());
        registerPage(licenseFilePage);

        errorFinishPage = new ActivationErrorFinishPage(this, WizardPageId.Finish.getText());
        registerPage(errorFinishPage);

        activatedPage = new ActivatedFinishPage(this, WizardPageId.Finish.getText());
        registerPage(activatedPage);

        importLicensePage = new LicenseImportPage(this, WizardPageId.Finish.getText());
        registerPage(importLicensePage);

        trialFinishPage = new TrialFinishPage(this, WizardPageId.Finish.getText());
        registerPage(trialFinishPage);
    }


    @Override
    public boolean canFinish() {
        // Without a container there is no current page to check, so finishing is allowed.
        if (getContainer() == null) {
            return true;
        }

        final IWizardPage currentPage = getContainer().getCurrentPage();

        // In this state only the login page is registered, so Finish depends on that page's own
        // canFinish.
        if (licenseState.hasLicenseEdition && !licenseState.activated) {
            return (currentPage instanceof LicenseLoginPage) && ((LicenseLoginPage) currentPage).canFinish();

        } else {
            // In all other states Finish is enabled on the import, activated or trial end pages.
            // It is also enabled on the error page when the license context allows finishing on
            // error. A null page field never equals the shown page, so it yields false.
            return Objects.equals(importLicensePage, currentPage) ||
                    Objects.equals(activatedPage, currentPage) ||
                    Objects.equals(trialFinishPage, currentPage) ||
                    (Objects.equals(errorFinishPage, currentPage) && LicenseContext.isFinishOnErrorAllowed());
        }
    }


    @Override
    public boolean performFinish() {
        // Setup is marked complete before the report cleanup, and returning true lets the dialog
        // close.
        commitLicense();
        deleteTempReport();
        return true;
    }


    private void commitLicense() {
        // Storing the current product version as completed makes LicenseState.activated true for
        // later wizards of the same version, so the login page is then skipped.
        AppPreferences.getInstance().setSetupCompleted(LicenseContext.getProduct().getVersion());
        AppPreferences.getInstance().save();
    }


    public LicenseManager getLicenseManager() {
        return licenseManager;
    }


    /**
     * Starts a fresh session and resets the connectivity page for the new attempt;
     * ActivationIntroPage.refresh calls this before starting its connectivity check.
     */
    public void beginLicenseSession() {
        licenseSession = new LicenseSession();
        connectivityPage.resetState();
    }


    public LicenseSession getLicenseSession() {
        return licenseSession;
    }


    /**
     * Returns true only when the user confirms the import dialog, after which the license is
     * reloaded. An administrator-managed license shows a warning and returns false without opening
     * the dialog. The error page uses the result to decide whether to jump to the import page.
     */
    public boolean promptLicenseImport() {
        if (licenseManager.isManagedByAdministrator()) {
            MessageBox.showWarning(getShell(), "Cannot Import a New License",
                    "Cannot import a new license! This setting is managed by your organization administrator. " +
                            "Please contact your administrator if your license has expired.");
        } else if (new LicenseImportDialog(getShell()).open() == Window.OK) {
            LicenseContext.reloadLicense();
            return true;
        }
        return false;
    }


    public void deleteTempReport() {
        // Cleanup runs only when the preference allows it and a report path exists; deleteQuietly
        // does not throw when the file is missing or cannot be deleted.
        Path report = AppPaths.getReportPath();
        if (!AppPreferences.getInstance().isReportCleanupEnabled())
            return;

        if (report == null)
            return;

        FileUtils.deleteQuietly(report.toFile());
    }


    @Override
    public void createButtonArea(Composite parent) {
        // The button area holds only Cancel, whose listener exits the application instead of
        // closing the dialog through the wizard.
        parent.setLayout(LayoutFactory.create().build());

        cancelButton = new Button(parent, SWT.PUSH);
        cancelButton.setLayoutData(LayoutDataFactory.create()
                .hint(92, SWT.DEFAULT)
                .build());
        cancelButton.setText("Cancel");

        cancelButton.addSelectionListener(new ExitButtonListener(this));
    }


    /**
     * The connectivity page calls this to disable Cancel once activation has succeeded.
     */
    public void setCancelEnabled(boolean enabled) {
        UiThread.setEnabled(cancelButton, enabled);
    }
}
