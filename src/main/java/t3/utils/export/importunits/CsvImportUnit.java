/*
 * Pairs a CSV document source with the CsvOptions used to read it; a column with no type set in
 * those options reads as AUTO. The target comes from ImportUnit.
 */
package t3.utils.export.importunits;

import t3.utils.export.DocumentSource;
import t3.utils.export.formatoptions.CsvOptions;

/** A CSV file read with its options. */
public class CsvImportUnit extends ImportUnit {
	private final DocumentSource source;
	private final CsvOptions csvOptions;

	public CsvImportUnit(DocumentSource source, CsvOptions csvOptions, TargetSettings target) {
		super(target);
		this.source = source;
		this.csvOptions = csvOptions;
	}

	public DocumentSource getSource() {
		return source;
	}

	public CsvOptions getCsvOptions() {
		return csvOptions;
	}
}
