/*
 * A process-wide singleton around a cached pool, which starts a new thread whenever none is idle,
 * so a submitted task never queues behind others.
 */
package com.altavel.adsdk.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs request tasks on worker threads. Urgent tasks start at once, without waiting for others.
 */
public class TaskThreadPool {
    private static final TaskThreadPool instance = new TaskThreadPool();

    /**
     * Idle threads are reclaimed by the cached pool, so the pool shrinks when traffic stops.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private TaskThreadPool() {
    }

    public static TaskThreadPool getInstance() {
        return instance;
    }

    public void executeUrgent(TaskRunnable task) {
        executor.execute(task);
    }
}
