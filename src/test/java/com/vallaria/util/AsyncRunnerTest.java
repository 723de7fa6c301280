/*
 * Shows that a null task and a throwing task do not stop a later task from running. That later
 * task runs on a different, daemon thread whose name starts with "vallaria-async-".
 */
package com.vallaria.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class AsyncRunnerTest {
    @Test
    void runsOnDaemonAndSurvivesFailure() throws Exception {
        AsyncRunner.runAsync(null);
        AsyncRunner.runAsync(() -> {
            throw new IllegalStateException("boom");
        });
        CompletableFuture<Thread> ran = new CompletableFuture<>();
        AsyncRunner.runAsync(() -> ran.complete(Thread.currentThread()));
        // Fails if the task has not run within five seconds.
        Thread t = ran.get(5, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), t);
        assertTrue(t.isDaemon());
        assertTrue(t.getName().startsWith("vallaria-async-"));
    }
}
