package t3.mongotools;

import t3.utils.connman.MongoConnection;

/** The restore program (minimal form; the BSON import issue completes it). */
public class MongoRestoreTool {
	private final String path;

	public MongoRestoreTool(String path) {
		this.path = path;
	}

	public RestoreCommand newCommand(MongoConnection target) {
		return new RestoreCommand(path, target);
	}
}
