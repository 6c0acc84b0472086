package t3.utils.connman;

import com.mongodb.client.MongoDatabase;

/** An open connection to a MongoDB server; implemented by {@link MongoConnection2}. */
public interface ActiveConnection {
	MongoDatabase getDatabase(String name);

	MongoConnection getConnection();

	/** True when both use the same saved connection and user. */
	default boolean isSameConnection(ActiveConnection other) {
		// The same id with a different user counts as a different connection. Users are compared
		// null-safely.
		return other != null && getConnection().getId().equals(other.getConnection().getId())
				&& java.util.Objects.equals(getConnection().getUser(), other.getConnection().getUser());
	}
}
