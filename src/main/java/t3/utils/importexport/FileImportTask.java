package t3.utils.importexport;

import java.nio.file.Paths;

import t3.utils.transfer.importexport.jobs.DocumentJob;
import t3.utils.transfer.importexport.sources.JsonFileSource;

/** Reads and validates a JSON file: counts its documents and reports the first syntax error with its position. */
public class FileImportTask extends DocumentJob {
	public FileImportTask(String path) {
		// The batch consumer does nothing, so the file is only read and counted, never written.
		super(new JsonFileSource(Paths.get(path), -1), batch -> {
		});
	}
}
