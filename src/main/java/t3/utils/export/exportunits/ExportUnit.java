package t3.utils.export.exportunits;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.bson.conversions.Bson;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.connman.session.ConnectionSettings;
import t3.utils.connman.session.MongoSession;
import t3.utils.connman.session.MongoSessionFactory;
import t3.utils.export.DocumentSource;
import t3.utils.export.ExportContext;
import t3.utils.export.ExportFormat;
import t3.utils.export.paths.ExportOutput;
import t3.utils.export.sources.CollectionSource;
import t3.utils.query.targets.CollectionTarget;
import t3.utils.transfer.importexport.sources.CollectionDocumentSource;
import t3.utils.transfer.importexport.sources.DocumentSourceInfo;
import t3.utils.transfer.importexport.tracking.ExportTracker;

/** One source of an export job (collections of a connection), its format and its output. */
public abstract class ExportUnit {
	private final UUID id;
	private final CollectionSource source;
	private final ExportFormat format;
	private final ExportOutput output;
	private String incrementalKey;
	private boolean skipped;
	/**
	 * Creation time until resolveSources replaces it with the context's run time, so a path
	 * resolved before that carries the creation time.
	 */
	private LocalDateTime runTime = LocalDateTime.now();

	protected ExportUnit(UUID id, CollectionSource source, ExportFormat format, ExportOutput output) {
		this.id = id;
		this.source = source;
		this.format = format;
		this.output = output;
	}

	/** Exports only documents whose key is above the last successful run's (a licensed feature). */
	public ExportUnit incremental(String key) {
		// A null key turns incremental export off again, since isIncremental only checks for a
		// non-null key.
		incrementalKey = key;
		return this;
	}

	public ExportUnit skipped(boolean skipped) {
		this.skipped = skipped;
		return this;
	}

	public UUID getId() {
		return id;
	}

	public DocumentSource getSource() {
		return source;
	}

	public ExportFormat getFormat() {
		return format;
	}

	/**
	 * Same value as getFormat.
	 */
	public ExportFormat getExportType() {
		return format;
	}

	public ExportOutput getOutput() {
		return output;
	}

	public boolean isIncremental() {
		return incrementalKey != null;
	}

	public String getIncrementalKey() {
		return incrementalKey;
	}

	public boolean isSkipped() {
		return skipped;
	}

	/** No caller sets masking on an export unit. */
	public MaskingConfig getMaskingConfig() {
		// Always NONE here, matching usesMasking, which always returns false.
		return MaskingConfig.NONE;
	}

	public boolean usesMasking() {
		return false;
	}

	public String getFileExtension() {
		return format.getExtension();
	}

	/** Fills ${date} and ${time} with the run time and makes the path absolute. */
	public Path resolvePath(Path path) {
		// ${date} becomes year-month-day; ${time} uses hyphens (e.g. 14-05-09) because Windows
		// file names can't hold colons. Every occurrence is replaced.
		String p = path.toString().replace("${date}", runTime.format(DateTimeFormatter.ISO_LOCAL_DATE))
				.replace("${time}", runTime.format(DateTimeFormatter.ofPattern("HH-mm-ss")));
		return Paths.get(p).toAbsolutePath().normalize();
	}

	/** Creates the folder; fails when it can't be written. */
	public void prepareDirectory(Path dir) throws IOException {
		// Does nothing for an existing folder, and throws if a non-folder file already sits at the
		// path.
		Files.createDirectories(dir);
		if (!Files.isWritable(dir)) throw new IOException("Folder is not writable: " + dir);
	}

	/**
	 * One reader per collection of the source, named by the collection when there are several (a file each) and ""
	 * for a single one. Without a session the unit opens its own. The incremental filter applies; maskingActive is
	 * never true, as no export unit masks.
	 */
	public List<Pair<String, DocumentSourceInfo>> resolveSources(MongoSession session, ExportContext context,
			boolean maskingActive, boolean countTotal) throws Exception {
		runTime = context.getRunTime();
		boolean ownSession = session == null;
		if (ownSession) {
			MongoConnection c = MongoConnectionManager.instance().findById(source.getConnectionId());
			if (c == null) throw new Exception("connection no longer exists");
			session = MongoSessionFactory.create(c, new ConnectionSettings());
		}
		// A null or blank query selects every document.
		Bson filter = source.getQuery() == null || source.getQuery().isBlank() ? new Document() : Document.parse(source.getQuery());
		Document baseline = isIncremental() ? ExportTracker.instance().getBaseline(id) : null;
		// With no stored baseline, or a baseline that lacks the key, the whole filtered collection
		// is exported. E.g. key "seq" with baseline {seq: 40} gives {$and: [query, {seq: {$gt:
		// 40}}]}.
		if (baseline != null && baseline.containsKey(incrementalKey)) {
			filter = new Document("$and", List.of(filter, new Document(incrementalKey, new Document("$gt", baseline.get(incrementalKey)))));
		}
		List<Pair<String, DocumentSourceInfo>> out = new ArrayList<>();
		List<String> colls = source.getCollections();
		// the sources run side by side: the own session closes with the last of them
		AtomicInteger open = new AtomicInteger(colls.size());
		MongoSession own = session;
		AutoCloseable release = () -> {
			if (open.decrementAndGet() == 0) own.close();
		};
		for (String coll : colls) {
			CollectionTarget t = CollectionTarget.of(filter, source.getDatabase(), coll);
			// Readers over a passed-in session get no release hook, so the caller keeps owning
			// that session.
			out.add(new Pair<>(colls.size() > 1 ? coll : "", new CollectionDocumentSource(session.getDatabase(source.getDatabase()), t,
					countTotal, ownSession ? release : null)));
		}
		return out;
	}
}
