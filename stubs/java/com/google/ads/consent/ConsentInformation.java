// Stand-in for the ads consent library, which is not served. The ad network's consent server is not here:
// nothing is known of the user, so the status is UNKNOWN and the location counts as possibly in the EEA.
// Answers arrive on the main thread, as the library's do.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private ConsentInformation() {
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    // Two int settings the callers give under these names (3000 and 2000): nothing here waits.
    public void a(int millis) {
    }

    public void b(int millis) {
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
