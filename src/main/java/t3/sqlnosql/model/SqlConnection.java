package t3.sqlnosql.model;

import java.util.UUID;

/** A saved SQL connection: server, database, user; one class for the model and connection packages. */
public class SqlConnection {
	/** Database products; the format gives the JDBC URL from host, port and database. */
	public enum SqlDatabaseType {
		/**
		 * Every format takes host, port and database in that order, as getJdbcUrl passes them.
		 */
		POSTGRESQL("jdbc:postgresql://%s:%d/%s"), MYSQL("jdbc:mysql://%s:%d/%s"), ORACLE("jdbc:oracle:thin:@//%s:%d/%s"),
		SYBASE("jdbc:sybase:Tds:%s:%d/%s"), DB2("jdbc:db2://%s:%d/%s");

		private final String urlFormat;

		SqlDatabaseType(String urlFormat) {
			this.urlFormat = urlFormat;
		}

		public boolean isOracle() {
			return this == ORACLE;
		}

		public boolean isSybase() {
			return this == SYBASE;
		}

		public boolean isDB2() {
			return this == DB2;
		}
	}

	/** Host and port of the SQL server. */
	public static class SqlServer {
		private final String host;
		private final int port;

		public SqlServer(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public String getDisplayAddress() {
			return host + ":" + port;
		}
	}

	/**
	 * A new random id for every instance, even one built again from the same data.
	 */
	private final UUID id = UUID.randomUUID();
	private final String name;
	private final SqlDatabaseType databaseType;
	private final SqlServer server;
	private final String database;
	private final String user;
	private final String password;

	public SqlConnection(String name, SqlDatabaseType databaseType, SqlServer server) {
		this(name, databaseType, server, "", null, null);
	}

	public SqlConnection(String name, SqlDatabaseType databaseType, SqlServer server, String database, String user, String password) {
		this.name = name;
		this.databaseType = databaseType;
		this.server = server;
		this.database = database;
		this.user = user;
		this.password = password;
	}

	/** The key SqlConnectionManager stores it under. */
	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public SqlDatabaseType getDatabaseType() {
		return databaseType;
	}

	public SqlServer getServer() {
		return server;
	}

	public String getJdbcUrl() {
		return String.format(databaseType.urlFormat, server.host, server.port, database);
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
