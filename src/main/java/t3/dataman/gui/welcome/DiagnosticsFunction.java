/*
 * Exposes a function that scripts in the welcome browser can call by name. It builds a diagnostics
 * report from the tab's append* sections, logs it at debug level and schedules its display in the
 * tab.
 */
package t3.dataman.gui.welcome;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

class DiagnosticsFunction extends BrowserFunction {
    final WebWelcomeTab tab;
    DiagnosticsFunction(final WebWelcomeTab tab, final Browser browser, final String name) {
        super(browser, name);
        this.tab = tab;
    }

    @Override
    public Object function(final Object[] arguments) {
        // Returns null without building a report once either the function or the display is
        // disposed.
        if(isDisposed()) return null;
        final Display d = tab.getDisplay();
        if (d.isDisposed()) {
            return null;
        }
        final StringBuilder builder = new StringBuilder();
        tab.appendHeader(builder);
        tab.appendProductInfo(builder);
        tab.appendLicenseInfo(builder);
        tab.appendConnectionInfo(builder);
        tab.appendSystemInfo(builder);
        tab.appendFooter(builder);
        Logger.debug(builder.toString());
        // Display is queued on the UI thread and rechecks isReady, since the tab may not be ready
        // when the runnable finally runs.
        d.asyncExec(() -> {
            if (tab.isReady()) {
                tab.displayDiagnostics(builder.toString());
            }
        });
        return null;
    }
}
