package t3.utils.docsview;

/** A stoppable unit of background work. */
public interface DocsTask extends Runnable {
	/** Asks the running work to stop as soon as it can. */
	default void stop() {
	}

	/**
	 * Adapts a plain Runnable; stop does nothing for it.
	 */
	static DocsTask of(Runnable r) {
		return r::run;
	}
}
