package t3.sqlnosql.model;

/** JDBC access to a SQL server (minimal form; the SQL import issue completes it). */
public class SqlSource {
	private final SqlConnection connection;

	public SqlSource(SqlConnection connection) {
		this.connection = connection;
	}
}
