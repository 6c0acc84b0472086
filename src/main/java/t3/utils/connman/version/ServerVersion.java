/*
 * An immutable major.minor.patch triple parsed from server version text and ordered field by
 * field, major first. equals and hashCode both follow that ordering.
 */
package t3.utils.connman.version;

/** A MongoDB server version (major.minor.patch), compared numerically; suffixes such as "-rc1" are ignored. */
public final class ServerVersion implements Comparable<ServerVersion> {
	private final int major, minor, patch;

	private ServerVersion(int major, int minor, int patch) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
	}

	public static ServerVersion of(int major, int minor) {
		return new ServerVersion(major, minor, 0);
	}

	public static ServerVersion of(int major, int minor, int patch) {
		return new ServerVersion(major, minor, patch);
	}

	/** Parses "7.0.5", "4.4.0-rc1" or "5.0"; missing parts are 0. */
	public static ServerVersion parse(String text) {
		// Only the text before the first '-', '+' or space counts, split on dots: "4.4.0-rc1"
		// gives ["4","4","0"], and "5.0" leaves patch at 0.
		String[] parts = text.trim().split("[-+ ]", 2)[0].split("\\.");
		int[] v = new int[3];
		for (int i = 0; i < Math.min(3, parts.length); i++) {
			// Everything from a part's first non-digit is dropped; a part with no leading digit
			// becomes "" and Integer.parseInt throws NumberFormatException.
			v[i] = Integer.parseInt(parts[i].replaceAll("\\D.*", ""));
		}
		return new ServerVersion(v[0], v[1], v[2]);
	}

	public boolean isAtLeast(ServerVersion other) {
		return compareTo(other) >= 0;
	}

	@Override
	public int compareTo(ServerVersion o) {
		int c = Integer.compare(major, o.major);
		if (c == 0) c = Integer.compare(minor, o.minor);
		return c != 0 ? c : Integer.compare(patch, o.patch);
	}

	@Override
	public boolean equals(Object o) {
		// Equality is compareTo equal to 0, so 7.0 and 7.0.0 are equal.
		return o instanceof ServerVersion && compareTo((ServerVersion) o) == 0;
	}

	@Override
	public int hashCode() {
		// For example 7.0.5 hashes to 7000005; equal versions always hash the same.
		return (major * 1000 + minor) * 1000 + patch;
	}

	@Override
	public String toString() {
		return major + "." + minor + "." + patch;
	}
}
