package t3.utils.errors;

/** A query or sort text that does not parse; the position is a 0-based character offset. */
public class QueryParseException extends Exception {
	private final int position;

	public QueryParseException(InvalidJsonException cause) {
		super(cause.getMessage() + " at line " + cause.getLine() + ", col " + cause.getColumn(), cause);
		this.position = cause.getOffset();
	}

	public int getPosition() {
		return position;
	}
}
