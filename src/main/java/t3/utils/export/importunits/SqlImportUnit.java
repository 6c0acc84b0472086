package t3.utils.export.importunits;

import java.util.List;
import java.util.UUID;

import t3.utils.export.WriteMode;

/** A SQL table (chosen columns, row filter) imported into a collection; target getters read the TargetSettings. */
public class SqlImportUnit extends ImportUnit {
	private final UUID sqlConnectionId;
	private final String catalog;
	private final String schema;
	private final String table;
	/**
	 * Both kept as given, without copying or checking.
	 */
	private final List<String> columnSelection;
	private final String rowFilter;

	public SqlImportUnit(UUID sqlConnectionId, String catalog, String schema, String table, List<String> columnSelection,
			String rowFilter, TargetSettings target) {
		super(target);
		this.sqlConnectionId = sqlConnectionId;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.columnSelection = columnSelection;
		this.rowFilter = rowFilter;
	}

	public UUID getSqlConnectionId() {
		return sqlConnectionId;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getSchema() {
		return schema;
	}

	public String getTable() {
		return table;
	}

	/** Columns to read; empty = all. */
	public List<String> getColumnSelection() {
		return columnSelection;
	}

	/** SQL condition for the rows, or null for all. */
	public String getRowFilter() {
		return rowFilter;
	}

	/**
	 * These getters read TargetSettings on each call, so database and collection name the MongoDB
	 * side, not the SQL catalog or schema.
	 */
	public UUID getTargetConnectionId() {
		return getTargetSettings().getConnectionId();
	}

	public String getDatabase() {
		return getTargetSettings().getDatabase();
	}

	public String getCollection() {
		return getTargetSettings().getCollection();
	}

	public WriteMode getWriteMode() {
		return getTargetSettings().getWriteMode();
	}
}
