/*
 * Opens the support page, tagged with the "feedback" campaign, in the system browser. If no
 * browser starts, openUrl shows the address instead.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ToolKind;
import t3.utils.WebLinks;

/** Opens the feedback page in the browser. */
class FeedbackListener extends ToolListener {
    FeedbackListener() {
        super(ToolKind.FEEDBACK, null);
    }

    @Override
    void open(SelectionEvent e) {
        MainWindow.openUrl(shell(), WebLinks.SUPPORT.withCampaign("feedback").toUrl());
    }
}
