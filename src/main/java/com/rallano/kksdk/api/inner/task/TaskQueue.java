/*
 * Runs posted Runnables one at a time on this single HandlerThread. The Handler is bound to the
 * thread's Looper only on the first addTask, so start() must be called before any task is added.
 */
package com.rallano.kksdk.api.inner.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs tasks one after another, in the order they were added, on one background thread that
 * carries the queue's name.
 */
public class TaskQueue extends HandlerThread {

    private Handler handler;

    public TaskQueue(String name) {
        super(name);
    }

    /**
     * The queue must have been started.
     */
    public synchronized void addTask(Runnable task) {
        // Synchronized so that two first callers racing here make only one handler between them.
        if (handler == null) {
            handler = new Handler(getLooper());
        }
        handler.post(task);
    }

    /**
     * Tasks already added still run, then the thread ends.
     */
    public void shutdown() {
        quitSafely();
    }
}
