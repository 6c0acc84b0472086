package t3.utils.tasks;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.utils.docsview.ResultSink;
import t3.utils.docsview.TaskHandle;
import t3.utils.importexport.JobCancelledException;

/**
 * A node of the Tasks view. It starts when the first attached handle or child starts and ends once, when every
 * attached handle and child has ended (failed if one failed, else cancelled if one was cancelled, else done), or
 * at once through fail or cancel. onDone / onError / onFinish run once, at that end.
 */
public class ProgressTask implements ResultSink {
	public enum State {
		PENDING, RUNNING, DONE, FAILED, CANCELLED
	}

	private final TaskRunner runner;
	private final ProgressTask parent;
	private final String name;
	private final Function<String, Void> onDone;
	private final Consumer<Throwable> onError;
	private final List<Function<String, Void>> onStart = new CopyOnWriteArrayList<>();
	private final List<Consumer<Throwable>> onFinish = new CopyOnWriteArrayList<>();
	private final List<ProgressTask> children = new CopyOnWriteArrayList<>();
	private final Set<TaskHandle> handles = new CopyOnWriteArraySet<>();
	private volatile State state = State.PENDING;
	private volatile String status = "";
	private volatile Throwable error;
	private volatile Path output;
	/**
	 * Read and written only inside synchronized(this), so it needs no volatile.
	 */
	private boolean cancelling;

	private ProgressTask(Builder b) {
		runner = b.runner;
		parent = b.parent;
		name = b.name;
		onDone = b.onDone;
		onError = b.onError;
	}

	@Override
	public void attach(TaskHandle handle) {
		// The set makes attaching the same handle twice a no-op, so it gets only one listener.
		if (handles.add(handle)) handle.addListener(h -> update(false));
	}

	public void onStart(Function<String, Void> callback) {
		onStart.add(callback);
		// A callback added after the start, or after the end, runs at once, so no start is missed.
		if (state != State.PENDING) callback.apply(name);
	}

	public void onFinish(Consumer<Throwable> callback) {
		onFinish.add(callback);
	}

	@Override
	public void setStatus(String status) {
		this.status = status;
	}

	/** The Tasks view shows no count. */
	@Override
	public void setDocumentCount(long count) {
	}

	/** The file an export task writes, so the user can open it. */
	public void setOutput(Path output) {
		this.output = output;
	}

	/** Clears the status and error; a task that has ended stays ended. */
	public void reset() {
		status = "";
		error = null;
	}

	public void fail(String message, Throwable cause) {
		status = message;
		error = cause;
		end(State.FAILED, cause);
	}

	/** Cancels children and handles first; a child or handle that failed meanwhile makes this task fail instead. */
	void cancel() {
		synchronized (this) {
			// The flag makes cancel run only once, even when children or handles report back while
			// it runs.
			if (isFinished() || cancelling) return;
			cancelling = true;
		}
		// Children and handles are cancelled first, so update(true) sees their end states and a
		// failure among them wins over cancelled.
		children.forEach(ProgressTask::cancel);
		handles.forEach(TaskHandle::cancel);
		update(true);
	}

	/** Ends the task once nothing attached is open (at once when cancelling): failed, cancelled or done. */
	private void update(boolean cancelNow) {
		if (isFinished()) return; // an ended task keeps the status it ended with
		// A task with nothing attached counts as open, so it ends only through fail or cancel.
		boolean started = false, open = handles.isEmpty() && children.isEmpty();
		TaskHandle failedHandle = null;
		ProgressTask failedChild = null;
		boolean cancelled = cancelNow;
		for (TaskHandle h : handles) {
			started |= h.getState() != TaskHandle.State.PENDING;
			open |= !h.isFinished();
			// The first failed handle in iteration order supplies the message and error.
			if (h.getState() == TaskHandle.State.FAILED && failedHandle == null) failedHandle = h;
			cancelled |= h.isCancelled();
		}
		for (ProgressTask c : children) {
			started |= c.state != State.PENDING;
			open |= !c.isFinished();
			if (c.state == State.FAILED && failedChild == null) failedChild = c;
			cancelled |= c.state == State.CANCELLED;
		}
		if (started) start();
		// cancelNow ends the task even while handles or children are still open.
		if (open && !cancelNow) return;
		// A failed handle takes precedence over a failed child, and any failure over cancelled.
		if (failedHandle != null) {
			fail(failedHandle.getMessage(), failedHandle.getError());
		} else if (failedChild != null) {
			fail(failedChild.status, failedChild.error);
		} else {
			// Cancelled when cancel was requested or anything attached was cancelled.
			end(cancelled ? State.CANCELLED : State.DONE, cancelled ? new JobCancelledException() : null);
		}
	}

	private void start() {
		synchronized (this) {
			// The lock lets only one caller move the task out of PENDING; callbacks run outside
			// it.
			if (state != State.PENDING) return;
			state = State.RUNNING;
		}
		onStart.forEach(f -> f.apply(name));
		// The parent may start as a result.
		if (parent != null) parent.update(false);
	}

	private boolean end(State end, Throwable cause) {
		synchronized (this) {
			// A second end returns false, so callbacks run only for the first.
			if (isFinished()) return false;
			state = end;
		}
		try {
			if (end == State.DONE) {
				// "Done" when no status was ever set.
				if (onDone != null) onDone.apply(status.isEmpty() ? "Done" : status);
			} else if (onError != null) {
				onError.accept(cause);
			}
			onFinish.forEach(f -> f.accept(cause));
		} catch (RuntimeException e) {
			Logger.error(e, "Task callback failed: {}", name);
		}
		// Lets the parent end once its last child has ended.
		if (parent != null) parent.update(false);
		return true;
	}

	/** Takes a task that was built but never run out of the Tasks view. */
	public void discard() {
		runner.remove(this);
	}

	void removeChild(ProgressTask child) {
		children.remove(child);
	}

	public boolean isFinished() {
		return state == State.DONE || state == State.FAILED || state == State.CANCELLED;
	}

	public State getState() {
		return state;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public Throwable getError() {
		return error;
	}

	public Path getOutput() {
		return output;
	}

	public ProgressTask getParent() {
		return parent;
	}

	public List<ProgressTask> getChildren() {
		return Collections.unmodifiableList(children);
	}

	@Override
	public String toString() {
		return name + " [" + state + "] " + status;
	}

	/**
	 * Builder returned by {@link TaskRunner#newTask()}; build() registers the task in the runner. Progress modes,
	 * description lines and the dialog flag are taken and not kept: nothing in this program shows them.
	 */
	public static class Builder {
		private final TaskRunner runner;
		private ProgressTask parent;
		private String name = "";
		private Function<String, Void> onDone;
		private Consumer<Throwable> onError;

		Builder(TaskRunner runner) {
			this.runner = runner;
		}

		public Builder childOf(ProgressTask parent) {
			this.parent = parent;
			return this;
		}

		public Builder named(CharSequence name) {
			this.name = name.toString();
			return this;
		}

		public Builder onDone(Function<String, Void> onDone) {
			this.onDone = onDone;
			return this;
		}

		public Builder onError(Consumer<Throwable> onError) {
			this.onError = onError;
			return this;
		}

		public Builder progressMode(ProgressMode... modes) {
			return this;
		}

		public Builder description(CharSequence... lines) {
			return this;
		}

		public Builder showInDialog(boolean show) {
			return this;
		}

		public ProgressTask build() {
			ProgressTask t = new ProgressTask(this);
			// A child is kept only by its parent; only top-level tasks are registered in the
			// runner.
			if (parent != null) parent.children.add(t); else runner.register(t);
			return t;
		}
	}
}
