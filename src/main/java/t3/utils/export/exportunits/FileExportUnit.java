/*
 * Creates the JSON file writer for an export unit; the collection readers come from the inherited
 * resolveSources, and each document they yield goes to the writer built here.
 */
package t3.utils.export.exportunits;

import java.util.UUID;

import t3.utils.export.ExportFormat;
import t3.utils.export.FileSource;
import t3.utils.export.OutputSettings;
import t3.utils.export.paths.ExportOutput;
import t3.utils.export.sources.CollectionSource;
import t3.utils.transfer.importexport.writers.DocumentWriter;
import t3.utils.transfer.importexport.writers.JsonFileWriter;

/** Exports to JSON files in the format's JSON mode. */
public class FileExportUnit extends ExportUnit {
	public FileExportUnit(UUID id, CollectionSource source, ExportFormat format, ExportOutput output) {
		super(id, source, format, output);
	}

	public DocumentWriter createWriter(ExportOutput output, OutputSettings settings) {
		// The output's destination must be a FileSource, or the cast throws ClassCastException;
		// the file is written in the JSON mode of the unit's export format.
		return new JsonFileWriter(((FileSource) output.getDestination()).getPath(), getFormat().getJsonMode());
	}
}
