package com.privolor.keyboard.theme.supercolor.reward;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;

import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewards' state for the home screen, as a stream that follows the stored reward items: a popup is due while a
 * reward is unlocked but not yet claimed.
 */
public class RewardsViewModel extends AndroidViewModel {
    private final BehaviorSubject<UiState> uiState = BehaviorSubject.create();
    private final SharedPreferences.OnSharedPreferenceChangeListener rewardsListener = (prefs, key) -> {
        if (AppSettings.KEY_REWARD_ITEMS.equals(key)) {
            publish();
        }
    };

    public static class UiState {
        public final boolean showPopup;
        /**
         * Set by the screen once it has acted on this state.
         */
        public boolean handled;

        UiState(boolean showPopup) {
            this.showPopup = showPopup;
        }
    }

    public RewardsViewModel(Application application) {
        super(application);
        PreferenceManager.getDefaultSharedPreferences(application).registerOnSharedPreferenceChangeListener(rewardsListener);
        publish();
    }

    private void publish() {
        boolean unclaimed = false;
        for (RewardItem item : AppSettings.getRewardItems(getApplication())) {
            unclaimed |= item.unlocked() && !item.claimed();
        }
        uiState.onNext(new UiState(unclaimed));
    }

    public Observable<UiState> getUiStateStream() {
        return uiState;
    }

    /**
     * The wallpaper screen was opened for the unlocked rewards: they count as claimed.
     */
    public void consumeRewardAction() {
        List<RewardItem> claimed = new ArrayList<>();
        for (RewardItem item : AppSettings.getRewardItems(getApplication())) {
            claimed.add(item.unlocked() ? item.toBuilder().claimed(true).build() : item);
        }
        AppSettings.setRewardItems(getApplication(), claimed);
    }

    @Override
    protected void onCleared() {
        PreferenceManager.getDefaultSharedPreferences(getApplication())
                .unregisterOnSharedPreferenceChangeListener(rewardsListener);
    }
}
