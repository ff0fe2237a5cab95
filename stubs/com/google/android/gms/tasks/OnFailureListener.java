// Replacement for com.google.android.gms.tasks.OnFailureListener (called members only).
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
