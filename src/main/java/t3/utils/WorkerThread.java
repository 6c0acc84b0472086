package t3.utils;

import org.pmw.tinylog.Logger;

/** A named daemon thread that logs what it throws. */
public class WorkerThread extends Thread {
	public WorkerThread(Runnable task, String name) {
		super(task, name);
		// As a daemon, a running worker does not keep the JVM from exiting.
		setDaemon(true);
		setUncaughtExceptionHandler((t, e) -> Logger.error(e, "Uncaught exception in thread {}", t.getName()));
	}
}
