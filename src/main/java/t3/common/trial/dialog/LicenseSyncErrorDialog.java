/*
 * Information dialog explaining that the local license data could not be refreshed for some time,
 * why that check matters, the likely causes and what to try. All content is fixed text built in
 * createControl; the caller supplies the window title, and the single OK button comes from
 * LicenseInfoDialogBase.
 */
package t3.common.trial.dialog;

import com.google.common.collect.Lists;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.WebLinks;
import t3.utils.gui.BulletItem;
import t3.utils.gui.BulletList;
import t3.utils.gui.TextBulletItem;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

public class LicenseSyncErrorDialog extends LicenseInfoDialogBase {

    public LicenseSyncErrorDialog(Shell parentShell, String title) {
        super(parentShell, title);
    }

    /**
     * Fixed-text notice built from wrapping link texts with spacers between them. The 500 px width
     * hint sets where paragraphs wrap, and SWT.DEFAULT leaves the height to layout.
     */
    @Override
    protected Control createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutFactory.swtDefaults().create());
        panel.setLayoutData(LayoutDataFactory.fillDefaults().hint(500,SWT.DEFAULT).create());

        addLinkText(panel,
                "Studio 3T needs to keep your local license key up to date by periodically contacting the " +
                        "license portal where your license information is centrally stored. In this way Studio 3T can " +
                        "seamlessly pick up changes such as upgrades or extensions to your license, but also ensure " +
                        "that your license hasn't been revoked or your seat assigned to someone else.");

        addSpacer(panel, 10);
        // addLinkText returns the Link, so this one paragraph is made bold in place with the JFace
        // registry's bold variant of the default font.
        addLinkText(panel, "You're seeing this message because it hasn't been possible to update the local license information for some time now.").setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        addSpacer(panel, 10);

        addLinkText(panel, "The most likely causes of this issue are:");

        // A smaller 5 px gap keeps the lead-in sentence close to the bullet list it introduces.
        addSpacer(panel,5);
        // Two fixed bullets, passed as a list built from the array; each TextBulletItem holds one
        // line.
        BulletList.create(panel, Lists.newArrayList(new BulletItem[]{
                new TextBulletItem("This machine cannot reach the Internet."),
                new TextBulletItem("A firewall, proxy or other entity is blocking communication with the license manager.")
        }));

        addSpacer(panel, 10);

        // toLink turns the words "reach our support team" into an anchor carrying campaign, medium
        // and content tags, which the Link renders as clickable.
        addLinkText(panel, "Please make sure that you have a working connection to the Internet and then press \"Refresh license info\". If that doesn't solve your issue, you can " + WebLinks.SUPPORT.withCampaign("license-manager").withMedium("dialog").withContent("expired-usage-token").toLink("reach our support team") + ".");
        addSpacer(panel, 10);
        // Closing paragraph, again separated by a 10 px spacer like the others.
        addLinkText(panel, "Note that an uninterrupted connection is not required for working with Studio 3T. However, occasional connectivity is necessary so that your license can be kept up to date.");
        return panel;
    }
}
