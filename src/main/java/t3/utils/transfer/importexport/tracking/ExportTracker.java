package t3.utils.transfer.importexport.tracking;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Incremental-export state, kept in export-tracker.json of the data directory. During a run, record keeps the
 * highest value of the unit's incremental key written; commitRun (called when the unit's task is done) makes it
 * the unit's baseline, discardRun (called when the task fails) drops it. The next run exports only documents
 * whose key is greater than the baseline.
 */
public final class ExportTracker {
	private static ExportTracker instance;
	private final Path file;
	private final Document baselines;
	private final Map<UUID, Document> pending = new ConcurrentHashMap<>();

	private ExportTracker(Path file) {
		this.file = file;
		Document d = new Document();
		try {
			if (Files.exists(file)) d = Document.parse(Files.readString(file));
		} catch (IOException | RuntimeException e) {
			Logger.warn(e, "Cannot read {}", file);
		}
		baselines = d;
	}

	public static synchronized ExportTracker instance() {
		if (instance == null) instance = new ExportTracker(AppPaths.getDataDir().resolve("export-tracker.json"));
		return instance;
	}

	/** The key and value of the last successful run ({key: value}), or null. */
	public synchronized Document getBaseline(UUID unitId) {
		return baselines.get(unitId.toString(), Document.class);
	}

	public void record(UUID unitId, String key, t3.utils.document.Document doc) {
		Object v = doc.get(key);
		pending.merge(unitId, new Document(key, v), (old, now) -> compare(now.get(key), old.get(key)) > 0 ? now : old);
	}

	/** Commits the highest value of this run as the baseline. */
	public synchronized void commitRun(UUID unitId) {
		Document top = pending.remove(unitId);
		if (top == null) return;
		baselines.put(unitId.toString(), top);
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, baselines.toJson(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			Logger.error(e, "Cannot save {}", file);
		}
	}

	/** Discards the values of a failed run. */
	public void discardRun(UUID unitId) {
		pending.remove(unitId);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
		return b == null ? 1 : String.valueOf(a).compareTo(String.valueOf(b));
	}
}
