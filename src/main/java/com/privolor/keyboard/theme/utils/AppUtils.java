package com.privolor.keyboard.theme.utils;

import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.supercolor.reward.DailyRewardDialog;

public class AppUtils {

    /**
     * An app's label for analytics: the last part of its package, "com.example.supertheme" gives "supertheme".
     */
    public static String toEventLabel(String packageName) {
        if (StringUtils.isEmpty(packageName)) {
            return "";
        }
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static void showDailyRewardDialog(FragmentManager fragmentManager) {
        new DailyRewardDialog().show(fragmentManager, "DailyRewardDialog");
    }
}
