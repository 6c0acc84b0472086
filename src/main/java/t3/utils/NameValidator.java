package t3.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.connman.MongoConnection2;

/** Checks collection names: the server's naming rules, then whether the name is already taken. */
public final class NameValidator {
	private NameValidator() {
	}

	/** The rule violations of a collection name; empty when valid. */
	public static List<String> validateCollectionName(String name) {
		List<String> errors = new ArrayList<>();
		// A null or empty name stops here with a single message.
		if (name == null || name.isEmpty()) {
			errors.add("Please enter a collection name.");
			return errors;
		}
		// The checks below are independent, so "system.a$" collects two messages.
		if (name.contains("$")) errors.add("A collection name must not contain '$'.");
		if (name.indexOf('\0') >= 0) errors.add("A collection name must not contain the null character.");
		if (name.startsWith("system.")) errors.add("A collection name must not start with 'system.'.");
		return errors;
	}

	/** A message when the namespace is too long or the collection already exists, or the server's error. */
	public static Optional<String> checkCollectionName(MongoConnection2 connection, String database, String name) {
		// This counts UTF-8 bytes, not characters. "db" plus "." plus a 253-byte name is 256 bytes
		// and fails.
		if ((database + "." + name).getBytes(StandardCharsets.UTF_8).length > 255) {
			return Optional.of("The full name '" + database + "." + name + "' must not be longer than 255 bytes.");
		}
		try {
			// The match is exact and case-sensitive.
			for (String existing : connection.getDatabase(database).listCollectionNames()) {
				if (existing.equals(name)) {
					return Optional.of("A collection named '" + name + "' already exists in database '" + database + "'.");
				}
			}
			return Optional.empty();
		} catch (RuntimeException e) {
			// Server errors come back as a message, not an exception. A null message becomes
			// "null".
			return Optional.of(String.valueOf(e.getMessage()));
		}
	}
}
