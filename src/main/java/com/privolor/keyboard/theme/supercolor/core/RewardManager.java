package com.privolor.keyboard.theme.supercolor.core;

import android.app.AlertDialog;
import android.content.Context;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out rewards: each one unlocks the next locked live wallpaper of the reward items.
 */
public class RewardManager {
    private final Context context;

    public RewardManager(Context context) {
        this.context = context;
    }

    /**
     * Unlocks the next reward and tells the user which one it is, or that all are unlocked.
     */
    public void showRewardPopup() {
        RewardItem unlocked = unlockNext();
        String message = unlocked == null
                ? context.getString(R.string.reward_popup_all_unlocked)
                : context.getString(R.string.reward_popup_message, unlocked.app().title);
        new AlertDialog.Builder(context)
                .setTitle(R.string.reward_popup_title)
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, null)
                .show();
    }

    private RewardItem unlockNext() {
        List<RewardItem> items = AppSettings.getRewardItems(context);
        List<RewardItem> updated = new ArrayList<>(items);
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).unlocked()) {
                RewardItem item = items.get(i).toBuilder().unlocked(true).build();
                updated.set(i, item);
                AppSettings.setRewardItems(context, updated);
                return item;
            }
        }
        return null;
    }
}
