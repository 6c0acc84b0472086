package t3.utils;

/** Thrown when the user cancels a running bulk job; tells "cancelled" apart from "failed". */
public class InterruptedBulkException extends InterruptedException {
	/**
	 * Extending InterruptedException means handlers for interruption also catch a cancel.
	 */
	public InterruptedBulkException() {
		super("The bulk operation was cancelled");
	}
}
