/*
 * Click handler that builds the compare-editions web link, with its campaign, medium and source
 * tags, and opens it through Program.launch with the system's associated program.
 */
package t3.common.trial.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.WebLinks;

class CompareEditionsListener extends SelectionAdapter {
    final UnlockFeaturesDialog owner;

    CompareEditionsListener(UnlockFeaturesDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Carries the same campaign, medium and source tags as TrialExpiredBuyListener, so both
        // link buttons of UnlockFeaturesDialog send matching tags.
        String editionsLink = WebLinks.COMPARE_EDITIONS.withCampaign("freetrialexpire").withMedium("dialog").withSource("inapp").toUrl();
        Program.launch(editionsLink);
    }
}
