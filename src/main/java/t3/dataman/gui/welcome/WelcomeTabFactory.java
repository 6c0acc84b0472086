/*
 * Tries the web quickstart tab only while quickstart is enabled in settings and no earlier attempt
 * has thrown. Otherwise it returns BasicWelcomeTab.
 */
package t3.dataman.gui.welcome;

import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

public class WelcomeTabFactory {

    /**
     * Once set, this stays true for the rest of the run, so every later call skips the web tab.
     */
    private static boolean quickstartFailed = false;

    public static WelcomeTab create(final Composite parent) {

        if (quickstartFailed || !t3.utils.settings.AppSettings.getInstance().isQuickstartEnabled()) {
            return BasicWelcomeTab.create(parent);
        } else {
            try {
                return WebWelcomeTab.create(parent);
            } catch (final Exception ex) {
            	quickstartFailed = true;
                Logger.error(ex, "Unable to create Quickstart tab.");
                return BasicWelcomeTab.create(parent);
            }
        }

    }
}
