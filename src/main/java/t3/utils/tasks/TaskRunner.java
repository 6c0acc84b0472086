package t3.utils.tasks;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Builds and holds the tasks shown in the Tasks view. */
public class TaskRunner {
	private final List<ProgressTask> tasks = new CopyOnWriteArrayList<>();

	public ProgressTask.Builder newTask() {
		return new ProgressTask.Builder(this);
	}

	/** Cancels the task, its children and attached handles; onError gets a JobCancelledException. */
	public void cancel(ProgressTask task) {
		task.cancel();
	}

	void register(ProgressTask task) {
		tasks.add(task);
	}

	/** Top-level tasks, oldest first. */
	public List<ProgressTask> getTasks() {
		return Collections.unmodifiableList(tasks);
	}

	/** Removes a task that was built but never run. */
	public void remove(ProgressTask task) {
		tasks.remove(task);
		if (task.getParent() != null) task.getParent().removeChild(task);
	}
}
