/*
 * A path wrapped as a document source, named by its string form.
 */
package t3.utils.export;

import java.nio.file.Path;

/** A file (or, as an export destination, a folder). */
public class FileSource implements DocumentSource {
	private final Path path;

	public FileSource(Path path) {
		this.path = path;
	}

	public static FileSource fromPath(Path path) {
		return new FileSource(path);
	}

	public Path getPath() {
		return path;
	}

	@Override
	public StringBuilder getTitle() {
		// A new builder per call, so what one caller appends does not change another caller's
		// title.
		return new StringBuilder(path.toString());
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
