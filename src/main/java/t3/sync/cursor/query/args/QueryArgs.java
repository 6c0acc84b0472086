/*
 * Holds the connection and database name for a CursorSource. CursorSource rejects the pair when
 * the connection is null or the name is blank.
 */
package t3.sync.cursor.query.args;

import t3.utils.connman.MongoConnection2;

/** The connection and database a CursorSource reads from. */
public final class QueryArgs {
    private final MongoConnection2 connection;
    private final String databaseName;

    public QueryArgs(MongoConnection2 connection, String databaseName) {
        this.connection = connection;
        this.databaseName = databaseName;
    }

    public MongoConnection2 getConnection() {
        return connection;
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
