/*
 * Link handler on the activation error page. It opens the support request web page with campaign,
 * medium and source parameters, then shows where the generated report is kept so the user can
 * attach it.
 */
package t3.dataman.gui.activation.pages;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.AppPaths;
import t3.utils.WebLinks;
import t3.utils.gui.dialogs.MessageBox;

/** Opens the support request page and tells where the generated report is. */
class SupportRequestLinkListener extends SelectionAdapter {

    final ActivationErrorPage owner;

    SupportRequestLinkListener(ActivationErrorPage owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The browser is launched before the message box, so the page opens while the path is
        // still on screen.
        Program.launch(WebLinks.SUPPORT.withCampaign("activation").withMedium("wizard").withSource("inapp").toUrl());
        // The message box is parented to the owning page's shell.
        MessageBox.showMessage(owner.getShell(), "Technical support request",
                "Please attach the report generated with \"Generate report\": " + AppPaths.getReportPath());
    }
}
