package t3.utils.docsview;

import java.util.concurrent.Future;

/** Registers running work with the sink that shows it. */
public final class TaskTracker {
	private TaskTracker() {
	}

	/** The sink follows the handle; cancelling the handle (from the sink) stops the task and its future. */
	public static void track(ResultSink sink, DocsTask task, Future<?> future, TaskHandle handle) {
		handle.onCancel(() -> {
			future.cancel(true);
			task.stop();
		});
		sink.attach(handle);
	}
}
