/*
 * Holds the destination of an import unit and the masking applied on the way in. SqlImportUnit
 * reads its target connection, database, collection and write mode from these getters.
 */
package t3.utils.export.importunits;

import java.util.UUID;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfig;
import t3.utils.export.WriteMode;

/** Where an import unit writes: connection, database, collection, write mode and masking. */
public class TargetSettings {
	private final UUID connectionId;
	private final String database;
	private final String collection;
	private final WriteMode writeMode;
	private final MaskingConfig maskingConfig;

	public TargetSettings(UUID connectionId, String database, String collection, WriteMode writeMode, MaskingConfig maskingConfig) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
		this.writeMode = writeMode;
		// A null masking config becomes MaskingConfig.NONE, so getMaskingConfig never returns null
		// and callers need no null check.
		this.maskingConfig = maskingConfig == null ? MaskingConfig.NONE : maskingConfig;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public WriteMode getWriteMode() {
		return writeMode;
	}

	public MaskingConfig getMaskingConfig() {
		return maskingConfig;
	}
}
