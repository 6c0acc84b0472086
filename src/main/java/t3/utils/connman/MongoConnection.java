package t3.utils.connman;

import java.util.Objects;
import java.util.UUID;

import com.mongodb.ConnectionString;

/** A saved connection definition (id, name, connection string, user); it does not connect by itself. */
public class MongoConnection {
	private final UUID id;
	private final String name;
	private final String uri;
	private final String user;
	/** Entered at authentication, never saved. */
	private final char[] password;

	public MongoConnection(String name, String uri) {
		this(UUID.randomUUID(), name, uri, null, null);
	}

	public MongoConnection(UUID id, String name, String uri, String user) {
		this(id, name, uri, user, null);
	}

	private MongoConnection(UUID id, String name, String uri, String user, char[] password) {
		new ConnectionString(uri); // rejects a malformed connection string
		this.id = Objects.requireNonNull(id);
		this.name = name;
		this.uri = uri;
		// An empty user is stored as null, so getUser falls back to the connection string.
		this.user = user == null || user.isEmpty() ? null : user;
		this.password = password;
	}

	/** A copy of this definition carrying the password entered by the user. */
	public MongoConnection withPassword(char[] password) {
		// The copy keeps the same id, so it still matches the saved definition in the store.
		return new MongoConnection(id, name, uri, user, password);
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	/** The user name, from the definition or else from the connection string; null without authentication. */
	public String getUser() {
		return user != null ? user : new ConnectionString(uri).getUsername();
	}

	public char[] getPassword() {
		return password;
	}

	/** True when a user is set but no password is known yet. */
	public boolean needsPassword() {
		// A password in the connection string counts as known, so no prompt is needed.
		return getUser() != null && password == null && new ConnectionString(uri).getPassword() == null;
	}

	/** The host:port list, for titles. */
	public String getServerDescription() {
		// Hosts as written in the string, for example "a:27017,b:27017".
		return String.join(",", new ConnectionString(uri).getHosts());
	}

	@Override
	public String toString() {
		return name + " (" + getServerDescription() + ")";
	}
}
