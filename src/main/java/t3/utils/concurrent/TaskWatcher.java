package t3.utils.concurrent;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.pmw.tinylog.Logger;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import t3.utils.docsview.DocsTask;
import t3.utils.docsview.TaskHandle;

/**
 * Links handles, the future and the task: cancelling a handle cancels the future and stops the task; the end of the
 * future (normal, exception, cancel) ends every handle still open, so no exception is lost.
 */
public final class TaskWatcher {
	private TaskWatcher() {
	}

	public static void watch(TaskHandle handle, Future<?> future, DocsTask task) {
		watch(List.of(handle), future, task, TaskHandle::done);
	}

	/** For groups: handles still open after a normal end belong to passes that were skipped. */
	public static void watch(List<TaskHandle> handles, Future<?> future, DocsTask task) {
		watch(handles, future, task, (h, msg) -> h.cancel());
	}

	private static void watch(List<TaskHandle> handles, Future<?> future, DocsTask task,
			java.util.function.BiConsumer<TaskHandle, String> onNormalEnd) {
		for (TaskHandle h : handles) {
			// Cancelling any one handle stops the whole job, which interrupts the running task.
			h.onCancel(() -> {
				future.cancel(true);
				task.stop();
			});
		}
		((ListenableFuture<?>) future).addListener(() -> {
			Throwable err = null;
			try {
				// The future is already done when the listener runs, so get() returns at once.
				future.get();
			} catch (CancellationException e) {
				// Cancellation ends the handles as cancelled, not failed, and nothing is logged.
				handles.forEach(TaskHandle::cancel);
				return;
			} catch (ExecutionException e) {
				err = e.getCause();
				Logger.warn(err);
			} catch (InterruptedException e) {
				err = e;
			}
			for (TaskHandle h : handles) {
				// Every handle gets the same outcome: the error, or the normal-end action.
				if (err != null) h.fail(err); else onNormalEnd.accept(h, "Done");
			}
		}, MoreExecutors.directExecutor());
	}
}
