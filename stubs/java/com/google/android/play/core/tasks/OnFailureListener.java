// Stand-in for Play Core's OnFailureListener, which is not served.
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
