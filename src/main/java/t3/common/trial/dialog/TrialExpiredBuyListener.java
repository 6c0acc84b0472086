/*
 * Click handler for the buy button of UnlockFeaturesDialog: it builds the license purchase link
 * with its campaign, medium and source tags and opens it through Program.launch.
 */
package t3.common.trial.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.WebLinks;

class TrialExpiredBuyListener extends SelectionAdapter {
    final UnlockFeaturesDialog owner;

    TrialExpiredBuyListener(UnlockFeaturesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The campaign tag matches CompareEditionsListener and differs from
        // DisableTrialBuyListener.
        String buyLink = WebLinks.BUY_LICENSE.withCampaign("freetrialexpire").withMedium("dialog").withSource("inapp").toUrl();
        Program.launch(buyLink);
    }
}
