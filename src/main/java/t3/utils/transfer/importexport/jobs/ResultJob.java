package t3.utils.transfer.importexport.jobs;

import t3.utils.docsview.DocsTask;
import t3.utils.docsview.TaskHandle;

/** Runs a job and keeps its outcome, so the caller can fall back (e.g. to a copy through a temp collection). */
public class ResultJob implements DocsTask {
	private final DocumentJob job;
	private final TaskHandle handle;

	public ResultJob(DocumentJob job, TaskHandle handle) {
		this.job = job;
		this.handle = handle;
	}

	@Override
	public void run() {
		job.run();
	}

	@Override
	public void stop() {
		job.stop();
	}

	public boolean isSucceeded() {
		return handle.getState() == TaskHandle.State.DONE;
	}

	public Throwable getError() {
		return handle.getError();
	}
}
