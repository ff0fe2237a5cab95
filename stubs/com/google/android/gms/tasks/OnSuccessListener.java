// Replacement for com.google.android.gms.tasks.OnSuccessListener (called members only).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
