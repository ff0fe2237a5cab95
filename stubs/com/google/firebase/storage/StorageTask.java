// Replacement for com.google.firebase.storage.StorageTask: a Task whose listener methods return
// the storage task, so they chain as the callers write them.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public abstract class StorageTask<TResult> extends Task<TResult> {

    @Override
    public StorageTask<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        super.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TResult> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener);
        return this;
    }

    void finish(TResult result, Exception error) {
        complete(result, error);
    }
}
