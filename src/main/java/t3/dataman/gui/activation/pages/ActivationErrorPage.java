/*
 * Builds the activation error page. It shows a warning header with a message label, links for
 * proxy settings, legacy license import and online troubleshooting, and a report section with a
 * support link. refresh rewrites the message with a cause: it checks the start page's connectivity
 * future first and reads the license service status only when that check shows no failure. The
 * page gets the start and import pages through getActivationWizard, so it depends on running
 * inside the activation wizard.
 */
package t3.dataman.gui.activation.pages;

import com.google.common.util.concurrent.ListenableFuture;

import java.net.MalformedURLException;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.licensing.LicenseStatus;
import t3.utils.LicenseContext;
import t3.utils.Urls;
import t3.utils.gui.dialogs.tools.ProxySettingsDialog;
import t3.utils.gui.dialogs.tools.ReportGenerator;
import t3.utils.gui.images.IconProvider;
import t3.utils.gui.images.IconResources;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class ActivationErrorPage extends WizardPageBase {

    /**
     * Created by buildContent and rewritten by refresh, so refresh needs the content to be built
     * first.
     */
    private Label messageLabel;

    public ActivationErrorPage(String pageTitle) {
        super(pageTitle);
    }


    @Override
    void buildContent(Composite parent) {
        final Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(LayoutFactory.create()
                .margins(30, 30, 30, 0)
                .spacing(0, 15)
                .build());
        root.setLayoutData(LayoutDataFactory.create()
                .grab(true, true)
                .build());

        final Composite mainMsg = new Composite(root, SWT.NONE);
        mainMsg.setLayout(LayoutFactory.create()
                .columns(2)
                .build());
        mainMsg.setLayoutData(LayoutDataFactory.create()
                .grab(true, false)
                .build());

        final Label warningIcon = new Label(mainMsg, SWT.NONE);
        warningIcon.setImage(IconProvider.getImage(IconResources.RegistrationWarning));
        final Composite msgPanel = new Composite(mainMsg, SWT.NONE);
        msgPanel.setLayout(LayoutFactory.create()
                .verticalSpacing(5)
                .build());
        msgPanel.setLayoutData(LayoutDataFactory.create()
                .grab(true, true)
                .build());
        // createWrappingText with false yields a Label and with true a Link, as the casts in this
        // class rely on.
        final Label msgTitle = (Label) UiThread.createWrappingText(msgPanel, false);
        msgTitle.setText("There was a problem activating Studio 3T");
        msgTitle.setFont(getTitleFont());

        // Generic text shown until refresh adds the specific cause.
        messageLabel = (Label) UiThread.createWrappingText(msgPanel, false);
        messageLabel.setText(
                "We encountered a problem during the product activation. " +
                        "To try again, click Back to restart the process.");

        UiThread.addSeparator(root);

        final Label troubleMsg = (Label) UiThread.createWrappingText(root, false);
        troubleMsg.setText(
                "Should the issue persist, please contact your network administrator " +
                        "or try one of the following options:");

        final Composite commands = new Composite(root, SWT.NONE);
        commands.setLayout(LayoutFactory.create()
                .verticalSpacing(5)
                .build());

        // The three actions are independent, and only the legacy import changes the wizard's page.
        addActionLink(commands, IconResources.CogWheel, "Change network proxy settings", () -> {
            ProxySettingsDialog.show(getShell());
        });
        addActionLink(commands, IconResources.CogWheel, "Activate a legacy license", () -> {
            // After a confirmed import the wizard shows the import end page directly, outside the
            // normal Next order.
            if (getActivationWizard().promptLicenseImport()) {
                getContainer().showPage(getActivationWizard().importLicensePage);
            }
        });
        addActionLink(commands, IconResources.Help, "Troubleshoot activation issues", () -> {
            Program.launch(Urls.ACTIVATION_TROUBLESHOOTING.getUrl());
        });

        UiThread.addSeparator(root);

        final Composite submitWrapper = new Composite(root, SWT.NONE);
        submitWrapper.setLayout(LayoutFactory.create()
                .verticalSpacing(15)
                .build());
        submitWrapper.setLayoutData(LayoutDataFactory.create()
                .grab(true, true)
                .build());

        Link link = (Link) UiThread.createWrappingText(submitWrapper, true);
        link.setText("Alternatively, generate the report with the link below and attach it to the " +
                "<a>technical support request</a> for help.");
        link.addSelectionListener(new SupportRequestLinkListener(this));

        addActionLink(submitWrapper, IconResources.GenerateDocumentation, "Generate report", () -> {
            // Report failures are rethrown unchecked, so they leave the link handler instead of
            // being shown on the page.
            try {
                ReportGenerator.generate(getShell(), null);
            } catch (MalformedURLException | ExecutionException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }


    @Override
    public void refresh() {
        // Stays null unless the connectivity check failed; null selects the license status branch
        // below.
        String errorMsg = null;

        try {
            // An unfinished check is not waited for, because get() runs only when the future is
            // done. get() throws if the check failed, which selects the connection message. Any
            // exception here, including an NPE from a null future, gives the same text.
            final ListenableFuture future = getActivationWizard().startPage.connectivityFuture;
            if (future.isDone()) {
                future.get();
            }
        } catch (Exception e) {
            errorMsg = ": Unable to connect to the authentication server";
        }

        if (errorMsg == null) {
            // Each listed denial reason maps to a suffix that starts with ": ". Any other reason
            // gives an empty suffix, so the sentence then has no cause.
            final LicenseStatus errorStatus = LicenseContext.getLicenseService().getStatus();
            switch (errorStatus.getReason()) {
                case DISABLED_BY_USER:
                    errorMsg = ": License disabled by user";
                    break;
                case DEPRECATED_LICENSE_TYPE:
                    errorMsg = ": Deprecated license type";
                    break;
                case MACHINE_LIMIT_REACHED:
                    errorMsg = ": Machine limit reached";
                    break;
                case NO_SEAT:
                    errorMsg = ": No more seats available";
                    break;
                case USAGE_TOKEN_EXPIRED:
                    errorMsg = ": Usage token expired";
                    break;
                case LICENSE_EXPIRED:
                    errorMsg = ": License not yet installed or expired";
                    break;
                case USAGE_DENIED_UNKNOWN_REASON:
                    errorMsg = ": Unknown reason";
                    break;
                default:
                    errorMsg = "";
                    break;
            }
        }

        // With reason NO_SEAT the label reads "...during the product activation: No more seats
        // available. To try again, click Back to restart the process."
        messageLabel.setText("We encountered a problem during the product activation" + errorMsg + ". " +
                "To try again, click Back to restart the process.");
        // Three parents up is root (msgPanel, then mainMsg, then root); a deep layout lets the
        // changed, wrapped text take its new size.
        messageLabel.getParent().getParent().getParent().layout(true, true);
    }


    @Nonnull
    @Override
    public WizardPageId getPageId() {
        // Reports the Finish id, the same id whose text the wizard uses as this page's title.
        return WizardPageId.Finish;
    }
}
