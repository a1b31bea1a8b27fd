package com.privolor.keyboard.theme.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.privolor.diamond.live.wallpaper.R;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The short name a package ends with: "skyparallax" for "com.privolor.livewallpaper.skyparallax".
     */
    public static String getDisplayName(String packageName) {
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static String buildMarketUrl(String packageName) {
        return buildMarketUrl(packageName, null);
    }

    public static String buildMarketUrl(String packageName, String referrer) {
        String url = AppConstants.marketUrlPrefix + packageName;
        return referrer == null ? url : url + "&referrer=" + referrer;
    }

    /**
     * The last part of a package name, a wallpaper's short name or an app's label: "com.privolor.livewallpaper.x"
     * gives "x".
     */
    public static String getResourceName(String packageName) {
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /**
     * Opens the url in the app that handles it; when none does, the fallback url is opened instead
     * if one is given.
     */
    public static void openUrl(Context context, String url, String fallbackUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            if (StringUtils.isNotEmpty(fallbackUrl)) {
                openUrl(context, fallbackUrl, null);
            }
        }
    }

    /**
     * The app cannot be used without the privacy policy: say so and close the screen.
     */
    public static void handlePolicyDeclined(Context context) {
        Toast.makeText(context, R.string.policy_declined, Toast.LENGTH_LONG).show();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
