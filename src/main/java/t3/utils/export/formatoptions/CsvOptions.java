package t3.utils.export.formatoptions;

import java.util.HashMap;
import java.util.Map;

/** How a CSV file is read: comma-separated, double-quoted, a header row; column types (AUTO when not given). */
public class CsvOptions {
	public enum ColumnType {
		AUTO, DATE
	}

	private final Map<String, ColumnType> types = new HashMap<>();

	public CsvOptions type(String column, ColumnType type) {
		// A later call for the same column replaces that column's earlier type.
		types.put(column, type);
		return this;
	}

	public ColumnType getType(String column) {
		return types.getOrDefault(column, ColumnType.AUTO);
	}
}
