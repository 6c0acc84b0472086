package t3.utils.connman;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.connman.session.ConnectionSettings;
import t3.utils.connman.session.MongoSession;
import t3.utils.connman.session.MongoSessionFactory;

/** The store of saved Mongo connections: {@code connections.json} in the settings data directory. */
public final class MongoConnectionManager {
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static MongoConnectionManager instance;
	private final Path file;
	private final Map<UUID, MongoConnection> connections = new LinkedHashMap<>();

	private MongoConnectionManager(Path file) {
		this.file = file;
		try {
			// A missing file means an empty store, not an error.
			if (Files.exists(file)) {
				// Each entry goes through the MongoConnection constructor. A malformed id or URI
				// stops the load, and entries read before it stay.
				for (Document d : Document.parse(Files.readString(file)).getList("connections", Document.class)) {
					MongoConnection c = new MongoConnection(UUID.fromString(d.getString("id")), d.getString("name"),
							d.getString("uri"), d.getString("user"));
					connections.put(c.getId(), c);
				}
			}
		} catch (IOException | RuntimeException e) {
			// Read errors are only logged, and whatever was loaded is kept.
			Logger.error(e, "Cannot read saved connections from {}", file);
		}
	}

	public static synchronized MongoConnectionManager getInstance() {
		if (instance == null) {
			instance = new MongoConnectionManager(AppPaths.getDataDir().resolve("connections.json"));
		}
		return instance;
	}

	public static MongoConnectionManager instance() {
		return getInstance();
	}

	public synchronized List<MongoConnection> getConnections() {
		return new ArrayList<>(connections.values());
	}

	public synchronized MongoConnection findById(UUID id) {
		return id == null ? null : connections.get(id);
	}

	/** Adds or updates a connection and saves the store; false when another connection has the name or saving fails. */
	public synchronized boolean saveConnection(MongoConnection connection) {
		// Names must be unique across ids, but an update may keep its own name.
		for (MongoConnection c : connections.values()) {
			if (!c.getId().equals(connection.getId()) && c.getName().equals(connection.getName())) {
				return false;
			}
		}
		// Put comes before persist, because persist writes the map's contents.
		MongoConnection old = connections.put(connection.getId(), connection);
		if (persist()) {
			return true;
		}
		// A failed save rolls the map back, so memory matches the file.
		if (old == null) connections.remove(connection.getId()); else connections.put(old.getId(), old);
		return false;
	}

	public synchronized boolean removeConnection(UUID id) {
		// False when the id is unknown or saving fails. In both cases the id is absent from memory
		// afterwards.
		return connections.remove(id) != null && persist();
	}

	private boolean persist() {
		List<Document> list = new ArrayList<>();
		for (MongoConnection c : connections.values()) {
			// getUser may come from the connection string, so the file then stores that user
			// explicitly.
			list.add(new Document("id", c.getId().toString()).append("name", c.getName()).append("uri", c.getUri())
					.append("user", c.getUser()));
		}
		try {
			// Creates the data directory on the first save.
			Files.createDirectories(file.getParent());
			// The entered password is not written; only id, name, uri and user are saved.
			Files.writeString(file, new Document("connections", list).toJson(), StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			Logger.error(e, "Cannot save connections to {}", file);
			return false;
		}
	}

	/**
	 * Returns the connection ready to open: asks for the password when a user is set and none is known (only when
	 * interactive), then checks the login with a ping. Null when the input is null, the user cancels, or the login fails.
	 * May be called from a worker thread: the prompt runs on the shell's display.
	 */
	public MongoConnection authenticate(MongoConnection connection, Shell shell, boolean interactive) {
		if (connection == null) {
			return null;
		}
		MongoConnection c = connection;
		if (c.needsPassword()) {
			if (!interactive || shell == null || shell.isDisposed()) {
				return null;
			}
			String[] entered = new String[1];
			String user = c.getUser();
			// syncExec blocks this thread until the dialog closes. The array carries the value out
			// of the lambda.
			shell.getDisplay().syncExec(() -> {
				InputDialog d = new InputDialog(shell, "Authentication", "Password for " + user + " on " + connection.getName(),
						"", null) {
					@Override
					protected int getInputTextStyle() {
						return SWT.SINGLE | SWT.BORDER | SWT.PASSWORD;
					}
				};
				if (d.open() == Window.OK) entered[0] = d.getValue();
			});
			// Null means the user cancelled.
			if (entered[0] == null) {
				return null;
			}
			c = c.withPassword(entered[0].toCharArray());
		}
		// A 5-second timeout and a single pooled connection are enough for one ping. The session
		// closes either way.
		try (MongoSession s = MongoSessionFactory.create(c, new ConnectionSettings(5_000, 1))) {
			s.getDatabase("admin").runCommand(new Document("ping", 1));
			return c;
		} catch (RuntimeException e) {
			// Any driver error, wrong password or unreachable server alike, is logged and gives
			// null.
			Logger.warn(e, "Authentication failed for {}", connection.getName());
			return null;
		}
	}
}
