package t3.utils.mongo;

import java.util.Set;

/** Names of the server's own databases. */
public final class DatabaseNames {
	private static final Set<String> SYSTEM = Set.of("admin", "local", "config");

	private DatabaseNames() {
	}

	/** False exactly for admin, local and config. */
	public static boolean isUserDatabase(String name) {
		// Matching is case-sensitive, and a null name throws because Set.of sets reject null
		// look-ups.
		return !SYSTEM.contains(name);
	}
}
