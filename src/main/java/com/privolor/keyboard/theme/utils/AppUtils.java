/*
 * Shows the daily reward dialog on the given fragment manager, tagged "DailyRewardDialog" so it
 * can be found by that tag.
 */
package com.privolor.keyboard.theme.utils;

import androidx.fragment.app.FragmentManager;

import com.privolor.keyboard.theme.supercolor.reward.DailyRewardDialog;

public class AppUtils {

    public static void showDailyRewardDialog(FragmentManager fragmentManager) {
        new DailyRewardDialog().show(fragmentManager, "DailyRewardDialog");
    }
}
