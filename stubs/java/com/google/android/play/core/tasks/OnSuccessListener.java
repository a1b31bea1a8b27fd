// Stand-in for Play Core's OnSuccessListener, which is not served.
package com.google.android.play.core.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
