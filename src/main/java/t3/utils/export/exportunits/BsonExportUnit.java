/*
 * Exports collections by running mongodump as child processes, each watched as its own child
 * progress task. createDump defers every lookup (program, connection, login, path) until the
 * returned run executes. Each process's output lines are matched for "done dumping" counts, which
 * are summed into the child's status. A non-zero exit fails the child with the last output line.
 */
package t3.utils.export.exportunits;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import t3.dataman.gui.MainWindow;
import t3.mongotools.ToolCommand;
import t3.utils.Pluralizer;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.connman.session.ConnectionSettings;
import t3.utils.export.ExportFormat;
import t3.utils.export.FileSource;
import t3.utils.export.OutputSettings;
import t3.utils.export.ToolSettings;
import t3.utils.export.paths.ExportOutput;
import t3.utils.export.sources.CollectionSource;
import t3.utils.importexport.ImportExportService;
import t3.utils.importexport.UnitRunnable;
import t3.utils.tasks.ProgressMode;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskRunner;
import t3.utils.tools.MongoRestoreSupplier;

/** Exports collections through mongodump: a dump folder (one .bson file per collection) or one archive file. */
public class BsonExportUnit extends ExportUnit {
	/**
	 * Group 1 is the document count, for example 12 in "done dumping db.c (12 documents)".
	 */
	private static final Pattern DONE = Pattern.compile("done dumping .+ \\((\\d+) documents?\\)");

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
		// ARCHIVE maps to BSON_ARCHIVE (".archive") and FOLDER to BSON_DUMP (no extension).
		super(id, source, mode == DumpMode.ARCHIVE ? ExportFormat.BSON_ARCHIVE : ExportFormat.BSON_DUMP, output);
		this.mode = mode;
	}

	public DumpMode getMode() {
		return mode;
	}

	/** Finds mongodump, authenticates the source, runs mongodump per collection (one for an archive) as child tasks. */
	public DumpRun createDump(ToolSettings tools, OutputSettings output) {
		CollectionSource src = (CollectionSource) getSource();
		return (service, settings, runner, task, onFailure, interactive) -> {
			// locate returns null when mongodump is not found at the configured path.
			String program = MongoRestoreSupplier.locate(tools.getMongodumpPath(), "mongodump");
			if (program == null) throw new IllegalStateException("Cannot find mongodump at " + tools.getMongodumpPath());
			MongoConnection stored = MongoConnectionManager.instance().findById(src.getConnectionId());
			if (stored == null) throw new IllegalStateException("connection no longer exists");
			MainWindow w = MainWindow.getCurrent();
			// The main window's shell, when there is one, parents any login prompt; when
			// interactive is false, the call is made without one.
			MongoConnection c = MongoConnectionManager.instance().authenticate(stored, w == null ? null : w.getShell(), interactive);
			if (c == null) throw new IllegalStateException("Authentication failed");
			Path out = resolvePath(((FileSource) getOutput().getDestination()).getPath());
			// An archive is a file, so its parent folder is prepared; a dump's output is the
			// folder itself.
			prepareDirectory(mode == DumpMode.ARCHIVE ? out.getParent() : out);
			// An archive runs once, with "" as a placeholder; a folder dump runs once per
			// collection.
			for (String coll : mode == DumpMode.ARCHIVE ? List.of("") : src.getCollections()) {
				ToolCommand cmd = new ToolCommand(program, c);
				List<String> a = cmd.getArguments();
				a.add("--db=" + src.getDatabase());
				// For example, collections a and b in db give --nsInclude=db.a and
				// --nsInclude=db.b in one archive run.
				if (mode == DumpMode.ARCHIVE) src.getCollections().forEach(n -> a.add("--nsInclude=" + src.getDatabase() + "." + n));
				else a.add("--collection=" + coll);
				// A blank query adds no --query option.
				if (src.getQuery() != null && !src.getQuery().isBlank()) a.add("--query=" + src.getQuery());
				a.add(mode == DumpMode.ARCHIVE ? "--archive=" + out : "--out=" + out);
				ProgressTask child = runner.newTask().childOf(task)
						.named(mode == DumpMode.ARCHIVE ? out.getFileName().toString() : src.getDatabase() + "." + coll)
						.progressMode(ProgressMode.ADD_PROGRESS_AT_END).description("Dumping documents").showInDialog(true).build();
				// Each child is started as its own unit, so each process reports and stops
				// separately.
				service.startUnit(dump(cmd, child), child);
			}
		};
	}

	private static UnitRunnable dump(ToolCommand cmd, ProgressTask child) {
		return new UnitRunnable() {
			@Override
			public void run() {
				// Single-element arrays let the line callback update the last line and the running
				// count.
				String[] last = {""};
				int[] count = {0};
				try {
					if (cmd.run(line -> {
						Matcher m = DONE.matcher(last[0] = line);
						// Counts are summed, so "done dumping" lines of 3 and 4 show a status
						// counting 7 documents.
						if (m.find()) child.setStatus(Pluralizer.countOf(count[0] += Integer.parseInt(m.group(1)), "document") + " exported");
					}) != 0) throw new IllegalStateException("mongodump failed: " + last[0]);
				} catch (IOException | InterruptedException e) {
					// run cannot throw checked exceptions, so I/O failures and interruption are
					// rethrown unchecked with the same message.
					throw new IllegalStateException(e.getMessage(), e);
				}
			}

			@Override
			public void stop() {
				// Stopping kills the mongodump process.
				cmd.kill();
			}
		};
	}
}
