package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.Intent;

public class PurchaseUtils {

    /**
     * Starts the app again from its launcher screen, so every screen shows the premium state.
     */
    public static void onPurchaseCompleted(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
