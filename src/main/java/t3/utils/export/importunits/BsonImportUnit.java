/*
 * Holds a BSON dump source together with its RestoreOptions and the shared target settings of
 * ImportUnit. The dump may be a folder, a .bson file or an archive, and the restore arguments are
 * built from those options.
 */
package t3.utils.export.importunits;

import java.util.List;

import t3.utils.export.DocumentSource;
import t3.utils.export.formatoptions.FormatOption;
import t3.utils.export.formatoptions.RestoreOptions;

/** A BSON dump (folder, .bson file or archive) restored with its namespace mappings. */
public class BsonImportUnit extends ImportUnit {
	private final DocumentSource source;
	private final RestoreOptions options;

	public BsonImportUnit(DocumentSource source, RestoreOptions options, TargetSettings target) {
		super(target);
		this.source = source;
		this.options = options;
	}

	public DocumentSource getSource() {
		return source;
	}

	public RestoreOptions getOptions() {
		return options;
	}

	/**
	 * Returns the same list RestoreOptions turns into --nsInclude, --nsFrom and --nsTo arguments,
	 * which it does only for archives and whole dumps.
	 */
	public List<FormatOption> getCollectionMappings() {
		return options.getMappings();
	}
}
