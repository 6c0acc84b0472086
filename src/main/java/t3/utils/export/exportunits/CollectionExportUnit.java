/*
 * Exports from a collection source into a named database and collection on a stored connection.
 * The target connection is looked up when a writer is made, and each writer gets its own session
 * opened with the given settings. The unit's write mode is passed to that writer.
 */
package t3.utils.export.exportunits;

import java.util.UUID;

import t3.utils.connman.MongoConnection;
import t3.utils.connman.MongoConnectionManager;
import t3.utils.connman.session.ConnectionSettings;
import t3.utils.connman.session.MongoSessionFactory;
import t3.utils.export.ExportFormat;
import t3.utils.export.WriteMode;
import t3.utils.export.sources.CollectionSource;
import t3.utils.transfer.importexport.writers.DocumentWriter;
import t3.utils.transfer.importexport.writers.TargetWriter;

/** Exports into a collection (any connection). */
public class CollectionExportUnit extends ExportUnit {
	private final UUID targetConnectionId;
	private final String targetDatabase;
	private final String targetCollection;
	private final WriteMode writeMode;

	public CollectionExportUnit(UUID id, CollectionSource source, UUID targetConnectionId, String targetDatabase,
			String targetCollection, WriteMode writeMode) {
		// A collection target has no file output, so none is passed.
		super(id, source, ExportFormat.COLLECTION, null);
		this.targetConnectionId = targetConnectionId;
		this.targetDatabase = targetDatabase;
		this.targetCollection = targetCollection;
		this.writeMode = writeMode;
	}

	/** A writer into the target collection, with its own session. */
	public DocumentWriter createWriter(ConnectionSettings settings) {
		MongoConnection c = MongoConnectionManager.instance().findById(targetConnectionId);
		// A connection deleted since the unit was made fails here, before any session is opened.
		if (c == null) throw new IllegalStateException("Target connection no longer exists");
		// A new session per call, so each writer owns its client.
		return new TargetWriter(MongoSessionFactory.create(c, settings), targetDatabase, targetCollection, writeMode);
	}
}
