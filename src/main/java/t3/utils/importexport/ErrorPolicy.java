package t3.utils.importexport;

/** End events of a masked pass that end the whole transfer (see MaskingCallback). */
public enum ErrorPolicy {
	/**
	 * With neither policy given, no end of the masked copy is logged.
	 */
	ON_ABORTED, ON_FAILED
}
