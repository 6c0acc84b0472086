package t3.utils.importexport;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageBox;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationLevel;

import t3.utils.tasks.ProgressTask;

/** Ids of the saved jobs that are running, so one job never runs twice at once. */
public final class RunningJobs {
	private static final RunningJobs INSTANCE = new RunningJobs();
	/**
	 * A concurrent set, so the add in register is an atomic check-and-claim across threads.
	 */
	private final Set<UUID> running = ConcurrentHashMap.newKeySet();

	private RunningJobs() {
	}

	public static RunningJobs instance() {
		return INSTANCE;
	}

	/** False when the id is already running. */
	public boolean register(UUID id) {
		// Callers must unregister when the job ends, or every later run of that id is refused.
		return running.add(id);
	}

	public void unregister(UUID id) {
		running.remove(id);
	}

	public boolean isRunning(UUID id) {
		return running.contains(id);
	}

	/** A message box on the shell the supplier gives (nothing to show without a shell). */
	public void reportAlreadyRunning(String kind, String message, Supplier shellSupplier) {
		Logger.info("{} not started: {}", kind, message);
		Shell shell = shellSupplier == null ? null : (Shell) shellSupplier.get();
		if (shell != null && !shell.isDisposed()) {
			// The shell is checked again inside, because it may close before the queued runnable
			// runs.
			shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed()) MessageBox.showMessage(shell, StringUtils.capitalize(kind), message);
			});
		}
	}

	/** The task built for the refused run never runs: it leaves the Tasks view and a notice takes its place. */
	public void notifyAlreadyRunning(String kind, String message, ProgressTask task) {
		Logger.info("{} not started: {}", kind, message);
		// Discarded first, so the task leaves the view even when no notice can be shown.
		task.discard();
		// getCurrent is null off the UI thread; then only the log line remains.
		Display display = Display.getCurrent();
		Shell shell = display == null ? null : display.getActiveShell();
		if (shell != null) NotificationCenter.INSTANCE.showMessage(shell, NotificationLevel.INFO, message);
	}
}
