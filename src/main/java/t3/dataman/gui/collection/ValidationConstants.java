package t3.dataman.gui.collection;

/** The server's validation levels and actions. */
final class ValidationConstants {
	/**
	 * These strings go to the driver's fromString parsers, so they keep the server's spelling.
	 */
	static final String[] VALIDATION_LEVELS = { "off", "strict", "moderate" };
	static final String[] VALIDATION_ACTIONS = { "error", "warn" };

	private ValidationConstants() {
	}
}
