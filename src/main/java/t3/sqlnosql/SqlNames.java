package t3.sqlnosql;

import java.util.stream.Collectors;
import java.util.stream.Stream;

/** SQL names. */
public final class SqlNames {
	private SqlNames() {
	}

	/** "catalog.schema", skipping null or empty parts. */
	public static String qualifiedName(String catalog, String schema) {
		// ("db", "sch") gives "db.sch", and (null, "sch") gives "sch"; with both missing the
		// result is empty.
		return Stream.of(catalog, schema).filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining("."));
	}
}
