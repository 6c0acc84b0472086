package t3.common.licensing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import t3.common.licensing.server.LicenseRegistry;
import t3.stubs.license.LicenseServerStandIn;
import t3.utils.license.LicenseSettings;
import t3.utils.prefs.Preferences;

/** Helpers for the licensing tests: widget lookup, event pumping, the licence-server stand-in. */
public final class LicTest {

    private LicTest() {
    }

    /** Starts the stand-in on a free port and points the setting at it. */
    public static LicenseServerStandIn server(String reason) throws Exception {
        LicenseServerStandIn server = new LicenseServerStandIn(0, reason);
        Preferences.instance().store().put(LicenseSettings.SERVER_URL, server.url());
        LicenseRegistry.getInstance().setCurrentLicense(null);
        return server;
    }

    public static void pumpUntil(BooleanSupplier done, long maxMillis) {
        Display d = Display.getDefault();
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!d.readAndDispatch()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public static <T extends Control> List<T> all(Composite root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control c : root.getChildren()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Composite) {
                found.addAll(all((Composite) c, type));
            }
        }
        return found;
    }

    public static Button button(Composite root, String text) {
        return all(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    public static void click(Button b) {
        b.notifyListeners(SWT.Selection, new Event());
    }

    /** The newest visible dialog shell. */
    public static Shell dialog() {
        Shell[] shells = Display.getDefault().getShells();
        for (int i = shells.length - 1; i >= 0; i--) {
            if (shells[i].isVisible() && shells[i].getParent() != null) {
                return shells[i];
            }
        }
        return null;
    }
}
