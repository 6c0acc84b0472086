package t3.sqlnosql.model;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** JDBC access to the server of a SQL connection. */
public class SqlSource {
	private final SqlConnection connection;

	public SqlSource(SqlConnection connection) {
		this.connection = connection;
	}

	public Connection open() throws SQLException {
		// Opens a new JDBC connection on each call, which the caller must close. User and password
		// are passed as they are, null included.
		return DriverManager.getConnection(connection.getJdbcUrl(), connection.getUser(), connection.getPassword());
	}
}
