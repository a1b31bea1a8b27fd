// Stand-in for Play Core's SplitCompat, which is not served: the modules are part of this build, so there is
// nothing to load.
package com.google.android.play.core.splitcompat;

import android.content.Context;

public class SplitCompat {

    public static boolean install(Context context) {
        return true;
    }
}
