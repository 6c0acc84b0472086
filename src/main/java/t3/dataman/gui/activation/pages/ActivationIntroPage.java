/*
 * Builds the activation intro: a heading, a list of steps whose second row depends on trial
 * availability, and a troubleshooting link that jumps to the wizard's progress page. Each refresh
 * focuses the Next button and opens a new license session through the wizard. It then starts a
 * background connectivity check with a 30-second limit and stores its future in
 * connectivityFuture. The error page later reads that future to tell a connection failure from a
 * license refusal, so the field is null until refresh has run once.
 */
package t3.dataman.gui.activation.pages;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.licensing.net.ConnectivityCheck;
import t3.utils.AsyncTasks;
import t3.utils.Urls;
import t3.utils.gui.LayoutUtils;
import t3.utils.gui.images.IconProvider;
import t3.utils.gui.images.IconResources;
import t3.utils.gui.wizard.WizardDialogBase;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class ActivationIntroPage extends WizardPageBase {

    /**
     * Replaced on every refresh; an earlier check is not cancelled and still runs to completion in
     * the background.
     */
    public ListenableFuture connectivityFuture;


    public ActivationIntroPage(final String pageTitle) {
        super(pageTitle);
    }


    @Override
    void buildContent(Composite parent) {
        final Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(LayoutFactory.create()
                .spacing(-1, 15)
                .margins(30, 30, 30, 30)
                .build());
        root.setLayoutData(LayoutDataFactory.create()
                .grab(true, true)
                .build());

        final Composite intro = new Composite(root, SWT.NONE);
        intro.setLayout(LayoutFactory.create()
                .verticalSpacing(13)
                .margins(0, 0, 5, 0)
                .build());
        intro.setLayoutData(LayoutDataFactory.create()
                .grab(true, false)
                .build());

        final Label heading = (Label) UiThread.createWrappingText(intro, false);
        heading.setText("Activate your copy of Studio 3T/Studio 3T Free");
        heading.setFont(getTitleFont());

        final Label stepsIntroLabel = (Label) UiThread.createWrappingText(intro, false);
        stepsIntroLabel.setText("Studio 3T and Studio 3T Free require a simple two-step product activation. " + "The process is as follows:");

        final Composite steps = new Composite(root, SWT.NONE);
        steps.setLayout(LayoutFactory.create()
                .columns(2)
                .spacing(11, 15)
                .build());
        steps.setLayoutData(LayoutDataFactory.create()
                .grab(true, false)
                .build());

        final Label loginIcon = new Label(steps, SWT.NONE);
        loginIcon.setImage(IconProvider.getImage(IconResources.RegistrationGetStartedMan));
        final Label lblLogin = (Label) UiThread.createWrappingText(steps, false);
        lblLogin.setText("You will need your own 3T Account - " +
                "Create one now for free, or log in with an existing account.");
        UiThread.addFiller(steps, new Point(2, 1));

        // licenseManager is inherited, since this class does not declare it. When no trial is
        // available, the second row offers a purchase link instead of the trial text.
        if (licenseManager.isTrialUnavailable()) {
            final Label licenseIcon = new Label(steps, SWT.NONE);
            licenseIcon.setImage(IconProvider.getImage(IconResources.RegistrationGetStartedLicense));
            final Link purchaseLink = new Link(steps, SWT.NONE);
            purchaseLink.setText("Need a commercial license?\n<a href=\"" + Urls.PURCHASE + "\">Purchase one here.</a>");
            UiThread.enableBrowserLinks(purchaseLink);

        } else {
            final Label licenseIcon = new Label(steps, SWT.NONE);
            licenseIcon.setImage(IconProvider.getImage(IconResources.RegistrationGetStartedFireworks));
            final Label demoLabel = (Label) UiThread.createWrappingText(steps, false);
            demoLabel.setText(
                    "Enjoy a 30-day trial of Studio 3T Ultimate. " +
                            "You can switch back to Studio 3T Free, or to your purchased edition at any time.");
            demoLabel.setLayoutData(LayoutDataFactory.create()
                    .grab(true, false)
                    .build());
        }

        final Composite footer = new Composite(root, SWT.NONE);
        footer.setLayout(LayoutUtils.gridLayout(1));
        footer.setLayoutData(LayoutDataFactory.create()
                .grab(false, true)
                .align(SWT.END, SWT.BOTTOM)
                .build());

        addActionLink(footer, null, "Troubleshooting options", () -> {
            // Shows the progress page directly, outside the Next order; that page's Back returns
            // to the start page.
            getContainer().showPage(getActivationWizard().progressPage);
        });
    }


    @Override
    public void refresh() {
        // The wizard's Next button gets the focus
        var button = ((WizardDialogBase) getActivationWizard().getContainer()).getButton(IDialogConstants.NEXT_ID);
        button.setFocus();

        // The session is started before the check, so the connectivity page is reset for this
        // attempt before any result arrives.
        getActivationWizard().beginLicenseSession();
        connectivityFuture = AsyncTasks.submit(() -> {
            // Thirty seconds becomes 30000 milliseconds, narrowed to int for the check's timeout.
            new ConnectivityCheck().check((int) TimeUnit.SECONDS.toMillis(30));
            return null;
        }, "License Manager connectivity check");
        // Success does nothing and a failure is only logged here; the error page reads the same
        // future later to report it.
        AsyncTasks.onComplete(connectivityFuture, (v) -> {
        }, (e) -> Logger.error(e));
    }


    @Nonnull
    @Override
    public WizardPageId getPageId() {
        return WizardPageId.ProductActivation;
    }
}
