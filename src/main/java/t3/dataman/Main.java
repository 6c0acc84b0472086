/*
 * Program entry point: creates the display, applies proxy settings and reloads the licence before
 * the activation check, then opens the activation wizard only when needsActivation says so. A
 * wizard that does not end with OK disposes the display and returns. Otherwise the main window's
 * event loop runs until its shell is disposed, and then preferences are saved and background tasks
 * are shut down.
 */
package t3.dataman;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.activation.ActivationWizard;
import t3.dataman.gui.activation.LicenseState;
import t3.utils.AsyncTasks;
import t3.utils.LicenseContext;
import t3.utils.gui.dialogs.tools.ProxySettingsDialog;
import t3.utils.gui.wizard.WizardDialogBase;
import t3.utils.preferences.AppPreferences;

/** Program start: the activation wizard until setup is completed with a licence, then the main window. */
public final class Main {

    public static void main(String[] args) {
        Display.setAppName("Acme DataDesk");
        Display display = new Display();
        ProxySettingsDialog.apply();
        LicenseContext.reloadLicense();
        // The wizard opens only when activation is needed, thanks to the short-circuit.
        if (needsActivation() && new WizardDialogBase(null, new ActivationWizard()).open() != Window.OK) {
            display.dispose();
            return;
        }
        MainWindow window = new MainWindow(display);
        window.open();
        while (!window.getShell().isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // Runs only after the window's shell is gone.
        AppPreferences.getInstance().save();
        AsyncTasks.shutdown();
        display.dispose();
    }

    /** Setup not completed with a licence edition. */
    static boolean needsActivation() {
        LicenseState state = new LicenseState();
        return !(state.activated && state.hasLicenseEdition);
    }
}
