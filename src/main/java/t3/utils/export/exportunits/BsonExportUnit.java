package t3.utils.export.exportunits;

import java.util.UUID;
import java.util.function.Consumer;

import t3.utils.connman.session.ConnectionSettings;
import t3.utils.export.ExportFormat;
import t3.utils.export.OutputSettings;
import t3.utils.export.ToolSettings;
import t3.utils.export.paths.ExportOutput;
import t3.utils.export.sources.CollectionSource;
import t3.utils.importexport.ImportExportService;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskRunner;

/** Exports through the dump program (minimal form; the BSON export issue writes the dump). */
public class BsonExportUnit extends ExportUnit {
	public enum DumpMode {
		FOLDER("folder"), ARCHIVE("archive");

		public final String userFriendlyString;

		DumpMode(String s) {
			userFriendlyString = s;
		}
	}

	/** One dump run. */
	public interface DumpRun {
		void run(ImportExportService service, ConnectionSettings settings, TaskRunner runner, ProgressTask task,
				Consumer<Exception> onFailure, boolean interactive) throws Exception;
	}

	private final DumpMode mode;

	public BsonExportUnit(UUID id, CollectionSource source, DumpMode mode, ExportOutput output) {
		super(id, source, mode == DumpMode.ARCHIVE ? ExportFormat.BSON_ARCHIVE : ExportFormat.BSON_DUMP, output);
		this.mode = mode;
	}

	public DumpMode getMode() {
		return mode;
	}

	public DumpRun createDump(ToolSettings tools, OutputSettings output) {
		throw new UnsupportedOperationException("BSON dump is not available");
	}
}
