/*
 * Runs background work on one process-wide pool. submit hands a Callable to the pool and returns a
 * Guava ListenableFuture, and onComplete attaches success and failure consumers to such a future.
 * shutdown stops the pool for the whole program, and the executor rejects any submit after that.
 */
package t3.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

/** The shared pool of named daemon threads for background work. */
public final class AsyncTasks {

    /**
     * The pool is cached, so idle threads are reused and new ones are made on demand with no upper
     * limit; because they are daemon threads, they do not keep the JVM running.
     */
    private static final ListeningExecutorService POOL = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(
            new ThreadFactoryBuilder().setDaemon(true).setNameFormat("async-%d").build()));

    public static <T> ListenableFuture<T> submit(Callable<T> task, String taskName) {
        return POOL.submit(() -> {
            // The task name replaces the factory's async-N name and stays on the reused thread
            // until a later task sets its own.
            Thread.currentThread().setName(taskName);
            return task.call();
        });
    }

    /** Calls one of the consumers when the future completes, on the thread that completes it. */
    public static <T> void onComplete(ListenableFuture<T> future, Consumer<T> onSuccess, Consumer<Throwable> onFailure) {
        Futures.addCallback(future, new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                onSuccess.accept(result);
            }

            @Override
            public void onFailure(Throwable t) {
                onFailure.accept(t);
            }
        }, MoreExecutors.directExecutor());
    }

    public static void shutdown() {
        POOL.shutdownNow();
    }
}
