package t3.utils.export.paths;

import t3.utils.export.DocumentSource;
import t3.utils.export.FileSource;

/** Output to a file, or for several sources to a folder with one file per source. */
public class PathSource implements ExportOutput {
	private final FileSource file;

	public PathSource(FileSource file) {
		this.file = file;
	}

	@Override
	public DocumentSource getDestination() {
		// Always the FileSource given at construction, typed as DocumentSource.
		return file;
	}
}
