package t3.utils.tasks;

/** How a task shows its progress. */
public enum ProgressMode {
	/** progress = finished children / children */
	PROGRESS_AS_NUM_OF_FINISHED_CHILDREN,
	/** counts toward the parent only when finished */
	ADD_PROGRESS_AT_END,
	/** percent, no counts */
	SHOW_PROGRESS_PERCENTAGE_ONLY,
	/**
	 * Like every mode here, ignored by ProgressTask.Builder, which does not keep modes.
	 */
	PROGRESS_IN_TITLE,
	/** keeps the description when done */
	NO_DONE_MESSAGE_IN_DESCRIPTION,
	/** spinner */
	INDETERMINATE_PROGRESS
}
