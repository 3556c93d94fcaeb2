/*
 * Runs the media load tasks off the UI thread.
 */
package com.obnolia.imagepicker.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Backed by one worker thread for the whole process, so load tasks run one at a time in submit
 * order, and a second load waits behind the first.
 */
public class TaskExecutor {
    private static volatile TaskExecutor instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        // Tasks run on the worker thread, so listener callbacks they make arrive off the UI thread
        // and must post any view work back.
        executor.execute(runnable);
    }
}
