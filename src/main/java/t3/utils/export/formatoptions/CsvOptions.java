package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;

/** How a CSV file is read: delimiter, quote, header row and column types (AUTO when not given). */
public class CsvOptions {
	public enum ColumnType {
		AUTO, STRING, INT, LONG, DOUBLE, BOOLEAN, DATE
	}

	private char delimiter = ',';
	private char quote = '"';
	private boolean header = true;
	private final Map<String, ColumnType> types = new HashMap<>();

	public CsvOptions delimiter(char delimiter) {
		this.delimiter = delimiter;
		return this;
	}

	public CsvOptions quote(char quote) {
		this.quote = quote;
		return this;
	}

	/** Without a header row the columns are named field1, field2... */
	public CsvOptions header(boolean header) {
		this.header = header;
		return this;
	}

	public CsvOptions type(String column, ColumnType type) {
		types.put(column, type);
		return this;
	}

	public char getDelimiter() {
		return delimiter;
	}

	public char getQuote() {
		return quote;
	}

	public boolean hasHeader() {
		return header;
	}

	public ColumnType getType(String column) {
		return types.getOrDefault(column, ColumnType.AUTO);
	}
}
