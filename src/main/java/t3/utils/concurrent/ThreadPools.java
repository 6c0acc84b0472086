/*
 * Creates two fixed pools of four threads each at class load, one for imports and one for exports,
 * so a backlog of one kind cannot occupy the other's threads.
 */
package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.util.concurrent.MoreExecutors;

/** Bounded pools of daemon threads for imports and exports; their futures are Guava ListenableFutures. */
public final class ThreadPools {
	public static final ExecutorService importPool = pool("import", 4);
	public static final ExecutorService exportPool = pool("export", 4);

	private ThreadPools() {
	}

	private static ExecutorService pool(String name, int size) {
		AtomicInteger n = new AtomicInteger();
		ThreadFactory f = r -> {
			// Threads are numbered per pool from 1, as in import-1; tasks beyond the four running
			// ones wait in the pool's queue.
			Thread t = new Thread(r, name + "-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		};
		return MoreExecutors.listeningDecorator(Executors.newFixedThreadPool(size, f));
	}
}
