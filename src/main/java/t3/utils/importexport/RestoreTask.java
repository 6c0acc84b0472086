package t3.utils.importexport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pmw.tinylog.Logger;

import t3.mongotools.RestoreCommand;
import t3.utils.Pluralizer;
import t3.utils.TaskMap;
import t3.utils.docsview.TaskHandle;
import t3.utils.tasks.ProgressTask;

/**
 * Runs one restore command and follows its output: each namespace it restores drives the task namespaceTasks holds
 * for it; the summary goes to the target task. A "Failed:" line or a non-zero exit fails the namespaces not finished
 * and this task.
 */
public class RestoreTask implements RestoreOperation {
	private static final Pattern RESTORING = Pattern.compile("\\brestoring (.+?) from ");
	/**
	 * Group 1 is the namespace key, group 2 the document count, and group 3 the failure count.
	 */
	private static final Pattern FINISHED = Pattern.compile("finished restoring (.+) \\((\\d+) documents?, (\\d+) failures?\\)");
	private static final Pattern SUMMARY = Pattern.compile("\\d+ document\\(s\\) restored successfully.*");
	private final RestoreCommand command;
	private final ProgressTask target;
	private final TaskMap namespaceTasks;
	private final Map<String, TaskHandle> handles = new ConcurrentHashMap<>();
	private volatile String error;

	public RestoreTask(RestoreCommand command, ProgressTask target, TaskMap namespaceTasks) {
		this.command = command;
		this.target = target;
		this.namespaceTasks = namespaceTasks;
	}

	/** "db.coll", or "db" without a collection. */
	public static String namespaceKey(String db, String coll) {
		// E.g. ("sales", "orders") gives "sales.orders"; ("sales", null) or ("sales", "") gives
		// "sales".
		return coll == null || coll.isEmpty() ? db : db + "." + coll;
	}

	/** The collection part of a key; database names hold no dot, collection names may. */
	public static String taskName(String key) {
		// Splits at the first dot: "sales.a.b" gives "a.b". A key without a dot is returned whole,
		// since -1 + 1 = 0.
		return key.substring(key.indexOf('.') + 1);
	}

	private TaskHandle handle(String key) {
		// computeIfAbsent attaches exactly one handle per key, even when lines arrive from another
		// thread.
		return handles.computeIfAbsent(key, k -> {
			TaskHandle h = new TaskHandle();
			namespaceTasks.get(k).attach(h);
			return h;
		});
	}

	@Override
	public void run() {
		// Handles exist for all expected namespaces before any output arrives, so namespaces the
		// output never mentions still get an end event below.
		namespaceTasks.keySet().forEach(this::handle);
		int exit;
		try {
			exit = command.run(this::line);
		} catch (Exception e) {
			// A command that throws counts as exit -1, with the exception message as the error.
			error = e.getMessage();
			exit = -1;
		}
		// A "Failed:" line fails the run even when the exit code is 0.
		boolean failed = exit != 0 || error != null;
		String message = error != null ? error : "mongorestore exited with code " + exit;
		for (TaskHandle h : handles.values()) {
			if (failed) h.fail(new IllegalStateException(message)); else h.done("Done");
		}
		// Thrown only after every handle has had its end event, with the same message.
		if (failed) throw new IllegalStateException(message);
	}

	private void line(String line) {
		Logger.debug("mongorestore: {}", line);
		Matcher m;
		if ((m = FINISHED.matcher(line)).find()) {
			String key = m.group(1);
			String status = Pluralizer.countOf(Integer.parseInt(m.group(2)), "document") + " restored"
					+ ("0".equals(m.group(3)) ? "" : ", " + m.group(3) + " failed");
			namespaceTasks.get(key).setStatus(status);
			handle(key).done(status);
		} else if ((m = RESTORING.matcher(line)).find()) {
			handle(m.group(1)).start();
		} else if (line.contains("Failed: ")) {
			// Keeps the text after "Failed: " (8 characters); a later Failed line replaces it.
			error = line.substring(line.indexOf("Failed: ") + 8);
		} else if ((m = SUMMARY.matcher(line)).find()) {
			target.setStatus(m.group());
		}
	}

	@Override
	public void stop() {
		command.kill();
	}
}
