package t3.utils.importexport;

/** Delivered to a task's error handler when the user or TaskRunner.cancel cancels it. */
public class JobCancelledException extends RuntimeException {
	public JobCancelledException() {
		// The fixed message matches the "Cancelled" status that CallbackWrapper shows on abort.
		super("Cancelled");
	}
}
