package t3.utils.importexport;

import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoDatabase;

import t3.utils.transfer.importexport.jobs.DocumentCallback;

/**
 * Drops the temporary collection at the end of a pass: always after a failure or abort, after success only unless
 * keepOldData (the first pass keeps it for the second).
 */
public class DatabaseCallback extends DocumentCallback.Forwarding {
	private final boolean keepOldData;
	private final MongoDatabase db;
	private final String tempColl;

	public DatabaseCallback(boolean keepOldData, DocumentCallback next, MongoDatabase db, String tempColl) {
		super(next);
		this.keepOldData = keepOldData;
		this.db = db;
		this.tempColl = tempColl;
	}

	/** A cancel interrupts this thread, and the driver refuses work on an interrupted thread: the flag waits till after the drop. */
	private void dropTemp() {
		boolean interrupted = Thread.interrupted();
		try {
			db.getCollection(tempColl).drop();
		} catch (RuntimeException e) {
			Logger.warn(e, "Cannot drop temporary collection {}", tempColl);
		} finally {
			// Restored even when the drop fails, so the cancel still reaches the code above.
			if (interrupted) Thread.currentThread().interrupt();
		}
	}

	@Override
	public void done(long count) {
		// Dropped before forwarding, so the next callback runs after the drop.
		if (!keepOldData) dropTemp();
		super.done(count);
	}

	@Override
	public void failed(Throwable error) {
		dropTemp();
		super.failed(error);
	}

	@Override
	public void aborted() {
		dropTemp();
		super.aborted();
	}
}
