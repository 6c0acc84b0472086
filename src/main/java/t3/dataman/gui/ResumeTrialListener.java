/*
 * Resumes a paused trial through the licence server when the user clicks the toolbar item. If the
 * trial state does not allow a resume, it shows the unlock-features dialog instead. The server
 * call runs under a busy cursor. A refusal or an unreachable server is turned into one message in
 * an error box, and background tasks are refreshed afterwards in every case.
 */
package t3.dataman.gui;

import java.io.IOException;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolBar;

import t3.common.licensing.TrialState;
import t3.common.licensing.net.LicenseServerClient;
import t3.common.trial.dialog.UnlockFeaturesDialog;
import t3.dataman.mongodb.app.BackgroundTasks;
import t3.utils.gui.dialogs.MessageBox;

/** A paused trial: asks the licence server to resume it; otherwise ("Want more?") the editions dialog. */
class ResumeTrialListener extends ToolListener {
    final TrialState trialState;
    final ToolBar toolBar;

    ResumeTrialListener(TrialState trialState, ToolBar toolBar) {
        // A null feature makes widgetSelected skip the licence check and call open directly. The
        // null tool is never used, because open is overridden here.
        super(null, null);
        this.trialState = trialState;
        this.toolBar = toolBar;
    }

    @Override
    void open(SelectionEvent e) {
        if (!trialState.canResume()) {
            new UnlockFeaturesDialog(shell()).open();
            return;
        }
        // A one-element array lets the lambda pass back an error message, since a captured local
        // variable must be effectively final.
        String[] error = new String[1];
        // showWhile runs the task on the calling thread, so error[0] is settled by the time it
        // returns.
        BusyIndicator.showWhile(toolBar.getDisplay(), () -> {
            try {
                new LicenseServerClient().call("trial/resume", null);
            } catch (LicenseServerClient.RefusedException ex) {
                error[0] = ex.getMessage();
            } catch (IOException ex) {
                error[0] = "The license server cannot be reached: " + ex.getMessage();
            }
        });
        if (error[0] != null)
            MessageBox.showError(shell(), "Resume Trial", "The trial could not be resumed.\n\n" + error[0]);
        // Runs whether or not the resume succeeded.
        BackgroundTasks.triggerRefresh();
    }
}
