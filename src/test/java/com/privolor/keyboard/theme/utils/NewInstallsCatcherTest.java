/*
 * Delivers package-added broadcasts to the receiver the manifest declares, then reads the Facebook
 * SDK's app-event lines from Robolectric's log capture. Another package's install must log
 * nothing, while the named package's install must log exactly two events: one for the keyboard and
 * one for the app.
 */
package com.privolor.keyboard.theme.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NewInstallsCatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logsTheInstallsOfTheNamedPackagesOnly() throws Exception {
        // Debug mode plus the APP_EVENTS behavior make the SDK write each created event to the
        // log, which is what events() reads.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        // Idling the main looper runs any work the receiver posted before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events().size());

        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.privolor.keyboard")));
        // the SDK logs each event from its own thread
        for (int i = 0; i < 100 && events().size() < 2; i++) {
            // At most 100 rounds of 20 ms, about 2 s, waiting for both events to appear.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, events().size());
        assertEquals(1, events().stream().filter(e -> e.contains("\"Wave_Keyboard_Installed\"")).count());
        assertEquals(1, events().stream().filter(e -> e.contains("\"Wave_App_Installed\"")).count());
    }

    /** What the system does with the broadcast: the receivers the manifest declares for it get it. */
    private void deliver(Intent intent) throws Exception {
        // Resolves receivers the way the system would; exactly one must be declared for this
        // intent, and it is then created by class name and called directly.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance();
        receiver.onReceive(app, intent);
    }

    private static List<String> events() {
        return ShadowLog.getLogsForTag("FacebookSDK.AppEvents").stream()
                .map(log -> log.msg).filter(msg -> msg.startsWith("Created app event")).collect(Collectors.toList());
    }
}
