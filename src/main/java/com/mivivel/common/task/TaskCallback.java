/*
 * Receives a task's outcome: the result on success, or the exception on failure.
 */
package com.mivivel.common.task;

public interface TaskCallback<T> {
    void onSuccess(T t);

    void onFailed(Exception e);
}
