/*
 * Information dialog telling a user listed on a license that no seat is assigned to them, pointing
 * to the license manager page and noting they keep the free features meanwhile. The content is
 * fixed text stacked with 10 px spacers at a 500 px wrap width, with the title supplied by the
 * caller and the OK button from LicenseInfoDialogBase.
 */
package t3.common.trial.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.WebLinks;
import t3.utils.swt.LayoutDataFactory;
import t3.utils.swt.LayoutFactory;

public class NoSeatAssignedDialog extends LicenseInfoDialogBase {

    private String licenseUser;
    public NoSeatAssignedDialog(Shell parentShell, String title) {
        super(parentShell, title);
    }

    public void setLicenseUser(String userEmail) {
        this.licenseUser = userEmail;
    }

    @Override
    protected Control createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutFactory.swtDefaults().create());
        // The 500 px width hint sets where the paragraphs wrap; SWT.DEFAULT leaves the height to
        // the layout.
        panel.setLayoutData(LayoutDataFactory.fillDefaults().hint(500, SWT.DEFAULT).create());
        addLinkText(panel, "You are listed as a user of this license, but have no seat assigned.");

        addSpacer(panel, 10);

        addLinkText(panel, "This is probably because you're the owner of this license and are not assigned to the 'User' role. " +
                "You need the 'User' role in order to use Studio 3T with this license.");

        addSpacer(panel, 10);

        // Only the words "License Manager" become a clickable anchor; the rest stays plain text.
        addLinkText(panel,"You can manage your license through our " + WebLinks.LICENSE_MANAGER.toLink("License Manager") + ".");

        addSpacer(panel, 10);

        addLinkText(panel, "Until then, you will have access to all Studio 3T Free features.");
        return panel;
    }
}
