/*
 * Starts imports, exports and collection copies as progress tasks and runs the work on shared
 * thread pools. importJob and exportJob register the job id with RunningJobs and build a root task
 * whose handlers unregister it. They then dispatch by unit type to per-format methods, which
 * authenticate connections, open Mongo sessions and build child tasks. Document transfers become
 * DocumentJobs whose callbacks are wrapped to report to a TaskHandle and ResultSink, and
 * submitTask ties each pool future to its handle through TaskWatcher and TaskTracker. BSON imports
 * run restore commands grouped under database and collection tasks, and copies onto the same
 * collection go through a temporary collection in two passes.
 */
package t3.utils.importexport;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.Features;
import t3.common.NameResolver;
import t3.dataman.gui.CopyOptions;
import t3.dataman.gui.MainWindow;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskedDocumentCallback;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.mongotools.MongoRestoreTool;
import t3.mongotools.RestoreCommand;
import t3.sqlnosql.SqlNames;
import t3.sqlnosql.model.SqlConnection;
import t3.sqlnosql.model.SqlSource;
import t3.utils.ErrorUtils;
import t3.utils.LicenseFeature;
import t3.utils.LicenseManager;
import t3.utils.Pluralizer;
import t3.utils.TaskMap;
import t3.utils.WorkerThread;
import t3.utils.analytics.ShareAnalytics;
import t3.utils.concurrent.TaskWatcher;
import t3.utils.concurrent.ThreadPools;
import t3.utils.connman.ActiveConnection;
import t3.utils.connman.ConnectionRegistry;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.connman.SqlConnectionManager;
import t3.utils.connman.session.MongoSession;
import t3.utils.connman.session.MongoSessionFactory;
import t3.utils.docsview.DocsTask;
import t3.utils.docsview.ResultSink;
import t3.utils.docsview.TaskGroup;
import t3.utils.docsview.TaskHandle;
import t3.utils.docsview.TaskTracker;
import t3.utils.document.Document;
import t3.utils.export.DocumentSource;
import t3.utils.export.ExportContext;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportJob;
import t3.utils.export.FileSource;
import t3.utils.export.ImportJob;
import t3.utils.export.TargetMode;
import t3.utils.export.WriteMode;
import t3.utils.export.exportunits.BsonExportUnit;
import t3.utils.export.exportunits.CollectionExportUnit;
import t3.utils.export.exportunits.CsvExportUnit;
import t3.utils.export.exportunits.ExportUnit;
import t3.utils.export.exportunits.FileExportUnit;
import t3.utils.export.formatoptions.FormatOption;
import t3.utils.export.importunits.BsonImportUnit;
import t3.utils.export.importunits.CollectionImportUnit;
import t3.utils.export.importunits.CollectionRef;
import t3.utils.export.importunits.CsvImportUnit;
import t3.utils.export.importunits.ImportUnit;
import t3.utils.export.importunits.JsonImportUnit;
import t3.utils.export.importunits.SqlImportUnit;
import t3.utils.export.paths.PathSource;
import t3.utils.export.sources.SqlConnectionSource;
import t3.utils.query.targets.CollectionTarget;
import t3.utils.tasks.ProgressMode;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskRunner;
import t3.utils.tools.MongoRestoreSupplier;
import t3.utils.transfer.importexport.jobs.DocumentCallback;
import t3.utils.transfer.importexport.jobs.DocumentJob;
import t3.utils.transfer.importexport.jobs.DocumentJobFactory;
import t3.utils.transfer.importexport.jobs.ResultJob;
import t3.utils.transfer.importexport.sources.CollectionDocumentSource;
import t3.utils.transfer.importexport.sources.DocumentSourceInfo;
import t3.utils.transfer.importexport.sources.FileDocumentSource;
import t3.utils.transfer.importexport.sources.SqlDocumentSource;
import t3.utils.transfer.importexport.tracking.ExportTracker;
import t3.utils.transfer.importexport.writers.CallbackWriter;
import t3.utils.transfer.importexport.writers.DocumentWriter;
import t3.utils.transfer.importexport.writers.TargetWriter;

/**
 * <p>This service is responsible for import/export of collections.</p>
 */
public class ImportExportService {
	/**
	 * Builds every progress task in this class except the SQL import's own task, which uses the
	 * current main window's runner.
	 */
	private final TaskRunner taskRunner;
	/**
	 * Resolves stored Mongo connections by UUID for import targets, collection sources and
	 * SQL-connection export sources; the export path treats a null result as a deleted connection.
	 */
	private final ConnectionRegistry connections;
	/**
	 * Raw supplier; each use casts its result to an SWT Shell, as the parent for authentication
	 * prompts or for the already-running report.
	 */
	private final Supplier shellSupplier;
	
	public ImportExportService(TaskRunner taskRunner, ConnectionRegistry connections, Supplier shellSupplier) {
		this.taskRunner = taskRunner;
		this.connections = connections;
		this.shellSupplier = shellSupplier;
	}
	
