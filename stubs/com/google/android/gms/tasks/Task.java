// Replacement for com.google.android.gms.tasks.Task: the result of an operation that completes
// once, with a value or an exception. Listeners run on the main thread, also when they are added
// after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class Task<TResult> {

    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    protected Task() {
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                if (exception == null) listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenDone(new Runnable() {
            @Override
            public void run() {
                if (exception != null) listener.onFailure(exception);
            }
        });
        return this;
    }

    private void whenDone(Runnable r) {
        synchronized (this) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        main().post(r);
    }

    /** Completes the task once; later calls are ignored. */
    protected void complete(TResult value, Exception error) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) return;
            complete = true;
            result = value;
            exception = error;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) main().post(r);
    }
}
