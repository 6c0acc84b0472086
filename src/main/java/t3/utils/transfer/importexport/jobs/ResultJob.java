package t3.utils.transfer.importexport.jobs;

import t3.utils.docsview.DocsTask;
import t3.utils.docsview.TaskHandle;

/** Runs a job whose outcome the handle it reports to holds. */
public class ResultJob implements DocsTask {
	private final DocumentJob job;

	public ResultJob(DocumentJob job, TaskHandle handle) {
		this.job = job;
	}

	@Override
	public void run() {
		job.run();
	}

	@Override
	public void stop() {
		job.stop();
	}
}
