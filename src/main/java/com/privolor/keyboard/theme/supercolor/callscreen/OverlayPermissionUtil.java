package com.privolor.keyboard.theme.supercolor.callscreen;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The permissions the call screen needs: drawing over other apps, and reading the phone state and the caller.
 */
public class OverlayPermissionUtil {
    private static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};
    private static final long POLL_MILLIS = 500;
    private static final long WATCH_MILLIS = TimeUnit.MINUTES.toMillis(1);

    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /**
     * Overlays are allowed and the phone permissions granted.
     */
    public static boolean hasPermissions(Context context) {
        return canDrawOverlays(context) && missingPhonePermissions(context).length == 0;
    }

    private static String[] missingPhonePermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : PHONE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Asks for the missing phone permissions (the answer comes to onRequestPermissionsResult) and opens the overlay
     * settings when overlays are not allowed (the return comes to onActivityResult), both with the request code.
     */
    public static void requestPermissions(Activity activity, int requestCode) {
        String[] missing = missingPhonePermissions(activity);
        if (missing.length > 0) {
            ActivityCompat.requestPermissions(activity, missing, requestCode);
        }
        if (!canDrawOverlays(activity)) {
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), requestCode);
        }
    }

    /**
     * While the overlay settings are open, checks the permission for a minute and brings the screen that opened
     * them back to the front once it is granted.
     */
    public static void startPermissionWatcher(Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        long until = System.currentTimeMillis() + WATCH_MILLIS;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canDrawOverlays(context)) {
                    context.startActivity(new Intent(context, context.getClass())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                } else if (System.currentTimeMillis() < until) {
                    handler.postDelayed(this, POLL_MILLIS);
                }
            }
        }, POLL_MILLIS);
    }

    /**
     * Runs the check now and every half second, and emits true once it has passed.
     */
    public static Observable<Boolean> waitForPermission(Observable<Boolean> check) {
        return Observable.interval(0, POLL_MILLIS, TimeUnit.MILLISECONDS)
                .concatMap(tick -> check)
                .filter(granted -> granted)
                .take(1);
    }
}
