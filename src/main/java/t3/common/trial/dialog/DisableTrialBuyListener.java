/*
 * Click handler for the buy button of DisableTrialDialog: it builds the license purchase link with
 * its own campaign, medium and source tags and opens it via Program.launch.
 */
package t3.common.trial.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.WebLinks;

class DisableTrialBuyListener extends SelectionAdapter {
    final DisableTrialDialog owner;

    DisableTrialBuyListener(DisableTrialDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The campaign tag differs from TrialExpiredBuyListener's, so purchases from this dialog
        // carry a distinct tag.
        String buyLink = WebLinks.BUY_LICENSE.withCampaign("freedisabletrial").withMedium("dialog").withSource("inapp").toUrl();
        Program.launch(buyLink);
    }
}
