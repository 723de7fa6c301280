/*
 * Jobs queue on one executor built when the class loads, so they run one at a time in submission
 * order. A job that throws is logged and does not stop later jobs.
 */
package com.vallaria.util;

import com.vallaria.VallaRia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a single background daemon thread; if scheduling fails, the job runs on the calling thread.
 */
public final class AsyncRunner {
    private static final AtomicInteger THREAD_INDEX = new AtomicInteger();
    private static final ThreadFactory THREADS = runnable -> {
        // The counter gives each created thread a distinct name.
        Thread thread = new Thread(runnable, "vallaria-async-" + THREAD_INDEX.incrementAndGet());
        // Daemon threads do not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        return thread;
    };

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(THREADS);

    private AsyncRunner() {
    }

    public static void runAsync(Runnable job) {
        // A null job is ignored.
        if (job == null) {
            return;
        }
        try {
            EXECUTOR.execute(() -> {
                try {
                    job.run();
                } catch (Throwable error) {
                    VallaRia.LOGGER.error("[VallaRia][async] job failed", error);
                }
            });
        } catch (Throwable error) {
            // If execute rejects the job, it runs synchronously, and unlike on the async path its
            // exceptions reach the caller.
            job.run();
        }
    }
}
