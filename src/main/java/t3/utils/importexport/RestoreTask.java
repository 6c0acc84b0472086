package t3.utils.importexport;

import t3.mongotools.RestoreCommand;
import t3.utils.TaskMap;
import t3.utils.tasks.ProgressTask;

/** Runs one restore command (minimal form; the BSON import issue completes it). */
public class RestoreTask implements RestoreOperation {
	private final RestoreCommand command;
	private final ProgressTask target;
	private final TaskMap namespaceTasks;

	public RestoreTask(RestoreCommand command, ProgressTask target, TaskMap namespaceTasks) {
		this.command = command;
		this.target = target;
		this.namespaceTasks = namespaceTasks;
	}

	public static String namespaceKey(String db, String coll) {
		return db + "." + coll;
	}

	public static String taskName(String key) {
		return key;
	}

	@Override
	public void run() {
		throw new UnsupportedOperationException("BSON restore is not available");
	}

	@Override
	public void stop() {
	}
}