	/**
	 * Registers the job id, builds the root import task, and hands the job to the one format
	 * method chosen by its first unit. The caller's done runs only after the id has been freed.
	 */
	public void importJob(ImportJob job, ExecutionContext context, Runnable done, boolean showAlreadyRunningDialog) {
		// false when a job with this id is already running
		boolean registered = RunningJobs.instance().register(job.getId());
		// If registration fails and no dialog is requested, the clash is reported against the
		// shell and nothing else is built.
		if (!showAlreadyRunningDialog && !registered) {
			RunningJobs.instance().reportAlreadyRunning("Import", "This import is already running.", shellSupplier);
			return;
		}
		// The root task's progress is its count of finished children, and its description carries
		// the number of units. A cancellation leaves the id registered, because onError skips
		// JobCancelledException.
		ProgressTask progressTask = taskRunner
				.newTask()
				.named(String.format("Import - %s", NameResolver.instance().resolveName(job.getId())))
				.onDone(msg -> {
					RunningJobs.instance().unregister(job.getId());
					return null;
				})
				.onError(e -> {
					if (!(e instanceof JobCancelledException)) {
						RunningJobs.instance().unregister(job.getId());
					}
				})
				.progressMode(ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.description(
					"Importing " + job.getUnits().size() + Pluralizer.pluralize(" unit", job.getUnits().size())
				)
				.build();
		
		// With the dialog flag set, the clash is shown through the task just built, which is why
		// this check comes after the build.
		if (showAlreadyRunningDialog && !registered) {
				RunningJobs.instance().notifyAlreadyRunning("import", "This import is already running.", progressTask);
				return;
			}
		// get(0) assumes a non-empty job.
		ImportUnit firstUnit = job.getUnits().get(0);
		// Each format method receives this wrapper, so when the format's own task ends, the id is
		// unregistered before the caller's done runs.
		final Runnable doneWrapper = () -> {
			RunningJobs.instance().unregister(job.getId());
			done.run();
		};
		// the type of the first unit decides the import format
		if (firstUnit instanceof BsonImportUnit) {
			importFromBson(job, doneWrapper, context, progressTask,showAlreadyRunningDialog);
		}
		else if (firstUnit instanceof JsonImportUnit) {
			importFromJson(job, doneWrapper, context, progressTask, showAlreadyRunningDialog);
		}
		else if (firstUnit instanceof CollectionImportUnit) {
			importFromCollection(job, doneWrapper, context, progressTask, showAlreadyRunningDialog);
		}
		else if (firstUnit instanceof CsvImportUnit) {
			importFromCsv(job, doneWrapper, context, progressTask,showAlreadyRunningDialog);
		}
		else if (firstUnit instanceof SqlImportUnit) {
			importFromSql(job, doneWrapper, context, progressTask,showAlreadyRunningDialog);
		}
	}
	
	/**
	 * Registers the export id, builds the root task, checks the licence for incremental units,
	 * then starts each unit that is not skipped. BSON units go through a dump; every other unit
	 * goes through document jobs on a worker thread.
	 */
	public void exportJob(final ExportJob job, ExecutionContext context, boolean showAlreadyRunningDialog) {
		// false when a job with this id is already running
		boolean registered = RunningJobs.instance().register(job.getId());
		if (!showAlreadyRunningDialog && !registered) {
			RunningJobs.instance().reportAlreadyRunning("export", "This export is already running.", shellSupplier);
			return;
		}
		ProgressTask task = taskRunner
				.newTask()
				.named(String.format("Export - %s", NameResolver.instance().resolveName(job.getId())))
				.onDone(msg -> {
					RunningJobs.instance().unregister(job.getId());
					return null;
				})
				.onError(e -> {
					// No format path frees the id of a cancelled export, so a cancellation frees it here too.
					RunningJobs.instance().unregister(job.getId());
				})
				.progressMode(ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.description(
					"Exporting " + job.getUnits().size() + Pluralizer.pluralize(" unit", job.getUnits().size())
				)
				.build();
			if (showAlreadyRunningDialog && !registered) {
				RunningJobs.instance().notifyAlreadyRunning("export", "This export is already running.", task);
				return;
			}
		
		// Skipped units count in this scan, because isSkipped is checked only in the loop further
		// down. The scan stops at the first incremental unit.
		boolean hasIncremental = false;
		for (ExportUnit u : job.getUnits()) {
			if (u.isIncremental()) {
				hasIncremental = true;
				break;
			}
		}
		// Without the PYLO feature the whole export is refused before any unit starts, and the
		// reason is shown on the root task.
		if(hasIncremental && !LicenseManager.hasFeature(LicenseFeature.PYLO)) {
				task.fail("Incremental execution", new Throwable("One or more units in this export have incremental execution enabled " +
						"which is only available in Studio 3T Ultimate. If you wish to use this feature, " +
						"please upgrade to a Studio 3T Ultimate license."));
			return;
		}
		
		// Holds one session per SQL connection id, shared by every unit of this job, so units on
		// the same connection reuse one session. It is filled from worker threads inside a
		// synchronized block.
		Map<UUID,MongoSession> sessionCache = new HashMap();
		
		List executedExports = new ArrayList<>();
		// Units are started in list order. A later unit can start before an earlier one finishes,
		// because non-BSON units run on their own worker threads.
		for (final ExportUnit u : job.getUnits()) {
			if(u.isSkipped()) {
				continue;
			}
			if (u instanceof BsonExportUnit) {
				exportBsonUnit(task, (BsonExportUnit) u, context, showAlreadyRunningDialog);
			} else {
				exportUnitWithImporterExporter(job, task, u, sessionCache, context, showAlreadyRunningDialog);
			}
			// The export type is recorded once the unit has been started, not when it finishes.
			// For non-BSON units the worker may still be running at this point.
			executedExports.add(u.getExportType());
		}
		ShareAnalytics.INSTANCE.logExecutedExport(job, executedExports);
	}
	
	/**
	 * Builds a child of the root task titled "source -> mode" and runs the dump made from the tool
	 * and output settings. Errors thrown while creating or running the dump, and any the run
	 * passes to recordFailure, are logged and shown as a failure of this child.
	 */
	private void exportBsonUnit(ProgressTask parent, BsonExportUnit u, ExecutionContext context, boolean interactive) {
		final ProgressTask task = taskRunner
				.newTask()
				.childOf(parent)
				.named(u.getSource().getTitle().append(" -> ").append(StringUtils.capitalize(u.getMode().userFriendlyString)))
				.progressMode(ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.description("Exporting from 1 source")
				.build();
		
		Consumer<Exception> recordFailure = f -> {
			Logger.warn(f);
			reportFailure(task, f.getMessage(), f);
		};
		
		try {
			u.createDump(context.getToolSettings(), context.getOutputSettings())
					.run(this, context.getConnectionSettings(), taskRunner, task, recordFailure, interactive);
		} catch (Exception e) {
			recordFailure.accept(e);
		}
	}
	
	/**
	 * Exports a non-BSON unit on a separate worker thread, one child task per source.
	 */
	private void exportUnitWithImporterExporter(
			final ExportJob job,
			ProgressTask task,
			ExportUnit u,
			Map<UUID,MongoSession> sessionCache,
			ExecutionContext context,
			boolean interactive) {
		
		// Captured for the tracker callbacks: the unit's incremental run is committed when the
		// per-unit task succeeds and discarded when it errors.
		final UUID id = u.getId();
		
		// The per-unit parent task. The per-source children created on the worker report into it,
		// and its progress counts how many of them have finished.
		final ProgressTask parent = taskRunner
			.newTask()
				.childOf(task)
				.named(u.getSource().getTitle())
				.progressMode(ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
				.description("Preparing export...")
				.onDone(done -> {
					ExportTracker.instance().commitRun(id);
					return null;
				})
				.onError(err -> {
					ExportTracker.instance().discardRun(id);
				})
				.build();
		
		// The shell is fetched before the worker starts, so the supplier is called on the calling
		// thread rather than on the worker.
		Shell shell = (Shell) shellSupplier.get();
		
		new WorkerThread(() -> {
			// Collects one PendingExport per resolved source. If resolution throws, the list keeps
			// whatever was added before the exception, which can be nothing.
			List<PendingExport> pending = new ArrayList<>();
			Exception exception = null;
			try {
				MongoSession session = null;
				// Only SQL-connection sources need a Mongo session here. For every other source
				// session stays null.
				if (u.getSource() instanceof SqlConnectionSource) {
					UUID connectionId = ((SqlConnectionSource)u.getSource()).getConnectionId();
					MongoConnection stored = connections.findById(connectionId);
					// A connection deleted since the job was saved fails the unit here, before any
					// authentication prompt.
					if (stored == null) throw new Exception("connection no longer exists");
					final MongoConnection authenticated = MongoConnectionManager.instance().authenticate(stored, shell, interactive);
					if (authenticated == null)
						throw new Exception("Authentication failed");
					
					// Units of one job each start their own worker thread that reads and writes the
					// session cache, hence one look-up or create at a time.
					synchronized (sessionCache) {
						if (sessionCache.containsKey(connectionId)) {
							session = sessionCache.get(connectionId);
						}
						else {
							session = MongoSessionFactory.create(authenticated, context.getConnectionSettings());
							sessionCache.put(connectionId, session);
						}
					}
				}
				// session is still null for sources that are not SQL connections, and
				// resolveSources receives that null.
				pending.addAll(resolvePendingExports(job.getContext(), u, session, context));
			} catch (Exception e) {
				Logger.warn(e);
				exception = e;
			}
			
			// The error is reported, but the code below still runs with the list as it stands.
			if (exception != null) {
				reportFailure(parent, exception.getMessage(), exception);
			}
			
			// An empty list, for example after a thrown exception or when no source resolved,
			// fails the parent. The status line and the loop below still run, with zero sources.
			if (pending.size() == 0) {
				parent.fail("Export Operation Failed", new Throwable("Export has failed because source doesn't exist."));
			}
			
			parent.setStatus("Exporting from " + Pluralizer.countOf(pending.size(), "source"));
			
			// Each pending export gets its own child task, named "display string -> type". Where
			// the export writes to a file, that path is set as the task's output.
			for (PendingExport e : pending) {
				DocumentSourceInfo info = e.getInfo();
				final ProgressTask sourceTask = taskRunner
					.newTask()
						.childOf(parent)
						.named(info.getDisplayString() + " -> " + e.getType())
						.progressMode(ProgressMode.ADD_PROGRESS_AT_END, ProgressMode.SHOW_PROGRESS_PERCENTAGE_ONLY)
						.description("Exporting documents")
						.showInDialog(true)
						.build();
				
				if (e.hasOutput()) {
					sourceTask.setOutput(e.getOutput());
				}
				// startExportJob wraps the writer's callback, submits the job to the import pool
				// and attaches its handle to sourceTask.
				startExportJob(new DocumentJob(info, e.getWriter()), sourceTask);
			}
		}, "ImportExportService::exportWithImporterExporter").start();
	}

	/**
	 * Imports one SQL table into a Mongo collection. Only the first unit of the job is read.
	 * Licence checks run first, then the target is authenticated and a masked writer is built.
	 */
	public void importFromSql(
			final ImportJob job,
			final Runnable done,
			ExecutionContext context,
			ProgressTask progressTask,
			boolean interactive) {
		
		final SqlImportUnit unit = (SqlImportUnit)job.getUnits().get(0);
		// The SQL connection is looked up by id from the unit; its database type decides which
		// licence feature is required.
		final SqlConnection connection = SqlConnectionManager.instance().getConnection(unit.getSqlConnectionId());
		// A missing license logs, fails the job and runs done (which frees the job id).
		if (connection.getDatabaseType().isOracle() && ! LicenseManager.hasFeature(LicenseFeature.ORACLE_DB)) {
			Logger.error("Import from Oracle Database is not available with the current license");
			refuseSql(progressTask, done);
			return;
		}
		if (connection.getDatabaseType().isSybase() && ! LicenseManager.hasFeature(LicenseFeature.SYBASE_DB)) {
			Logger.error("Import from Sybase Database is not available with the current license");
			refuseSql(progressTask, done);
			return;
		}
		if (connection.getDatabaseType().isDB2() && ! LicenseManager.hasFeature(LicenseFeature.DB2)) {
			Logger.error("Import from IBM DB2 Database is not available with the current license");
			refuseSql(progressTask, done);
			return;
		}
		
		final SqlSource src = new SqlSource(connection);
		
		UUID targetConnId = unit.getTargetConnectionId();
		MongoConnection targetConn = connections.findById(targetConnId);
		// authenticate can return null, for example when authentication fails. The title then
		// shows "n/a", and the null check below fails the task.
		final MongoConnection targetConnection = MongoConnectionManager.instance().authenticate(targetConn, (Shell)shellSupplier.get(), interactive);
		
		MainWindow mainWindow = MainWindow.getCurrent();
		// The message is ignored. Both success and error only run done, which frees the job id.
		Function<String, Void> doneWrapper = msg -> {
			done.run();
			return null;
		};
		Consumer<Throwable> error = err -> {
			doneWrapper.apply(ErrorUtils.describe("", err));
		};
		// The task runner comes from the current main window, not from the taskRunner field, so a
		// main window must exist when this runs.
		TaskRunner tr = mainWindow.getTaskRunner();
		
		String taskTitle = String.format(
				"Import from SQL: %s.%s from %s (%s) → %s.%s@%s",
						SqlNames.qualifiedName(unit.getCatalog(), unit.getSchema()),
						unit.getTable(),
						connection.getServer().getDisplayAddress(),
						connection.getName(),
						unit.getDatabase(),
						unit.getCollection(),
						(targetConnection == null ? "n/a" : targetConnection.getServerDescription())
						);
		// The task is built before the null check so that an authentication failure appears under
		// the root task.
		ProgressTask task = tr.newTask().childOf(progressTask).onDone(doneWrapper).onError(error).named(taskTitle)
				.progressMode(ProgressMode.ADD_PROGRESS_AT_END).description("Importing documents").showInDialog(true).build();
		
		
		// error.accept runs done at once, and reportFailure then marks the task failed on a pool
		// thread.
		if (targetConnection == null) {
			Exception err = new Exception("Authentication failed");
			error.accept(err);
			Logger.warn(err);
			reportFailure(task, err.getMessage(), err);
			return;
		}
		// A new session is created for this import. Nothing in this class closes or caches it.
		MongoSession target = MongoSessionFactory.create(targetConnection, context.getConnectionSettings());
		MaskingSettings maskSettings = unit.getTargetSettings().getMaskingConfig().getSettings();
		TargetWriter writer = new TargetWriter(target, unit.getDatabase(), unit.getCollection(), unit.getWriteMode());
		
		// rules stays empty and keepAlive stays false unless masking is available and settings are
		// present; keepAlive needs at least one rule.
		List rules = new ArrayList<>();
		boolean keepAlive = false;
		if (Features.isDataMaskingAvailable() && maskSettings != null) {
			rules = maskSettings.getRules();
			keepAlive = maskSettings.getRuleCount() > 0;
		}

		// Rows are capped at maskingDocumentLimit only when rules are present and masking is
		// limited. Otherwise -1 is passed as the limit.
		SqlDocumentSource source = new SqlDocumentSource(src, unit.getCatalog(), unit.getSchema(), unit.getTable(), unit.getColumnSelection(), unit.getRowFilter(), (keepAlive && Features.isMaskingLimited()) ? 
				Features.maskingDocumentLimit : -1);
		// The writer is wrapped in the masking callback. startImport then sets the job's progress
		// callback and submits the job.
		startImport(new DocumentJob(source, MaskedDocumentCallback.create(writer, rules, null)
				.configure().build()), task);
	}

	/** A SQL import the licence does not allow: the job fails and ends, so its id is freed. */
	private static void refuseSql(ProgressTask task, Runnable done) {
		task.fail("Not available with the current license", new IllegalStateException("Import from this SQL database is not available with the current license"));
		done.run();
	}

	/**
	 * Imports one CSV source into a Mongo collection. It follows the same steps as the SQL import,
	 * with the target, write mode and masking taken from the first unit's target settings.
	 */
	public void importFromCsv(
			final ImportJob job,
			final Runnable done,
			ExecutionContext context,
			final ProgressTask progressTask,
			boolean interactive) {
		
		final CsvImportUnit unit = (CsvImportUnit)job.getUnits().get(0);
		final DocumentSource src = unit.getSource();
		
		UUID targetConnId = unit.getTargetSettings().getConnectionId();
		MongoConnection targetConn = connections.findById(targetConnId);
		final MongoConnection targetConnection = MongoConnectionManager.instance().authenticate(targetConn, (Shell)shellSupplier.get(), interactive);

		String coll = unit.getTargetSettings().getCollection();
		String db = unit.getTargetSettings().getDatabase();
		WriteMode mode = unit.getTargetSettings().getWriteMode();
		MaskingSettings maskSettings = unit.getTargetSettings().getMaskingConfig().getSettings();
		
		Function<String, Void> doneWrapper = msg -> {
			done.run();
			return null;
		};
		Consumer<Throwable> error = err -> {
			doneWrapper.apply(ErrorUtils.describe("", err));
		};
		
		// The title reads the source's toString, then "→ db.coll@server", with "n/a" for the
		// server when authentication returned null.
		String taskTitle = "Import from CSV:" + src + " → " + db + "." + coll + "@"
				+ (targetConnection == null ? "n/a" : targetConnection.getServerDescription());
		
		// Success and error both run done. The progress modes add progress when the task ends and
		// show only a percentage.
		ProgressTask task = taskRunner.newTask()
				.childOf(progressTask)
				.onDone(doneWrapper)
				.onError(error)
				.named(taskTitle)
				.progressMode(ProgressMode.ADD_PROGRESS_AT_END, ProgressMode.SHOW_PROGRESS_PERCENTAGE_ONLY)
				.description("Importing documents")
				.showInDialog(true)
				.build();
		if (targetConnection == null) {
			Exception err =
					new Exception("Authentication failed");
			error.accept(err);
			Logger.warn(err);
			reportFailure(task, err.getMessage(), err);
			return;
		}
			
		// Opened only after authentication succeeded; a null target returned above.
		MongoSession target = MongoSessionFactory.create(targetConnection, context.getConnectionSettings());
		TargetWriter writer = new TargetWriter(target, db, coll, mode);

		List rules = new ArrayList<>();
		boolean keepAlive = false;
		if (Features.isDataMaskingAvailable() && maskSettings != null) {
			rules = maskSettings.getRules();
			keepAlive = maskSettings.getRuleCount() > 0;
		}
		
		// Building the FileDocumentSource can throw IOException. It is logged and shown on the
		// task as "File not found", and no job is submitted.
		try {
			DocumentJob job1 = new DocumentJob(
					new FileDocumentSource(src, unit.getCsvOptions(), (keepAlive && Features.isMaskingLimited()) ? 
							Features.maskingDocumentLimit : -1), MaskedDocumentCallback.create(writer, rules, null)
							.configure().build()
					);
			startImport(job1, task);
		} catch (final IOException f) {
			Logger.warn(f);
			reportFailure(task, "File not found", f);
		}
	}
	
	/**
	 * Imports every JSON unit of the job into the target connection named by the first unit, all
	 * through one shared session under a single "Import JSON" task.
	 */
	public void importFromJson(
			final ImportJob job,
			final Runnable done,
			ExecutionContext context,
			ProgressTask progressTask,
			boolean interactive) {
		List<ImportUnit> units = job.getUnits();
		// An empty job returns before any task is built, so done is not run here.
		if (units.isEmpty()) return;
		
		// The first unit's target connection serves every unit; the database and collection still
		// come from each unit.
		UUID targetId = units.get(0).getTargetSettings().getConnectionId();
		MongoConnection targetConn = connections.findById(targetId);
		MongoConnection targetConnection = MongoConnectionManager.instance().authenticate(targetConn, (Shell)shellSupplier.get(), interactive);
		
		Function<String, Void> doneWrapper = msg -> {
			done.run();
			return null;
		};
		Consumer<Throwable> error = err -> {
			doneWrapper.apply(ErrorUtils.describe("", err));
		};
		
		String taskTitle = "Import JSON";
		
		// The description names the target connection, or "n/a" when authentication returned null.
		String[] description = new String[] {String.format("Target: %s", targetConnection == null ? "n/a" : targetConnection.getName())};
		
		// Progress is the number of finished children, one per unit or per validate-and-import
		// group, shown in the title.
		ProgressTask task = taskRunner.newTask()
				.childOf(progressTask)
				.onDone(doneWrapper)
				.onError(error)
				.named(taskTitle)
				.progressMode(
					ProgressMode.PROGRESS_IN_TITLE, 
					ProgressMode.NO_DONE_MESSAGE_IN_DESCRIPTION, 
					ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN
				)
				.description(description)
				.showInDialog(true)
				.build();
		if (targetConnection == null) {
			Exception err =
					new Exception("Authentication failed");
			error.accept(err);
			Logger.warn(err);
			reportFailure(task, err.getMessage(), err);
			return;
		}

		// One session is shared by every unit's job.
		MongoSession dst = MongoSessionFactory.create(targetConnection, context.getConnectionSettings());
		
		// An analytics failure is logged at debug level only, so it never stops the import.
		try {
			ShareAnalytics.INSTANCE.logExecutedImport(ExportFormat.JSON_MONGO_SHELL.toString(), false);
		} catch (Exception e) {
			Logger.debug(e, "Error attempting to log executed import.");
		}

		// Units that are not JSON are skipped. The handle list returned by buildJsonImportTasks is
		// not used here.
		for (ImportUnit unit : units) {
			if (unit instanceof JsonImportUnit) {
				JsonImportUnit jsonUnit = (JsonImportUnit) unit;
				buildJsonImportTasks(dst, task, jsonUnit);
			}
		}
	}
	
	/**
	 * Builds the progress tasks for one JSON unit and starts its work. The handles are returned in
	 * a list; in the validation case the import handle is added to that list later, when
	 * validation starts.
	 */
	private List buildJsonImportTasks(MongoSession dst, ProgressTask parent, JsonImportUnit jsonUnit) {
		List taskHandles = new ArrayList();
		final DocumentSource src = jsonUnit.getSource();
		final String coll = jsonUnit.getTargetSettings().getCollection();
		final String db = jsonUnit.getTargetSettings().getDatabase();
		final WriteMode mode = jsonUnit.getTargetSettings().getWriteMode();
		final MaskingSettings maskingSettings = jsonUnit.getTargetSettings().getMaskingConfig().getSettings();

		// A file with multiple queries is validated first; the import starts when validation starts
		boolean containsMultipleQueries = (src instanceof FileSource && jsonUnit.hasMultipleQueries());
		if (containsMultipleQueries) {
			// The path string names the group task and is passed to importFile for validation.
			String path = ((FileSource) src).getPath().toString();
			
			// Group task with two children, validation and import. Its progress counts how many of
			// the two have finished.
			final ProgressTask validateImportTask = taskRunner.newTask()
					.childOf(parent)
					.named(path + " → " + db + "." + coll)
					.progressMode(
						ProgressMode.ADD_PROGRESS_AT_END, 
						ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
					.showInDialog(true)
					.build();

			final ProgressTask validationTask = taskRunner.newTask()
					.childOf(validateImportTask)
					.named("Validating JSON file -")
					.progressMode(ProgressMode.PROGRESS_IN_TITLE, ProgressMode.SHOW_PROGRESS_PERCENTAGE_ONLY)
					.showInDialog(true)
					.build();
			
			final ProgressTask importTask = taskRunner.newTask()
				.childOf(validateImportTask)
				.named("Importing documents -")
				.progressMode(ProgressMode.PROGRESS_IN_TITLE, ProgressMode.SHOW_PROGRESS_PERCENTAGE_ONLY)
				.showInDialog(true)
				.build();
			
			// When validation starts, the import job is started into importTask. Its handle is
			// attached to both importTask and the group, so the group tracks both pieces of work.
			validationTask.onStart(__ -> {
				TaskHandle handle = startImport(UnitFactory.createJob(src, dst, db, coll, mode, maskingSettings), 
						importTask);
					
				importTask.attach(handle);
				validateImportTask.attach(handle);
				
				// This add happens inside the callback, possibly after the method has returned the
				// list.
				taskHandles.add(handle);
				return null;
			});
			
			// When either child task fails or is cancelled, the shared parent is cancelled.
			validationTask.onFinish(err -> {
				if (err != null) taskRunner.cancel(validateImportTask);
			});
			
			importTask.onFinish(err -> {
				if (err != null) taskRunner.cancel(validateImportTask);
			});
			
			// Validation reads the file through importFile, and its handle is attached to both the
			// validation task and the group.
			TaskHandle handle = importFile(path, validationTask);
			validationTask.attach(handle);
			validateImportTask.attach(handle);
			taskHandles.add(handle);
		}
		
		else {
			// Without multiple queries, or when the source is not a file, one task and one import
			// job cover the unit.
			final ProgressTask task = taskRunner.newTask()
					.childOf(parent)
					.named(src + " → " + db + "." + coll)
					.progressMode(ProgressMode.ADD_PROGRESS_AT_END, ProgressMode.SHOW_PROGRESS_PERCENTAGE_ONLY)
					.description("Importing documents")
					.showInDialog(true)
					.build();
			TaskHandle handle = startImport(UnitFactory.createJob(src, dst, db, coll, mode, maskingSettings), task);
			task.attach(handle);
			taskHandles.add(handle);
		}
		return taskHandles;
	}
	
	/**
	 * Restores BSON dumps or archives into the target named by the first unit, using a restore
	 * tool supplier made from the tool settings.
	 */
	public void importFromBson(
			final ImportJob job,
			final Runnable done, 
			ExecutionContext context,
			ProgressTask progressTask,
			boolean interactive) {
		// Only the first unit's target connection is used; importBsonCollections restores every
		// BSON unit against it.
		UUID targetId = job.getUnits().get(0).getTargetSettings().getConnectionId();
		
		Function<String, Void> doneWrapper = msg -> {
			done.run();
			return null;
		};
		
		Consumer<Throwable> error = err -> {
			doneWrapper.apply(ErrorUtils.describe("", err));
		};
		
		MongoConnection targetConn = connections.findById(targetId);
		MongoConnection targetConnection = MongoConnectionManager.instance().authenticate(targetConn, (Shell)shellSupplier.get(), interactive);
		
		String taskTitle = "BSON Import";

		// The description shows the target connection's name, or "n/a" when authentication
		// returned null.
		String[] desc = new String[] {String.format("Target: %s", targetConnection == null ? "n/a" : targetConnection.getName())};
		
		ProgressTask task = taskRunner.newTask()
				.childOf(progressTask)
				.onDone(doneWrapper)
				.onError(error)
				.named(taskTitle)
				.progressMode(
					ProgressMode.PROGRESS_IN_TITLE, 
					ProgressMode.NO_DONE_MESSAGE_IN_DESCRIPTION, 
					ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN
				)
				.description(desc)
				.showInDialog(true)
				.build();
		
		if (targetConnection == null) {
			Exception err = new Exception("Authentication failed");
			error.accept(err);
			Logger.warn(err);
			reportFailure(task, err.getMessage(), err);
			return;
		}
		
		// The supplier is built here, but the tool is fetched inside importBsonCollections, where
		// a null tool fails the root task.
		Supplier mongoRestoreSupplier = new MongoRestoreSupplier(context.getToolSettings()).createSupplier((Shell)shellSupplier.get(), targetConnection);
		try {
			ShareAnalytics.INSTANCE.logExecutedImport(ExportFormat.BSON_ARCHIVE.toString(), false);
		} catch (Exception e) {
			Logger.debug(e, "Error attempting to log executed import.");
		}
		importBsonCollections(targetConnection, mongoRestoreSupplier, task, job);
	}
	
	/**
	 * Copies one source collection into a target collection through a masked writer. Both
	 * connections are authenticated before the task is built, so an interactive run may prompt
	 * twice.
	 */
	public void importFromCollection(
			final ImportJob job,
			final Runnable done, 
			ExecutionContext context,
			ProgressTask progressTask,
			boolean interactive) {
		final CollectionImportUnit unit = (CollectionImportUnit)job.getUnits().get(0);
		final CollectionRef ref = unit.getSourceCollection();
		final String coll = unit.getTargetSettings().getCollection();
		final String db = unit.getTargetSettings().getDatabase();
		final WriteMode mode = unit.getTargetSettings().getWriteMode();
		MongoConnection src = MongoConnectionManager.instance().authenticate(
				connections.findById(unit.getSourceCollection().getConnectionId()), (Shell)shellSupplier.get(), interactive);
		MongoConnection dst = MongoConnectionManager.instance().authenticate(
				connections.findById(unit.getTargetSettings().getConnectionId()), (Shell)shellSupplier.get(), interactive);
		
		Function<String, Void> doneWrapper = msg -> {
			done.run();
			return null;
		};
		Consumer<Throwable> error = err -> {
			doneWrapper.apply(ErrorUtils.describe("", err));
		};
		
		String taskTitle = "Import collection: " + ref.getDatabase() + "." + ref.getCollection() + "@"
				+ (src == null ? "n/a" : src.getServerDescription()) + " → " + db + "." + coll + "@"
				+ (dst == null ? "n/a" : dst.getServerDescription());
		
		ProgressTask task = taskRunner.newTask()
				.childOf(progressTask)
				.onDone(doneWrapper)
				.onError(error)
				.named(taskTitle)
				.progressMode(ProgressMode.ADD_PROGRESS_AT_END, ProgressMode.SHOW_PROGRESS_PERCENTAGE_ONLY)
				.description("Importing documents")
				.showInDialog(true)
				.build();
		// Either connection failing authentication fails the task and runs done once.
		if(src == null || dst == null) {
			Exception err = new Exception("Authentication failed");
			error.accept(err);
			Logger.warn(err);
			reportFailure(task, err.getMessage(), err);
			return;
		}
		// Two new sessions are created for this copy, one for the source and one for the target.
		MongoSession srcm = MongoSessionFactory.create(src, context.getConnectionSettings());
		MongoSession dstm = MongoSessionFactory.create(dst, context.getConnectionSettings());

			
		TargetWriter writer = new TargetWriter(dstm, db, coll, mode);

		List rules = new ArrayList<>();
		boolean keepAlive = false;
		MaskingSettings maskSettings = unit.getTargetSettings().getMaskingConfig().getSettings();
		
		if (Features.isDataMaskingAvailable() && maskSettings != null) {
			rules = maskSettings.getRules();
			keepAlive = maskSettings.getRuleCount() > 0;
		}
		
		CollectionDocumentSource source = new CollectionDocumentSource(srcm, CollectionTarget.of(null, ref.getDatabase(), ref.getCollection()), true, true);
		// The masking document cap is applied to the source's query target rather than passed as a
		// constructor argument, as the SQL and CSV paths do.
		if (keepAlive && Features.isMaskingLimited()) {
			source.target.setLimit(Features.maskingDocumentLimit);
	    }
		
		DocumentJob job1 = new DocumentJob(
				source, MaskedDocumentCallback.create(writer, rules, null)
						.configure().build()
				);

		// startImport submits the job and returns its handle, which is attached to the task here.
		task.attach(startImport(job1, task));
	}
	
	/**
	 * Resets the task and then marks it failed, both inside a DocsTask run on the import pool. The
	 * failure is therefore applied from a pool thread, and only after the call returns.
	 */
	private void reportFailure(final ProgressTask task, final String message, final Throwable err) {
		submitTask(DocsTask.of(() -> {
			task.reset();
			task.fail(message, err);
		}), new TaskHandle(), task);
	}
	
	/**
	 * Wraps a writer so that each written record's value under the unit's incremental key is
	 * recorded in ExportTracker. Records without that key are not recorded. The recorded values
	 * are committed or discarded by the per-unit task's handlers.
	 */
	private CallbackWriter createWriter(final ExportUnit u, DocumentWriter w) {
		return new CallbackWriter(w, r -> {
			Document d = r.getDocument(u.getIncrementalKey());
			if (d != null) {
				ExportTracker.instance().record(u.getId(), u.getIncrementalKey(), d);
			}
		});
	}
	
	/**
	 * Turns an export unit into one PendingExport per resolved source, each holding the source
	 * info, a writer and, for file outputs, the destination path.
	 */
	private List resolvePendingExports(ExportContext exportContext, ExportUnit u, MongoSession src, ExecutionContext context) throws Exception {
		List pendingExports = new ArrayList<>();

		final MaskingSettings maskSettings = u.getMaskingConfig().getSettings();
		// Masking counts only when settings exist, at least one rule is set and the unit uses
		// masking; resolveSources receives this flag.
		boolean maskingActive = maskSettings != null && maskSettings.getRuleCount() != 0 && u.usesMasking();
		List<Pair<String, DocumentSourceInfo>> srcList = u.resolveSources(src, exportContext, maskingActive, true);
		
		// The unit is checked against the export types in this order, and only the first match is
		// used.
		if (u instanceof CollectionExportUnit) {
			for (Pair<String, DocumentSourceInfo> el : srcList) {
				DocumentSourceInfo info = el.getSecond();
				// Each source gets its own collection writer, built from the connection settings.
				DocumentWriter w = ((CollectionExportUnit)u).createWriter(context.getConnectionSettings());
				if (u.isIncremental()) {
					w = createWriter(u, w);
				}
				pendingExports.add(new PendingExport(u.getFormat().getDescriptionTitle(), info, w));
			}
		} else if (u instanceof FileExportUnit) {
			if (u.getOutput().getDestination() instanceof FileSource) {
				for (Pair<String, DocumentSourceInfo> el : srcList) {
					String outputName = el.getFirst();
					Path p = ((FileSource)u.getOutput().getDestination()).getPath();
					// An empty output name writes to p itself. Otherwise p is treated as a
					// directory: with p "/out", name "users" and extension ".json", the file is
					// "/out/users.json".
					Path dst = Strings.isNullOrEmpty(outputName) ? p : Paths.get(p.toString(), el.getFirst() + u.getFileExtension());
					dst = u.resolvePath(dst);
					// The directory is prepared only when a name was joined to p, since only then
					// is p a directory.
					if (! Strings.isNullOrEmpty(outputName)) {
						u.prepareDirectory(u.resolvePath(p));
					}
					DocumentWriter w = ((FileExportUnit)u).createWriter(
						new PathSource(FileSource.fromPath(dst)), context.getOutputSettings());
					if (u.isIncremental()) {
						w = createWriter(u, w);
					}
					
					pendingExports.add(new PendingExport(u.getFormat().getDescriptionTitle(), el.getSecond(), w, dst));
				}
			} else {
				// For destinations that are not files, every source gets a writer on the same
				// output.
				for (Pair<String, DocumentSourceInfo> el : srcList) {
					DocumentWriter w = ((FileExportUnit)u).createWriter(u.getOutput(), context.getOutputSettings());
					if (u.isIncremental()) {
						w = createWriter(u, w);
					}
					pendingExports.add(new PendingExport(u.getFormat().getDescriptionTitle(), el.getSecond(), w));
				}
			}
		}
		else if (u instanceof BsonExportUnit) {
			// BSON units go through exportBsonUnit, so reaching here adds nothing to the list.
			Logger.error("Shouldn't receive a BSONExportUnit at this point");
		}
		else if (u instanceof CsvExportUnit) {
			CsvExportUnit csv = (CsvExportUnit)u;
			DocumentSource destination = u.getOutput().getDestination();
			if (destination instanceof FileSource) {
				FileSource f = (FileSource)destination;
				for (Pair<String, DocumentSourceInfo> el : srcList) {
					String outputName = el.getFirst();
					DocumentSourceInfo info = el.getSecond();
					Path p = f.getPath();
					// The path rule matches the file case above: an empty name means p itself,
					// otherwise p joined with the name and the unit's extension.
					Path dst = Strings.isNullOrEmpty(outputName) ? p : Paths.get(p.toString(), outputName + u.getFileExtension());
					dst = u.resolvePath(dst);
					if (! Strings.isNullOrEmpty(outputName)) {
						u.prepareDirectory(u.resolvePath(p));
					}
					DocumentWriter w = csv.createWriter(dst);
					if (u.isIncremental()) {
						w = createWriter(u, w);
					}
					
					pendingExports.add(new PendingExport(u.getFormat().getDescriptionTitle(), info, w, dst));
				}
			} else {
				// A CSV export to a destination that is not a file is logged and adds nothing, so
				// the per-unit task later fails as having no source.
				Logger.error("Unsupported export unit: " + u);
			}
		}
		else {
			Logger.error("Unsupported export unit: " + u);
		}
		
		return pendingExports;
	}
	
	/**
	 * Runs one restore command per BSON unit, with progress grouped by database and then by
	 * collection. Returns an unmodifiable list of the handles, or an empty list when no restore
	 * tool is available.
	 */
	private List importBsonCollections(
			final MongoConnection dst,
			final Supplier mongoRestoreSupplier,
			final ProgressTask rootTask,
			final ImportJob job) {
		final List taskHandles = new ArrayList<>();
		final List<RestoreTask> restores = new ArrayList<>();
		boolean stopOnError = false;
		
		// The stop-on-error handling applies if any BSON unit requests it.
		for (final ImportUnit unit : job.getUnits()) {
			if (!(unit instanceof BsonImportUnit)) {
				continue;
			}
			BsonImportUnit bsonUnit = (BsonImportUnit) unit;
			if (bsonUnit.getOptions().isStopOnError()) {
				stopOnError = true;
			}
		}
		
		final boolean stop = stopOnError;
		// Shared failure handler for the root, database and collection tasks. Its message shows
		// whether stop-on-error was requested, it fails the root task, and it stops the restores
		// registered so far.
		Consumer<Throwable> fail = err -> {
			String msg;
			if (stop) {
				Logger.debug("--stopOnError: {0}", err);
				msg = "--stopOnError";
			}
			else {
				Logger.debug("Failed to operate bson import. Possibly due to unspoorted mongoRestore usage.");
				msg = "Failed to operate bson import";
			}
			rootTask.fail(msg, err);
			// Stops every restore added to restores so far. Restores started later are not
			// stopped by this call.
			restores.forEach(RestoreOperation::stop);
		};
		
		
 
		// The supplier returns null when no restore tool can be used. In that case the root task
		// fails and nothing is submitted.
		MongoRestoreTool tool = (MongoRestoreTool)mongoRestoreSupplier.get();
		if (tool == null) {
			Logger.error("Cannot use mongoRestore for import from BSON. Aborting import operation.");
			IllegalStateException err = new IllegalStateException("Cannot use mongoRestore for import from BSON. Aborting import operation.");
			fail.accept(err);
			return Collections.emptyList();
		}
		// Maps a target database name to a child of rootTask built by this lambda; the task shows
		// its progress in its title.
		Map dbTasks = new TaskMap(
			db -> {
				return taskRunner
					.newTask()
					.childOf(rootTask)
					.onError(fail)
					.named(db)
					.progressMode(
						ProgressMode.PROGRESS_IN_TITLE, 
						ProgressMode.NO_DONE_MESSAGE_IN_DESCRIPTION,
						ProgressMode.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN
					)
					.showInDialog(true)
					.build();
			});
		
		for (ImportUnit _unit : job.getUnits()) {
			if (!(_unit instanceof BsonImportUnit)) continue;
			BsonImportUnit unit = (BsonImportUnit)_unit;
			
			// Each unit gets its own command against the target connection. For archives no input
			// path is set.
			RestoreCommand command = tool.newCommand(dst);
			command.setArguments(unit.getOptions().getRestoreArguments());
			if (!unit.getOptions().isArchive()) {
				command.setInputPath(unit.getSource().toString());
			}
			
			Map<String,ProgressTask> collTasks = new HashMap<>();
			// One collection task per mapping, keyed by the target namespace. A repeated key is
			// logged and skipped, so the first mapping with that key keeps the task.
			for (FormatOption f : unit.getCollectionMappings()) {
				String id = RestoreTask.namespaceKey(f.getDatabase(), f.getCollection());
				if (collTasks.containsKey(id)) {
					Logger.warn("Background operations map already contains key {0}", id);
					continue;
				}
				
				String db = f.getSourceDatabase();
				String coll = f.getSourceCollection();
				// Each collection task is placed under the task for its target database, not its
				// source database.
				ProgressTask task = (ProgressTask) dbTasks.get(f.getDatabase());
				task = taskRunner.newTask()
						.childOf(task)
						.onError(fail)
						.named(f.getCollection())
						.progressMode(
							ProgressMode.PROGRESS_IN_TITLE,
							ProgressMode.NO_DONE_MESSAGE_IN_DESCRIPTION
						)
						.description("Importing " + db + "." + coll + "  as  " + f.getDatabase() + "." + f.getCollection())
						.showInDialog(true)
						.build();
				collTasks.put(id, task);
			}
			
			// Whole dumps and archives report to the root task, otherwise to the database or collection task
			final ProgressTask targetTask;
			// Example: a database-only unit for "shop" reports to the "shop" database task, while
			// a unit for "shop.orders" reports to the collection task keyed by
			// namespaceKey("shop", "orders"). If that key was never mapped, it falls back to
			// rootTask.
			if (!unit.getOptions().isWholeDump() && !unit.getOptions().isArchive()) {
				if (unit.getOptions().isDatabaseOnly()) {
					targetTask = (ProgressTask) dbTasks.get(unit.getOptions().getDatabase());
				} else {
					String key = RestoreTask.namespaceKey(unit.getOptions().getDatabase(), unit.getOptions().getCollection());
					if (collTasks.containsKey(key)) {
						targetTask = collTasks.get(key);
					} else {
						Logger.warn("Unexpected: database.collection not found in backgroundOperationsMap. Compensating");
						targetTask = rootTask;
					}
				}
			} else {
				targetTask = rootTask;
			}
			
			// The namespace map starts from the collection tasks and creates missing tasks under
			// targetTask on demand.
			TaskMap namespaceTasks = new TaskMap(collTasks,
				id -> {
					return taskRunner
						.newTask()
						.childOf(targetTask)
						.onError(fail)
						.named(RestoreTask.taskName(id))
						.progressMode(ProgressMode.INDETERMINATE_PROGRESS, ProgressMode.NO_DONE_MESSAGE_IN_DESCRIPTION)
						.description("")
						.build();
				});
		
			// The restore receives the command, its reporting task and the namespace map that
			// creates per-namespace tasks as needed.
			RestoreTask restore = new RestoreTask(command, targetTask, namespaceTasks);
			// Registered before submission, so a later failure from any unit stops this restore as
			// well.
			restores.add(restore);
			
			// The handle is attached to the unit's reporting task and tracked with rootTask as the
			// sink.
			TaskHandle handle = new TaskHandle();
			targetTask.attach(handle);
			taskHandles.add(handle);
			submitTask(restore, handle, rootTask);
		}

		return Collections.unmodifiableList(taskHandles);
	}
	
	/**
	 * Submits the unit to the import pool with a new handle, then attaches the handle to the
	 * group. The handle is returned so callers can track it.
	 */
	public TaskHandle startUnit(UnitRunnable unit, ProgressTask group) {
		TaskHandle handle = new TaskHandle();
		submitTask(unit, handle, group);
		group.attach(handle);
		return handle;
	}
	
	/**
	 * Wraps a sink callback that updates counts and has no extra info text.
	 */
	private DocumentCallback wrapDocumentCallback(
			final ResultSink sink, 
			final TaskHandle handle, 
			final TransferType type) {
		return createCallbackWrapper(sink, handle, true, type, "");
	}
	
	/**
	 * Same wrapper with a prefix for progress text, for example "Pass 1/2 (source → temp): " in
	 * the two-pass copies.
	 */
	private DocumentCallback wrapDocumentCallbackWithInfo(
			final ResultSink sink, 
			final TaskHandle handle, 
			final TransferType type, 
			final String extraInfo) {
		return createCallbackWrapper(sink, handle, true, type, extraInfo);
	}
	
	/**
	 * Every document callback in this class is built here, so CallbackWrapper receives this
	 * service, the sink, the handle, the transfer type, the count flag and the prefix.
	 */
	private DocumentCallback createCallbackWrapper(
			final ResultSink sink, 
			final TaskHandle handle, 
			final boolean updatesCount, 
			final TransferType type, 
			final String extraInfo) {
		return new CallbackWrapper(this, sink, handle, type, updatesCount, extraInfo);
	}
	
	/**
	 * Uses US grouping whatever the default locale, so 1234567 becomes "1,234,567".
	 */
	final String formatLong(long x) {
		return NumberFormat.getNumberInstance(Locale.US).format(x);
	}
	
	/**
	 * Builds a single copy job from the options, wraps it in a ResultJob that shares its handle,
	 * and submits that ResultJob rather than the bare job. The ResultJob is returned.
	 */
	public ResultJob copyDirectly(ResultSink sink, CopyOptions copyOptions) {
		DocumentJob job = DocumentJobFactory.create(
				copyOptions.getSourceConnection(),
				copyOptions.getSourceDatabase().getName(),
				copyOptions.getSourceCollection().getName(),
				copyOptions.getTargetConnection(), 
				copyOptions.getTargetDatabase().getName(),
				copyOptions.getTargetCollectionName(),
				copyOptions.getTargetMode() == TargetMode.REPLACE_TARGET,
				copyOptions.getWriteMode(),
				copyOptions.isAddOutputField(),
				copyOptions.isAddIndexedField()
			);
		
		TaskHandle handle = new TaskHandle();
		DocumentCallback callback = wrapDocumentCallback(sink, handle, TransferType.COPY);
		job.setCallback(callback);
		ResultJob unit = new ResultJob(job, handle);
		submitTask(unit, handle, sink);
		return unit;
	}
	
	/**
	 * Same single-pass copy as copyDirectly, but it submits the DocumentJob itself and returns
	 * only its handle.
	 */
	public TaskHandle copyTo(ResultSink sink, CopyOptions copyOptions) {
		TaskHandle handle = new TaskHandle();
		DocumentCallback callback = wrapDocumentCallback(sink, handle, TransferType.COPY);
		DocumentJob job = DocumentJobFactory.create(
				copyOptions.getSourceConnection(),
				copyOptions.getSourceDatabase().getName(),
				copyOptions.getSourceCollection().getName(),
				copyOptions.getTargetConnection(), 
				copyOptions.getTargetDatabase().getName(),
				copyOptions.getTargetCollectionName(),
				copyOptions.getTargetMode() == TargetMode.REPLACE_TARGET,
				copyOptions.getWriteMode(),
				copyOptions.isAddOutputField(),
				copyOptions.isAddIndexedField()
			);
		job.setCallback(callback);
		submitTask(job, handle, sink);
		return handle;
	}

	/**
	 * Two-pass copy through a temporary collection on the target, with masking rules applied in
	 * both passes. The first pass drops any existing temporary collection and the second writes
	 * with the caller's write mode.
	 */
	public TaskHandle copyWithTemp(ResultSink sink, CopyOptions copyOptions, List rules) {
		String temp = tempCollectionName(copyOptions.getTargetCollectionName());
		
		TaskHandle handle1 = new TaskHandle();
		DocumentCallback wrapped1 = wrapDocumentCallbackWithInfo(sink, handle1, TransferType.COPY, "Pass 1/2 (source → temp): ");
		// The temporary callback keeps old data in pass 1 and not in pass 2. TempCopyCallback sits
		// between it and the sink wrapper.
		DocumentCallback callback1 = createTempCallback(copyOptions.getTargetConnection(), copyOptions.getTargetDatabase().getName(), temp, true, new TempCopyCallback(this, wrapped1));
		DocumentJob job1 = DocumentJobFactory.create(
				copyOptions.getSourceConnection(),
				copyOptions.getSourceDatabase().getName(),
				copyOptions.getSourceCollection().getName(),
				copyOptions.getTargetConnection(), 
				copyOptions.getTargetDatabase().getName(),
				temp,
				copyOptions.getTargetMode() == TargetMode.REPLACE_TARGET,
				WriteMode.DROP_EXISTING_COLLECTION,
				copyOptions.isAddOutputField(),
				copyOptions.isAddIndexedField()
			);

		// Pass 1's masking callback is given the two error policies; pass 2's below is given none.
		job1.setCallback(new MaskingCallback(callback1, rules, ErrorPolicy.ON_ABORTED, ErrorPolicy.ON_FAILED));
		
		TaskHandle handle2 = new TaskHandle();
		DocumentCallback wrapped2 = wrapDocumentCallbackWithInfo(sink, handle2, TransferType.COPY, "Pass 2/2 (temp → target): ");
		DocumentCallback callback2 = createTempCallback(copyOptions.getTargetConnection(), copyOptions.getTargetDatabase().getName(), temp, false, wrapped2);
		// Pass 2 reads the temporary collection on the target connection and writes to the
		// requested target collection.
		DocumentJob job2 = DocumentJobFactory.create(
				copyOptions.getTargetConnection(), 
				copyOptions.getTargetDatabase().getName(),
				temp,
				copyOptions.getTargetConnection(), 
				copyOptions.getTargetDatabase().getName(),
				copyOptions.getTargetCollectionName(),
				copyOptions.getTargetMode() == TargetMode.REPLACE_TARGET,
				copyOptions.getWriteMode(),
				copyOptions.isAddOutputField(),
				copyOptions.isAddIndexedField()
			);

		
		job2.setCallback(new MaskingCallback(callback2, rules));
		
		// Both jobs go into one TaskGroup, paired with their handles in pass order, and the group
		// is submitted once to the import pool.
		TaskGroup group = new TaskGroup(Lists.newArrayList(
			new Pair(handle1, job1),
			new Pair(handle2, job2)
		));
		
		Future<?> f = ThreadPools.importPool.submit(group);
		TaskWatcher.watch(Lists.newArrayList(handle1, handle2), f, group);
		group.bindTo(sink, f);
		// Only pass 1's handle is returned, although TaskWatcher watches both handles.
		return handle1;
	}
	
	/**
	 * Copies a collection. It takes the two-pass path through a temporary collection only when
	 * needsTempCollection holds and replace mode is off; otherwise it does one direct copy. The
	 * same handle is returned on both paths.
	 */
	public TaskHandle copyWithTempSafe(
			ActiveConnection src, String srcDb, String srcColl, ResultSink sink, 
			ActiveConnection dst, String dstDb, String dstColl, WriteMode mode,
			boolean replaceTarget, boolean addOutputField, boolean addIndexedField) {
		
		TaskHandle handle = new TaskHandle();
		
		// Copying a collection onto itself goes through a temporary collection in two passes
		if (needsTempCollection(src, srcDb, srcColl, dst, dstDb, dstColl, mode) && !replaceTarget) {
			// The temporary name is built from the target collection name, so it differs from the
			// collection being copied.
			String temp = tempCollectionName(dstColl);
			
			DocumentCallback wrapped1 = wrapDocumentCallbackWithInfo(sink, handle, TransferType.COPY, "Pass 1/2 (source → temp): ");
			// SafeTempCopyCallback sits between the pass 1 sink wrapper and the temporary
			// callback.
			DocumentCallback callback1 = createTempCallback(dst, dstDb, temp, true, new SafeTempCopyCallback(this, wrapped1));
			DocumentJob job1 = DocumentJobFactory.create(
					src, srcDb, srcColl, dst, dstDb, temp,
					replaceTarget, WriteMode.DROP_EXISTING_COLLECTION,
					addOutputField, addIndexedField
				);
			
			job1.setCallback(callback1);
			
			TaskHandle handle2 = new TaskHandle();
			
			DocumentCallback wrapped2 = wrapDocumentCallbackWithInfo(sink, handle2, TransferType.COPY, "Pass 2/2 (temp → target): ");
			DocumentCallback callback2 = createTempCallback(dst, dstDb, temp, false, wrapped2);
			DocumentJob job2 = DocumentJobFactory.create(
					dst, dstDb, temp,
					dst, dstDb, dstColl,
					replaceTarget, mode,
					addOutputField, addIndexedField
				);
			
			job2.setCallback(callback2);
			
			TaskGroup group = new TaskGroup(Lists.newArrayList(
				new Pair(handle, job1),
				new Pair(handle2, job2)
			));
			// The two passes are submitted together as one group on the import pool, and both
			// handles are watched against that single future.
			Future<?> f = ThreadPools.importPool.submit(group);
			TaskWatcher.watch(Lists.newArrayList(handle, handle2), f, group);
			group.bindTo(sink, f);
			
		}
		else {
			// Direct copy: one job, submitted through submitTask.
			DocumentCallback callback = wrapDocumentCallback(sink, handle, TransferType.COPY);
			DocumentJob job = DocumentJobFactory.create(
					src, srcDb, srcColl, dst, dstDb, dstColl,
					replaceTarget, mode,
					addOutputField, addIndexedField
				);
			
			job.setCallback(callback);
			submitTask(job, handle, sink);
		}
		return handle;
	}

    
    /**
     * Compares connection, then database, then collection, stopping at the first mismatch. srcDb
     * and srcColl must not be null, because equals is called on them.
     */
    private static boolean sameConnectionAndNames(ActiveConnection src, String srcDb, String srcColl, ActiveConnection dst, String dstDb, String dstColl) {
		boolean same = src.isSameConnection(dst);
		same = same && srcDb.equals(dstDb);
		same = same && srcColl.equals(dstColl);
		return same;
	}
	
	/**
	 * True only when source and target are the same collection and the mode keeps existing data.
	 * Copying db.a onto db.a in a mode other than DROP_EXISTING_COLLECTION gives true; with
	 * DROP_EXISTING_COLLECTION it gives false.
	 */
	public static boolean needsTempCollection(
			ActiveConnection src, String srcDb, String srcColl, ActiveConnection dst, String dstDb, String dstColl,
			WriteMode mode) {
		return sameConnectionAndNames(src, srcDb, srcColl, dst, dstDb, dstColl) && mode != WriteMode.DROP_EXISTING_COLLECTION;
	}
	
	/**
	 * Wraps cb in a callback bound to the temporary collection in dstDb on conn. keepOldData is
	 * passed through unchanged.
	 */
	private static DocumentCallback createTempCallback(
    		ActiveConnection conn, String dstDb, String temp, boolean keepOldData, DocumentCallback cb) 
	{
    	return new DatabaseCallback(keepOldData, cb, conn.getDatabase(dstDb), temp);
    }
	
	/**
	 * Appends ".temp" and a fixed label with the current local time in "yyyy-MM-dd HH:mm:ss" form
	 * and six random digits, so two copies started in the same second still get different names.
	 */
	private static String tempCollectionName(String coll) {
		DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
		LocalDateTime now = LocalDateTime.now();
		return String.format("%s.temp (Studio3T export @ %s.%s)", coll, dtf.format(now), RandomStringUtils.randomNumeric(6));
	}
	
	/**
	 * Reads a file on the import pool, reporting through a FileCallback to the sink, and registers
	 * the future with TaskWatcher and TaskTracker. The handle is returned but not attached to the
	 * sink.
	 */
	public TaskHandle importFile(String file, ResultSink sink) {
		TaskHandle handle = new TaskHandle();
		FileImportTask read = new FileImportTask(file);
		
		DocumentCallback callback = new FileCallback(this, sink, handle);
		read.setCallback(callback);
		Future<?> f = ThreadPools.importPool.submit(read);
		TaskWatcher.watch(handle, f, read);
		TaskTracker.track(sink, read, f, handle);
		return handle;
	}
	
	/**
	 * Attaches the handle to the sink before submitting, replaces the job's callback with an
	 * import wrapper, and runs the job on the import pool.
	 */
	public TaskHandle startImport(DocumentJob job, ResultSink sink) {
		TaskHandle handle = new TaskHandle();
		sink.attach(handle);
		DocumentCallback callback = wrapDocumentCallback(sink, handle, TransferType.IMPORT);
		job.setCallback(callback);
		submitTask(job, handle, sink);
		return handle;
	}
	
	/**
	 * Same as startImport but with the export transfer type, and the handle is attached to the
	 * sink after submission.
	 */
	public TaskHandle startExportJob(DocumentJob job, ResultSink sink) {
		TaskHandle handle = new TaskHandle();
		DocumentCallback callback = wrapDocumentCallback(sink, handle, TransferType.EXPORT);
		job.setCallback(callback);
		submitTask(job, handle, sink);
		sink.attach(handle);
		return handle;
	}
	
	/**
	 * Runs export using provided job in separate thread
	 */
	public TaskHandle exportDocuments(
			DocumentJob job, ResultSink sink, boolean updatesCount) {
		
		TaskHandle handle = new TaskHandle();
		DocumentCallback cb = createCallbackWrapper(sink, handle, updatesCount, TransferType.EXPORT, "");
		job.setCallback(cb);
		// Runs on the export pool, unlike every other job here, which goes through the import
		// pool. The watcher and tracker steps are inlined.
		Future<?> f = ThreadPools.exportPool.submit(job);
		TaskWatcher.watch(handle, f, job);
		TaskTracker.track(sink, job, f, handle);
		return handle;
	}
	
	/**
	 * Submits the task to the import pool, lets TaskWatcher link the handle to the returned
	 * future, and registers sink, task, future and handle with TaskTracker.
	 */
	private void submitTask(DocsTask task, TaskHandle handle, ResultSink sink) {
		Future<?> f = ThreadPools.importPool.submit(task);
		TaskWatcher.watch(handle, f, task);
		TaskTracker.track(sink, task, f, handle);
	}
}
