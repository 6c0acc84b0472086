/*
 * Troubleshooting page of the activation wizard, listing actions as links. Two links open things
 * outside the wizard: the proxy settings dialog and the troubleshooting web page. The other two
 * jump straight to the wizard's import or licence-file page.
 */
package t3.dataman.gui.activation.pages;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

import t3.utils.Urls;
import t3.utils.gui.dialogs.tools.ProxySettingsDialog;
import t3.utils.gui.images.IconResources;

/**
 * Troubleshooting options reached from the intro page: proxy settings, legacy licence import,
 * licence file, troubleshooting page.
 */
public class ActivationStepPage extends WizardPageBase {

    public ActivationStepPage(String pageTitle) {
        super(pageTitle);
    }

    @Override
    void buildContent(Composite parent) {
        Composite root = addRoot(parent, "Troubleshooting options");
        addText(root, "Activation needs the license server. If it cannot be reached, try one of these options, "
                + "then click Back to start the activation again:");
        addActionLink(root, IconResources.CogWheel, "Change network proxy settings", () -> ProxySettingsDialog.show(getShell()));
        addActionLink(root, IconResources.CogWheel, "Activate a legacy license", () -> {
            // The import page is shown only when the prompt returns true; otherwise the wizard
            // stays on this page.
            if (getActivationWizard().promptLicenseImport()) {
                getContainer().showPage(getActivationWizard().importLicensePage);
            }
        });
        // showPage jumps directly to the licence-file page instead of following the wizard's
        // next-page order.
        addActionLink(root, IconResources.CogWheel, "Use a license file",
                () -> getContainer().showPage(getActivationWizard().licenseFilePage));
        // Opens the troubleshooting address in the system's default handler.
        addActionLink(root, IconResources.Help, "Troubleshoot activation issues",
                () -> Program.launch(Urls.ACTIVATION_TROUBLESHOOTING.getUrl()));
    }
}
