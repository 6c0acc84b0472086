/*
 * Builds the job that reads a JSON file into one collection, with each document passing through
 * the masking callback chain before it reaches the target writer.
 */
package t3.utils.importexport;

import java.util.ArrayList;
import java.util.List;

import t3.common.Features;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskedDocumentCallback;
import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.MaskingSettings;
import t3.utils.connman.session.MongoSession;
import t3.utils.export.DocumentSource;
import t3.utils.export.FileSource;
import t3.utils.export.WriteMode;
import t3.utils.transfer.importexport.jobs.DocumentJob;
import t3.utils.transfer.importexport.sources.JsonFileSource;
import t3.utils.transfer.importexport.writers.TargetWriter;

/** Builds the job of a JSON file import, with the same masking rules and limit as the other imports. */
public final class UnitFactory {
	private UnitFactory() {
	}

	public static DocumentJob createJob(DocumentSource src, MongoSession session, String db, String coll, WriteMode mode,
			MaskingSettings masking) {
		List rules = new ArrayList<>();
		if (Features.isDataMaskingAvailable() && masking != null) rules = masking.getRules();
		// -1 means no limit; a limit applies only with at least one rule and limited masking, so
		// with no rules the whole file is read even where masking is limited.
		int limit = !rules.isEmpty() && Features.isMaskingLimited() ? Features.maskingDocumentLimit : -1;
		// src must be a FileSource; any other source fails here with a ClassCastException.
		return new DocumentJob(new JsonFileSource(((FileSource) src).getPath(), limit),
				MaskedDocumentCallback.create(new TargetWriter(session, db, coll, mode), rules, null).configure().build());
	}
}
