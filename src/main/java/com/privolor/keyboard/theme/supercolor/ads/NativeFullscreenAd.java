/*
 * Loads one native ad through NativeAdLoader and shows it as a full-screen interstitial in
 * NativeFullscreenActivity. Only adKey survives parcelling, so show stores the loaded AdResult in
 * a static registry keyed by adKey, and the activity reads it back from there. Loader results flow
 * through a MediatorLiveData into statusObserver, which updates the status LiveData and the
 * optional AdListener. After show, a local-broadcast receiver waits for the activity's first close
 * or destroy event, removes the registry entry, reports CLOSED and, when autoReload is on, loads
 * again 100 ms later.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privolor.keyboard.theme.supercolor.split.SplitVariant;
import com.privolor.keyboard.theme.utils.ConsentHelper;
import com.privolor.keyboard.theme.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class NativeFullscreenAd implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only adKey is written; the context, loader, listener and LiveData do not travel with the
        // parcel.
        parcel.writeString(adKey);
    }

    public void setListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Static and shared by all instances; created lazily by putLoadedAd, and two instances with
     * the same key overwrite each other's entry.
     */
    private static HashMap<String, AdResult> adRegistry;

    /**
     * Weak reference, so holding this object does not keep an Activity context alive; show and
     * load check for a cleared reference.
     */
    private WeakReference<Context> contextRef;
    private NativeAdLoader adLoader;
    private String adKey;
    private String placementId;

    private MediatorLiveData<AdResult> loadedAdLiveData;
    private MutableLiveData<AdStatus> statusLiveData;
    /**
     * Main-looper handler used to post the delayed reload after a close.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean autoReload;

    private Disposable eventSubscription;

    private void removeFromRegistry() {
        // Parcel-built and NO_AD instances may have no key, so there is nothing to remove.
        if (StringUtils.isEmpty(adKey)) {
            return;
        }

        if (null == adRegistry) {
            return;
        }

        adRegistry.remove(adKey);
    }

    /**
     * Built by the no-argument constructor with no context reference and no loader, so show and
     * isReady both return false for it.
     */
    public final static NativeFullscreenAd NO_AD = new NativeFullscreenAd();

    private AdListener adListener;

    public static final Parcelable.Creator<NativeFullscreenAd> CREATOR = new Parcelable
            .Creator<NativeFullscreenAd>() {
        @Override
        public NativeFullscreenAd createFromParcel(Parcel in) {
            return new NativeFullscreenAd(in);
        }

        @Override
        public NativeFullscreenAd[] newArray(int size) {
            return new NativeFullscreenAd[size];
        }
    };

    public static final String ARG_INTERSTITIAL = "arg_interstitial";

    public static final String ACTION_CLOSE_ON_RESUME = "action_close_on_resume";

    public static final String EVENT_INTERSTITIAL = "event_interstitial";
    public static final String EXTRA_INTERSTITIAL_ACTION = "extra_interstitial_action";
    public static final String INTERSTITIAL_ACTION_CLOSE = "action_close";
    public static final String INTERSTITIAL_ACTION_DESTROY = "action_destroy";

    public LiveData<AdStatus> getStatus() {
        // statusLiveData is actually created as a MediatorLiveData, exposed here as read-only
        // LiveData.
        return statusLiveData;
    }

    public boolean isReady() {
        if (adLoader == null) {
            return false;
        }

        return adLoader.isLoaded();
    }

    private void sendCloseOnResume() {
        // If the context was collected, no close request is sent.
        Context context = contextRef.get();

        if (context != null) {
            Intent intent = new Intent(ACTION_CLOSE_ON_RESUME);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Listen for Ad Open event and, if enabled, ask the activity to close on resume.
     */
    private void listenNativeAdEvents() {
        eventSubscription = adLoader.events()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Reacts only to OPEN events, and only when the current split variant enables
                    // closeNativeAdOnOpen.
                    if (AdEvent.OPEN.equals(event)
                            && SplitVariant.current().closeNativeAdOnOpen) {
                        sendCloseOnResume();
                    }

                }, error -> Log.e("NativeFullscreenAd", "listenNativeAdEvents", error));
    }

    private void onAdClosed() {
        if (null != adListener) {
            adListener.onAdClosed();
        }

        // Uses setValue, which needs the main thread; LocalBroadcastManager delivers to
        // closeEventReceiver on the main thread.
        statusLiveData.setValue(AdStatus.CLOSED);
    }

    private void onAdError() {
        if (null != adListener) {
            adListener.onAdFailed();
        }

        // Uses postValue, so the status update is queued to the main thread from any calling
        // thread.
        statusLiveData.postValue(AdStatus.ERROR);
    }

    private void onAdReady() {
        if (null != adListener) {
            adListener.onAdLoaded();
        }

        statusLiveData.postValue(AdStatus.READY);
    }

    private void registerEventReceiver() {
        final Context context = contextRef.get();
        final IntentFilter intentFilter = new IntentFilter(NativeFullscreenAd.EVENT_INTERSTITIAL);

        // Registered in show before the activity starts and unregistered by the receiver's first
        // event.
        LocalBroadcastManager.getInstance(context).registerReceiver(closeEventReceiver, intentFilter);
    }

    private void unregisterEventReceiver() {
        LocalBroadcastManager.getInstance(contextRef.get()).unregisterReceiver(closeEventReceiver);
    }

    private final BroadcastReceiver closeEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("NativeFullscreenAd", "onReceive - intent " + intent);

            // Unregistering first means only the first event is handled; the DESTROY that follows
            // a CLOSE is ignored, so one close triggers at most one reload.
            unregisterEventReceiver();

            removeFromRegistry();

            // Reached for any event action, including a missing one; only the reload below depends
            // on the action.
            onAdClosed();

            String action = intent.getStringExtra(NativeFullscreenAd.EXTRA_INTERSTITIAL_ACTION);

            boolean isCloseOrDestroy = NativeFullscreenAd.INTERSTITIAL_ACTION_CLOSE.equals(action) ||
                    NativeFullscreenAd.INTERSTITIAL_ACTION_DESTROY.equals(action);

            if (isCloseOrDestroy && autoReload) {
                // Example: autoReload is true and the action is "action_close", so load runs 100
                // ms later on the main thread.
                handler.postDelayed(() -> load(), 100);
            }
        }
    };

    public NativeFullscreenAd(Context context, String key, String placementId, boolean autoReload) {
        this.contextRef = new WeakReference<>(context);
        this.adKey = key;
        this.placementId = placementId;
        // autoReload decides whether a closed ad triggers a fresh load.
        this.autoReload = autoReload;

        loadedAdLiveData = new MediatorLiveData<>();
        // Each instance has its own LiveData, so observers of getStatus see only this ad's states.
        statusLiveData = new MediatorLiveData<>();
    }

    /**
     * Starts loading the ad unless a load is already in progress.
     */
    public void load() {
        Context context = contextRef.get();

        if (context == null) {
            Log.d("NativeFullscreenAd", "load - context is null. Skipping.");
            return;
        }

        // A load already in progress is not restarted; a finished loader is replaced below.
        if (isLoading()) {
            Log.d("NativeFullscreenAd", "load - loading in progress. Skipping.");
            return;
        }

        statusLiveData.postValue(AdStatus.LOADING);

        // Detaches the previous loader so its later results no longer reach statusObserver.
        if (null != adLoader) {
            loadedAdLiveData.removeSource(adLoader);
            loadedAdLiveData.removeObserver(loadCompleteObserver);
        }

        // Stops OPEN events from the previous loader before a new one is subscribed.
        if (null != eventSubscription && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
        }

        // The consent state is read again on every load, so a change takes effect on the next
        // load.
        adLoader = new NativeAdLoader(context, adKey, placementId, 3,
                ConsentHelper.isConsentGiven(context));

        // observeForever makes the mediator active, which is what lets it observe adLoader through
        // the source added next.
        loadedAdLiveData.observeForever(loadCompleteObserver);
        // Each result from adLoader goes to statusObserver, which maps it to READY or ERROR.
        loadedAdLiveData.addSource(adLoader, statusObserver);

        listenNativeAdEvents();
    }

    /**
     * Removes itself on its first change, so it receives at most one result.
     */
    private final Observer<AdResult> loadCompleteObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult result) {
            // Stop observing after the first result
            loadedAdLiveData.removeObserver(loadCompleteObserver);
        }
    };

    public boolean isLoading() {
        // Before the first load, there is no loader and so nothing is loading.
        if (adLoader == null) {
            return false;
        }

        return adLoader.isLoading();
    }

    public AdResult getLoadedAd() {
        // Returns AdResult.EMPTY for an empty key, a registry not yet created, or a key with no
        // entry.
        if (StringUtils.isEmpty(adKey)) {
            return AdResult.EMPTY;
        }

        if (null == adRegistry) {
            return AdResult.EMPTY;
        }

        if (!adRegistry.containsKey(adKey)) {
            return AdResult.EMPTY;
        }

        return adRegistry.get(adKey);
    }

    private final Observer<AdResult> statusObserver = new Observer<AdResult>() {
        @Override
        public void onChanged(AdResult result) {
            // A null result counts as a failure, the same as a result flagged with an error.
            if (result == null || result.error) {
                onAdError();
                return;
            }

            // Ad was loaded

            onAdReady();
        }
    };

    /**
     * Used only for NO_AD: it sets up the LiveData and an empty placement but no context
     * reference, key or loader.
     */
    private NativeFullscreenAd() {
        loadedAdLiveData = new MediatorLiveData<>();
        statusLiveData = new MediatorLiveData<>();
        placementId = "";
    }

    /**
     * A parcel copy holds only adKey; NativeFullscreenActivity uses it just to call getLoadedAd.
     */
    private NativeFullscreenAd(Parcel in) {
        adKey = in.readString();
    }


    /**
     * Displays loaded interstitial (if it is loaded). Does nothing otherwise.
     *
     * @return true if ad can be displayed; false otherwise
     */
    public boolean show() {
        // Fails for NO_AD, which has no reference, and for a context that has been collected.
        if (null == contextRef || null == contextRef.get()) {
            Log.d("NativeFullscreenAd", "show - null context. Skipping.");
            return false;
        }

        // Shows only when a finished load has produced an ad.
        if (isLoading() || !isReady()) {
            Log.d("NativeFullscreenAd", "show - ad not loaded. Skipping.");
            return false;
        }

        // Stored before the activity starts, so its registry lookup finds the ad.
        putLoadedAd(adLoader.getAd());

        // Fresh, loaded ad is ready to be shown
        Context context = contextRef.get();

        Intent fullscreenActIntent = new Intent(context, NativeFullscreenActivity.class);
        fullscreenActIntent.putExtra(ARG_INTERSTITIAL, this);

        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context starts it in its own task.
        if (context.getApplicationContext().equals(context)) {
            // Force flag to start from non-activity context
            fullscreenActIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Registered before startActivity so the activity's first close or destroy event cannot be
        // missed.
        registerEventReceiver();

        context.startActivity(fullscreenActIntent);
        return true;
    }

    private void putLoadedAd(AdResult loadedAd) {
        // A null ad is not stored, so getLoadedAd falls back to EMPTY and the activity finishes.
        if (null == loadedAd) {
            return;
        }

        if (null == adRegistry) {
            adRegistry = new HashMap<>();
        }

        // Replaces any earlier entry under the same key.
        adRegistry.put(adKey, loadedAd);
    }
}
