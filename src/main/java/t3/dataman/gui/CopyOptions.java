/*
 * Immutable record of the copy-collection dialog's choices: the source connection, database and
 * collection, the target connection, database and collection name, the target and write modes, and
 * two flags. The getters return the stored values as they are, except the database getters and
 * getSourceCollection, which build their result from the stored names.
 */
package t3.dataman.gui;

import com.mongodb.client.MongoDatabase;

import t3.utils.connman.ActiveConnection;
import t3.utils.export.TargetMode;
import t3.utils.export.WriteMode;
import t3.utils.export.importunits.CollectionRef;

/** What the copy-collection dialog collected: source and target and how the target is written. */
public class CopyOptions {
	private final ActiveConnection sourceConnection;
	private final String sourceDatabase;
	private final String sourceCollection;
	private final ActiveConnection targetConnection;
	private final String targetDatabase;
	/**
	 * The target collection is kept only as a name, while the source collection is handed out as a
	 * CollectionRef.
	 */
	private final String targetCollectionName;
	private final TargetMode targetMode;
	private final WriteMode writeMode;
	private final boolean addOutputField;
	private final boolean addIndexedField;

	public CopyOptions(ActiveConnection sourceConnection, String sourceDatabase, String sourceCollection,
			ActiveConnection targetConnection, String targetDatabase, String targetCollectionName, TargetMode targetMode,
			WriteMode writeMode, boolean addOutputField, boolean addIndexedField) {
		this.sourceConnection = sourceConnection;
		this.sourceDatabase = sourceDatabase;
		this.sourceCollection = sourceCollection;
		this.targetConnection = targetConnection;
		this.targetDatabase = targetDatabase;
		this.targetCollectionName = targetCollectionName;
		this.targetMode = targetMode;
		this.writeMode = writeMode;
		this.addOutputField = addOutputField;
		this.addIndexedField = addIndexedField;
	}

	public ActiveConnection getSourceConnection() {
		return sourceConnection;
	}

	public MongoDatabase getSourceDatabase() {
		// The database is looked up by name on the connection at each call and is not cached here.
		return sourceConnection.getDatabase(sourceDatabase);
	}

	public CollectionRef getSourceCollection() {
		// Each call builds a new CollectionRef from the source connection's id and the two stored
		// names.
		return new CollectionRef(sourceConnection.getConnection().getId(), sourceDatabase, sourceCollection);
	}

	public ActiveConnection getTargetConnection() {
		return targetConnection;
	}

	public MongoDatabase getTargetDatabase() {
		// As with the source, the database is resolved on the target connection at each call.
		return targetConnection.getDatabase(targetDatabase);
	}

	public String getTargetCollectionName() {
		return targetCollectionName;
	}

	public TargetMode getTargetMode() {
		return targetMode;
	}

	public WriteMode getWriteMode() {
		return writeMode;
	}

	public boolean isAddOutputField() {
		return addOutputField;
	}

	public boolean isAddIndexedField() {
		return addIndexedField;
	}
}
