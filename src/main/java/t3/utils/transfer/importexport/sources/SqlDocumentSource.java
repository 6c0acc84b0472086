package t3.utils.transfer.importexport.sources;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.bson.Document;

import t3.sqlnosql.SqlNames;
import t3.sqlnosql.model.SqlSource;

/**
 * Rows of a SQL table as documents: the chosen columns (all when none) of catalog.schema.table (quoted identifiers),
 * rows kept by the row filter (a SQL condition), at most limit rows (-1 = all); column names become field names.
 */
public class SqlDocumentSource implements DocumentSourceInfo {
	private final SqlSource source;
	private final String catalog;
	private final String schema;
	private final String table;
	private final List<String> columns;
	private final String rowFilter;
	private final int limit;
	private Connection connection;
	private PreparedStatement statement;
	private ResultSet rows;

	public SqlDocumentSource(SqlSource source, String catalog, String schema, String table, List<String> columns,
			String rowFilter, int limit) {
		this.source = source;
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.columns = columns == null ? List.of() : columns;
		this.rowFilter = rowFilter;
		this.limit = limit;
	}

	@Override
	public String getDisplayString() {
		return SqlNames.qualifiedName(SqlNames.qualifiedName(catalog, schema), table);
	}

	@Override
	public void open() throws SQLException {
		connection = source.open();
		String q = connection.getMetaData().getIdentifierQuoteString().trim();
		String sql = "SELECT " + (columns.isEmpty() ? "*" : columns.stream().map(c -> quote(q, c)).collect(Collectors.joining(", ")))
				+ " FROM " + Stream.of(catalog, schema, table).filter(s -> s != null && !s.isEmpty()).map(s -> quote(q, s))
						.collect(Collectors.joining("."))
				+ (rowFilter == null || rowFilter.isBlank() ? "" : " WHERE " + rowFilter);
		statement = connection.prepareStatement(sql);
		if (limit > 0) statement.setMaxRows(limit);
		rows = statement.executeQuery();
	}

	static String quote(String q, String name) {
		return q + name.replace(q, q + q) + q;
	}

	@Override
	public List<Document> next(int max) throws SQLException {
		List<Document> out = new ArrayList<>();
		ResultSetMetaData meta = rows.getMetaData();
		while (out.size() < max && rows.next()) {
			Document d = new Document();
			for (int i = 1; i <= meta.getColumnCount(); i++) d.put(meta.getColumnLabel(i), value(rows.getObject(i)));
			out.add(d);
		}
		return out;
	}

	/** Values the BSON codecs take stay (BigDecimal becomes Decimal128 when it fits); dates become Dates, arrays lists. */
	private static Object value(Object v) throws SQLException {
		if (v instanceof Date) return new Date(((Date) v).getTime());
		if (v instanceof Array) {
			List<Object> list = new ArrayList<>();
			for (Object o : (Object[]) ((Array) v).getArray()) list.add(value(o));
			return list;
		}
		boolean keep = v instanceof BigDecimal ? ((BigDecimal) v).precision() <= 34 : v instanceof Number && !(v instanceof BigInteger);
		return v == null || keep || v instanceof String || v instanceof Boolean || v instanceof byte[] ? v : v.toString();
	}

	@Override
	public void close() throws SQLException {
		if (connection != null) connection.close();
	}
}
