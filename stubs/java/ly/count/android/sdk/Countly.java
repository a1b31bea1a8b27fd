// Stand-in for the Countly analytics SDK, which is not served. Nothing in the app starts Countly, so it is never
// initialized and its callers skip it.
package ly.count.android.sdk;

import android.app.Activity;

import java.util.Map;

public class Countly {
    private static final Countly INSTANCE = new Countly();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return false;
    }

    public void onStart(Activity activity) {
    }

    public void onStop() {
    }

    public void recordEvent(String key, Map<String, String> segmentation, int count) {
    }
}
