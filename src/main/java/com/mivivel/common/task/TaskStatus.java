package com.mivivel.common.task;

import support.helper.android.util.MainThreadUtils;

/**
 * A task run off the main thread by TaskExecutor. execute() does the work and reports its result
 * with postSuccess / postFailed; an exception thrown by execute() is reported as a failure.
 * The callback always runs on the main thread.
 */
public abstract class TaskStatus<T> implements Runnable {
    private TaskCallback<T> callback;

    public void setCallback(TaskCallback<T> callback) {
        this.callback = callback;
    }

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            postFailed(e);
        }
    }

    protected void postSuccess(final T result) {
        MainThreadUtils.post(() -> {
            if (callback != null) callback.onSuccess(result);
        });
    }

    protected void postFailed(final Exception e) {
        MainThreadUtils.post(() -> {
            if (callback != null) callback.onFailed(e);
        });
    }
}
