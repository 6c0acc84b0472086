package t3.utils.transfer.importexport.sources;

import java.util.List;

import org.bson.Document;

import t3.sqlnosql.model.SqlSource;

/** Rows of a SQL table as documents (minimal form; the SQL import issue completes it). */
public class SqlDocumentSource implements DocumentSourceInfo {
	private final String table;

	public SqlDocumentSource(SqlSource source, String catalog, String schema, String table, List<String> columns,
			String rowFilter, int limit) {
		this.table = table;
	}

	@Override
	public String getDisplayString() {
		return table;
	}

	@Override
	public List<Document> next(int max) {
		throw new UnsupportedOperationException("SQL import is not available");
	}
}
