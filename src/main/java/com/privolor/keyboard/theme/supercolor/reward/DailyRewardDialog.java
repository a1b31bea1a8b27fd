/*
 * Builds the dialog's content from a TimedGate with a one-day period. When the gate is not due,
 * the dialog has only a message and OK. When it is due, a claim button restarts the gate and then
 * shows the reward popup.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.TimedGate;
import com.privolor.keyboard.theme.supercolor.core.RewardManager;

import java.util.concurrent.TimeUnit;

/**
 * The daily reward: once a day the user can claim a reward; until then the dialog says to come back tomorrow.
 */
public class DailyRewardDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The key and the one-day period (86,400,000 ms) define the gate. Its isDue answer picks
        // which of the two dialogs is built.
        TimedGate gate = new TimedGate(requireContext(), "daily_reward", TimeUnit.DAYS.toMillis(1));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.daily_reward);
        if (!gate.isDue()) {
            return builder.setMessage(R.string.daily_reward_tomorrow).setPositiveButton(R.string.text_ok, null).create();
        }
        return builder.setMessage(R.string.daily_reward_ready)
                .setPositiveButton(R.string.daily_reward_claim, (dialog, which) -> {
                    // The gate is restarted only here, on claim. Dismissing the ready dialog
                    // without claiming leaves the reward still due next time.
                    gate.restart();
                    new RewardManager(getActivity()).showRewardPopup();
                })
                .create();
    }
}
