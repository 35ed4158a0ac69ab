package com.solsanor.classes;

import android.os.AsyncTask;

/**
 * Posted with a delay beside each network task: when it runs and the task is still running, the
 * task is cancelled, so its onCancelled shows the connection error.
 */
public class TaskCanceler implements Runnable {

    private final AsyncTask<?, ?, ?> task;

    public TaskCanceler(AsyncTask<?, ?, ?> task) {
        this.task = task;
    }

    @Override
    public void run() {
        // A task that has finished or has not started is left alone. cancel(true) also interrupts
        // the task's thread.
        if (task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
}
