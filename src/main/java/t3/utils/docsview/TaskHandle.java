/*
 * Holds one task's state behind a lock and tells listeners after each change that was applied.
 * Every change goes through change(): once DONE, FAILED or CANCELLED, no later call alters the
 * state.
 */
package t3.utils.docsview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Thread-safe state of one running task: state, message, error and cancel request. */
public class TaskHandle {
	public enum State {
		PENDING, RUNNING, DONE, FAILED, CANCELLED
	}

	private volatile State state = State.PENDING;
	private volatile String message = "";
	private volatile Throwable error;
	private final List<Consumer<TaskHandle>> listeners = new CopyOnWriteArrayList<>();
	private final List<Runnable> cancelHooks = new CopyOnWriteArrayList<>();

	/** Calls the listener on every change, and once now. */
	public void addListener(Consumer<TaskHandle> listener) {
		listeners.add(listener);
		// The new listener sees the current state at once.
		listener.accept(this);
	}

	/** Runs the hook when the handle is cancelled (at once if it already is). */
	public void onCancel(Runnable hook) {
		cancelHooks.add(hook);
		if (state == State.CANCELLED) hook.run();
	}

	public void start() {
		change(State.RUNNING, null, null);
	}

	public void progress(long count, long total, String message) {
		// count and total are not stored. When already RUNNING and message is null, the call has
		// no effect.
		change(State.RUNNING, message, null);
	}

	public void done(String message) {
		change(State.DONE, message, null);
	}

	public void fail(Throwable error) {
		change(State.FAILED, error.getMessage(), error);
	}

	public void cancel() {
		// Hooks run only when this call actually moved the handle to CANCELLED, so not after DONE
		// or FAILED.
		if (change(State.CANCELLED, "Cancelled", null)) cancelHooks.forEach(Runnable::run);
	}

	private boolean change(State next, String msg, Throwable err) {
		synchronized (this) {
			// A finished handle stays as it is, and a repeated start() or a message-less progress
			// is dropped without notifying.
			if (isFinished() || (next == State.RUNNING && state == State.RUNNING && msg == null)) return false;
			state = next;
			if (msg != null) message = msg;
			if (err != null) error = err;
		}
		// Listeners are called after the monitor is released, so a listener may call back into the
		// handle.
		listeners.forEach(l -> l.accept(this));
		return true;
	}

	public State getState() {
		return state;
	}

	public boolean isFinished() {
		return state == State.DONE || state == State.FAILED || state == State.CANCELLED;
	}

	public boolean isCancelled() {
		return state == State.CANCELLED;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getError() {
		return error;
	}
}
