package t3.dataman.mongodb.app;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import t3.common.licensing.net.LicenseServerClient;
import t3.utils.AsyncTasks;
import t3.utils.LicenseContext;

/**
 * Background work that the UI waits for, and the licence refresh.
 */
public final class BackgroundTasks {

    /**
     * Runs the task on a worker and waits until it ends or cancel becomes true. On the UI thread
     * the event loop keeps running meanwhile.
     */
    public static void runAndWait(Runnable task, AtomicBoolean cancel, int pollMillis) {
        // Wrapped as a Callable returning null so the wait has a Future to poll.
        Future<?> future = AsyncTasks.submit(() -> {
            task.run();
            return null;
        }, "background task");
        // Null off the UI thread; then the wait only blocks on the future in pollMillis slices.
        Display display = Display.getCurrent();
        // cancel only ends the wait; the task keeps running.
        while (!future.isDone() && !cancel.get()) {
            // On the UI thread pending events come first; the future is polled only when none is
            // waiting.
            if (display == null || !display.readAndDispatch()) {
                try {
                    future.get(pollMillis, TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    // poll again
                } catch (Exception e) {
                    // A failed or interrupted task ends the wait without a report.
                    return;
                }
            }
        }
    }

    /** Asks the licence server to refresh the licence, then reloads the licence in force. */
    public static void triggerRefresh() {
        AsyncTasks.submit(() -> {
            try {
                // A failed refresh is logged, and the licence in force is reloaded anyway.
                new LicenseServerClient().call("refresh", null);
            } catch (Exception e) {
                Logger.warn("License refresh failed: {}", e.getMessage());
            }
            LicenseContext.reloadLicense();
            return null;
        }, "License refresh");
    }
}
