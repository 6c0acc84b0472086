/*
 * Holds the mongodump and mongorestore paths; fromPreferences reads them from the preference
 * store.
 */
package t3.utils.export;

import t3.utils.prefs.Preferences;

/** Paths of the dump and restore programs, from the settings. */
public class ToolSettings {
	private final String mongodumpPath;
	private final String mongorestorePath;

	public ToolSettings(String mongodumpPath, String mongorestorePath) {
		this.mongodumpPath = mongodumpPath;
		this.mongorestorePath = mongorestorePath;
	}

	public static ToolSettings fromPreferences() {
		// The stub paths are used when the store has no value for a key.
		return new ToolSettings(Preferences.instance().store().get("tools.mongodump.path", "stubs/bin/mongodump"),
				Preferences.instance().store().get("tools.mongorestore.path", "stubs/bin/mongorestore"));
	}

	public String getMongodumpPath() {
		return mongodumpPath;
	}

	public String getMongorestorePath() {
		return mongorestorePath;
	}
}
