package t3.sqlnosql.model;

/** A saved SQL connection (minimal form; the SQL import issue completes it). */
public class SqlConnection {
	public enum SqlDatabaseType {
		POSTGRESQL, MYSQL, ORACLE, SYBASE, DB2;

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

	private final java.util.UUID id = java.util.UUID.randomUUID();
	private final String name;
	private final SqlDatabaseType databaseType;
	private final SqlServer server;

	public SqlConnection(String name, SqlDatabaseType databaseType, SqlServer server) {
		this.name = name;
		this.databaseType = databaseType;
		this.server = server;
	}

	/** The key SqlConnectionManager stores it under. */
	public java.util.UUID getId() {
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
}
