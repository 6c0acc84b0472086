package t3.utils.docsview;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.math3.util.Pair;

import t3.utils.transfer.importexport.jobs.DocumentJob;

/**
 * Runs jobs in order on one thread, each reporting to its own handle. The next job starts only when the previous
 * one succeeded; the handles of jobs not run are left to TaskWatcher, which ends them as cancelled.
 */
public class TaskGroup implements DocsTask {
	private final List<Pair<TaskHandle, DocumentJob>> jobs;
	private volatile DocumentJob current;
	private volatile boolean stopped;

	public TaskGroup(List<Pair<TaskHandle, DocumentJob>> jobs) {
		this.jobs = jobs;
	}

	@Override
	public void run() {
		boolean ok = true;
		for (Pair<TaskHandle, DocumentJob> p : jobs) {
			// A job ending in any state but DONE stops the group. A stop or interrupt is noticed
			// only between jobs.
			if (!ok || stopped || Thread.currentThread().isInterrupted()) break;
			// Set before running, so stop() can reach the job in progress.
			current = p.getSecond();
			current.run();
			ok = p.getFirst().getState() == TaskHandle.State.DONE;
		}
	}

	@Override
	public void stop() {
		// The flag keeps later jobs from starting, and the running job is asked to stop as well.
		stopped = true;
		DocumentJob job = current;
		if (job != null) job.stop();
	}

	/** The sink shows every pass (TaskWatcher.watch, called first, makes a cancel stop the group and its future). */
	public void bindTo(ResultSink sink, Future<?> future) {
		// the last pass first, so a sink never sees all attached passes finished before the last one ran
		for (int i = jobs.size() - 1; i >= 0; i--) sink.attach(jobs.get(i).getFirst());
	}
}
