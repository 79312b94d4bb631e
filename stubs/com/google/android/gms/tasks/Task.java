/*
 * Stand-in for the Play services Tasks API's Task: a result or an exception, with completion
 * listeners called on the main looper. The sign-in and review stand-ins make their tasks with
 * finished (already complete) and finishLater (completed by a post to the main looper).
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public static <T> Task<T> finished(T result, Exception exception) {
        Task<T> task = new Task<>();
        task.complete(result, exception);
        return task;
    }

    public static <T> Task<T> finishLater(T result, Exception exception) {
        Task<T> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> task.complete(result, exception));
        return task;
    }

    private void complete(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }
}
