// Stand-in for Play Core's SplitInstallManagerFactory, which is not served.
package com.google.android.play.core.splitinstall;

import android.content.Context;

public class SplitInstallManagerFactory {

    public static SplitInstallManager create(Context context) {
        return new SplitInstallManager(context);
    }
}
