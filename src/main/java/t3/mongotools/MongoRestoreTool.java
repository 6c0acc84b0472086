package t3.mongotools;

import t3.utils.connman.MongoConnection;

/** The mongorestore program found on this machine. */
public class MongoRestoreTool {
	private final String path;

	/**
	 * Each call gives a new command with no arguments, run against target.
	 */
	public MongoRestoreTool(String path) {
		this.path = path;
	}

	public RestoreCommand newCommand(MongoConnection target) {
		return new RestoreCommand(path, target);
	}
}
