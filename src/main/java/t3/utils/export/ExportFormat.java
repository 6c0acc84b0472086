/*
 * Each format carries a display title, a JSON mode used only by the two JSON formats, and a file
 * extension.
 */
package t3.utils.export;

import org.bson.json.JsonMode;

/** Output formats of exports and imports. */
public enum ExportFormat {
	JSON_MONGO_SHELL("JSON", JsonMode.SHELL, ".json"),
	JSON_RELAXED("JSON", JsonMode.RELAXED, ".json"),
	CSV("CSV", null, ".csv"),
	/**
	 * A BSON dump writes a folder, so there is no extension; a COLLECTION goes to a collection,
	 * not a file.
	 */
	BSON_DUMP("BSON", null, ""),
	BSON_ARCHIVE("BSON", null, ".archive"),
	COLLECTION("Collection", null, "");

	private final String title;
	private final JsonMode jsonMode;
	private final String extension;

	ExportFormat(String title, JsonMode jsonMode, String extension) {
		this.title = title;
		this.jsonMode = jsonMode;
		this.extension = extension;
	}

	public String getDescriptionTitle() {
		return title;
	}

	public JsonMode getJsonMode() {
		return jsonMode;
	}

	/** File extension with the dot, "" for none. */
	public String getExtension() {
		return extension;
	}
}
