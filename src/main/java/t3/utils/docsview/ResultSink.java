package t3.utils.docsview;

/** Whatever shows a running transfer (a task of the Tasks view or a result view). */
public interface ResultSink {
	/** Follows the handle's progress and outcome; attaching the same handle twice has no effect. */
	void attach(TaskHandle handle);

	/** Status line text, e.g. "1,234 documents imported". */
	void setStatus(String status);

	/** Number of documents transferred so far. */
	void setDocumentCount(long count);
}
