package t3.utils.export.exportunits;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import t3.utils.export.ExportFormat;
import t3.utils.export.paths.ExportOutput;
import t3.utils.export.sources.CollectionSource;
import t3.utils.transfer.importexport.writers.CsvFileWriter;
import t3.utils.transfer.importexport.writers.DocumentWriter;

/** Exports to CSV with the chosen fields (all fields of the first document when none are chosen). */
public class CsvExportUnit extends ExportUnit {
	private final List<String> fields;
	private final char delimiter;

	public CsvExportUnit(UUID id, CollectionSource source, ExportOutput output, List<String> fields, char delimiter) {
		super(id, source, ExportFormat.CSV, output);
		// The field list is kept as given. The delimiter is one character, e.g. ',' or ';'.
		this.fields = fields;
		this.delimiter = delimiter;
	}

	public DocumentWriter createWriter(Path path) {
		// A new writer on each call, for the given path.
		return new CsvFileWriter(path, fields, delimiter);
	}
}
