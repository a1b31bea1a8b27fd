/*
 * Holds the call-end screen's native-ad state across configuration changes: the constructor starts
 * the load once, and the exposed LiveData begins at LOADING and then carries each result the
 * loader emits.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.supercolor.ads.AdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdLoader;
import com.privolor.keyboard.theme.utils.ConsentHelper;

/**
 * Loads the call-end screen's native ad: the result is LOADING first, then the ad or the failure.
 */
public class CallEndViewModel extends AndroidViewModel {
    private final MediatorLiveData<AdResult> adResult = new MediatorLiveData<>();

    public CallEndViewModel(Application application) {
        super(application);
        // Set before the source is added, so the first observer sees LOADING even if the loader
        // has not delivered yet.
        adResult.setValue(AdResult.LOADING);
        NativeAdLoader loader = new NativeAdLoader(application, application.getString(R.string.admob_native_caller),
                "admob_native_caller", 0, ConsentHelper.isConsentGiven(application));
        // MediatorLiveData listens to the loader only while it has active observers, and forwards
        // each value unchanged.
        adResult.addSource(loader, adResult::setValue);
    }

    public LiveData<AdResult> getAdResult() {
        return adResult;
    }
}
