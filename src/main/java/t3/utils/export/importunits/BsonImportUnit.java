package t3.utils.export.importunits;

import java.util.List;

import t3.utils.export.DocumentSource;
import t3.utils.export.formatoptions.FormatOption;
import t3.utils.export.formatoptions.RestoreOptions;

/** A BSON dump (folder, .bson file or archive) restored with its namespace mappings. */
public class BsonImportUnit extends ImportUnit {
	private final DocumentSource source;
	private final RestoreOptions options;
	private final List<FormatOption> collectionMappings;

	public BsonImportUnit(DocumentSource source, RestoreOptions options, List<FormatOption> collectionMappings, TargetSettings target) {
		super(target);
		this.source = source;
		this.options = options;
		this.collectionMappings = collectionMappings;
	}

	public DocumentSource getSource() {
		return source;
	}

	public RestoreOptions getOptions() {
		return options;
	}

	public List<FormatOption> getCollectionMappings() {
		return collectionMappings;
	}
}
