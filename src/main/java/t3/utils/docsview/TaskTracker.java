package t3.utils.docsview;

import java.util.concurrent.Future;

/** Registers running work with the sink that shows it. */
public final class TaskTracker {
	private TaskTracker() {
	}

	/** The sink follows the handle (TaskWatcher.watch, called first, makes a cancel stop the task and its future). */
	public static void track(ResultSink sink, DocsTask task, Future<?> future, TaskHandle handle) {
		// The sink ignores a handle it already follows, so tracking twice changes nothing.
		sink.attach(handle);
	}
}
