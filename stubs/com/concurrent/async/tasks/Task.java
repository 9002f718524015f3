/*
 * Stand-in for the Task class of the com.concurrent.async.tasks library (no served package has
 * it): a started background job whose result, or the failure it ended with, is fetched by get().
 */
package com.concurrent.async.tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class Task<T> {

    private final Future<T> future;

    Task(Future<T> future) {
        this.future = future;
    }

    /**
     * Waits for the job and returns its result. A failure of the job is thrown as an
     * ExecutionException whose cause is the job's exception.
     */
    public T get() throws InterruptedException, ExecutionException {
        return future.get();
    }
}
