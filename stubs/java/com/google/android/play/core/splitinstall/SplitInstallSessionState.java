// Stand-in for Play Core's SplitInstallSessionState, which is not served: the state of one install session.
package com.google.android.play.core.splitinstall;

public class SplitInstallSessionState {
    /** SplitInstallSessionStatus.INSTALLED */
    static final int INSTALLED = 5;

    private final int status;
    private final int errorCode;

    SplitInstallSessionState(int status, int errorCode) {
        this.status = status;
        this.errorCode = errorCode;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return errorCode;
    }
}
