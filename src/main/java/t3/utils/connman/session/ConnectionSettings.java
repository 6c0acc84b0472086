package t3.utils.connman.session;

/** Client options for opening a session: the connect and server-selection timeout and the pool size. */
public class ConnectionSettings {
	final int timeoutMs;
	final int maxPoolSize;

	public ConnectionSettings() {
		// Defaults to a 10-second timeout and at most 20 pooled connections.
		this(10_000, 20);
	}

	public ConnectionSettings(int timeoutMs, int maxPoolSize) {
		this.timeoutMs = timeoutMs;
		this.maxPoolSize = maxPoolSize;
	}
}
