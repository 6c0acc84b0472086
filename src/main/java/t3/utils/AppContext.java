package t3.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Display;

import t3.common.licensing.License;
import t3.common.licensing.server.LicenseRegistry;

/**
 * Application-wide answers about the licence in force and the licence-changed event.
 */
public final class AppContext {

    private static final EventBus EVENT_BUS = new EventBus();

    public static EventBus eventBus() {
        return EVENT_BUS;
    }

    public static License license() {
        // Read from the registry on every call, so a licence change takes effect at once.
        return LicenseRegistry.getInstance().getCurrentLicense();
    }

    /** The tool is part of this build; no tool is switched off. */
    public static boolean isFeatureOn(AppFeature feature) {
        // True for any non-null feature; only null gives false.
        return feature != null;
    }

    /** The licence in force is unexpired and its edition reaches the feature's minimum. */
    public static boolean hasFeature(AppFeature feature) {
        // A null feature throws NullPointerException.
        return hasEdition(feature.minimumEnablingEdition());
    }

    /** The licence in force is unexpired and its edition reaches the minimum. */
    public static boolean hasEdition(Edition minimum) {
        License license = license();
        // Both must hold: an expired licence fails whatever its edition, and an edition equal to
        // the minimum passes.
        return !license.isExpired() && license.getEdition().compareTo(minimum) >= 0;
    }

    /** Licence-changed listeners; run on the UI thread of the display they were added from. */
    public static final class EventBus {
        /**
         * Copy-on-write, so listeners added during a fire are not run by that fire.
         */
        private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
        /**
         * One display for all listeners: the last one seen by addListener on a UI thread.
         */
        private volatile Display display;

        public void addListener(Runnable listener) {
            // Called off a UI thread, addListener leaves the stored display as it was.
            if (Display.getCurrent() != null) {
                display = Display.getCurrent();
            }
            listeners.add(listener);
        }

        public void fireLicenseChanged() {
            Display d = display;
            for (Runnable listener : listeners) {
                // Runs inline when no display is known, it is disposed, or the caller is already
                // its UI thread. Otherwise the listener is queued and the method returns before it
                // runs.
                if (d == null || d.isDisposed() || d.getThread() == Thread.currentThread()) {
                    listener.run();
                } else {
                    d.asyncExec(listener);
                }
            }
        }
    }
}
