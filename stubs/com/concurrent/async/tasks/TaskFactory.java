/*
 * Stand-in for the TaskFactory class of the com.concurrent.async.tasks library (no served package
 * has it): starts a callable on a background thread and returns its Task at once.
 */
package com.concurrent.async.tasks;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskFactory {

    private static final String TAG = "TaskFactory";

    /** Daemon threads, so a pending task never keeps the process alive. */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "task");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Runs the callable in the background. Its failure is logged here as well, because callers
     * that start a task without waiting for it never see it otherwise.
     */
    public static <T> Task<T> startNew(final Callable<T> callable) {
        return new Task<>(EXECUTOR.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    return callable.call();
                } catch (Exception e) {
                    Log.e(TAG, "Task failed", e);
                    throw e;
                }
            }
        }));
    }
}
