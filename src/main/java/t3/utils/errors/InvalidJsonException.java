package t3.utils.errors;

/** A JSON text that does not parse: the reason and where (0-based offset, 1-based line and column). */
public class InvalidJsonException extends Exception {
	private final int offset, line, column;

	public InvalidJsonException(String message, String text, int offset) {
		super(message);
		// The offset is clamped to the text, e.g. -3 becomes 0. The text must not be null.
		this.offset = Math.max(0, Math.min(offset, text.length()));
		int l = 1, c = 1;
		for (int i = 0; i < this.offset; i++) {
			if (text.charAt(i) == '\n') {
				l++;
				c = 1;
			} else {
				c++;
			}
		}
		this.line = l;
		this.column = c;
	}

	public int getOffset() {
		return offset;
	}

	public int getLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}
}
