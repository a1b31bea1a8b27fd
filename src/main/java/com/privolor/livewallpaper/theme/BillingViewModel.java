/*
 * Gives the UI access to the billing state held by the application-wide BillingClientLifecycle,
 * which it gets by casting the Application to WaveApp. SKU details are read from the lifecycle's
 * skuDetailsRelay. buySku() turns a SKU into BillingFlowParams emitted on purchaseEvents, and
 * MainActivity subscribes to that stream while resumed and launches the billing flow.
 */
package com.privolor.livewallpaper.theme;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.livewallpaper.theme.billing.BillingClientLifecycle;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;

public class BillingViewModel extends AndroidViewModel {


    private BillingClientLifecycle billingLifecycle;
    private PublishSubject<BillingFlowParams> purchaseEvents;
    private BehaviorSubject<Map<String, SkuDetails>> skuDetailsSubject;

    public BillingViewModel(Application application) {

        super(application);

        purchaseEvents = PublishSubject.create();
        billingLifecycle = ((WaveApp) application).getBillingLifecycle();
        final BehaviorSubject<List<Purchase>> purchaseUpdates =
                billingLifecycle.purchasesRelay;
        skuDetailsSubject = billingLifecycle.skuDetailsRelay;
    }

    @Override
    protected void onCleared() {
        billingLifecycle = null;
        super.onCleared();
    }

    /**
     * Returns null when there is no relay, the relay holds no map yet, or the map has no entry for
     * the given SKU.
     */
    public SkuDetails getSkuDetails(String API_ITEM_SKU_MONTHLY) {
        if (skuDetailsSubject == null) return null;
        if (skuDetailsSubject.getValue() == null) return null;
        return skuDetailsSubject.getValue().get(API_ITEM_SKU_MONTHLY);
    }

    public Observable<BillingFlowParams> getPurchaseUpdates() {
        return purchaseEvents;
    }

    public void buySku(String sku) {
        SkuDetails skuDetails = skuDetailsSubject.getValue() != null ? skuDetailsSubject.getValue().get(sku) : null;
        if (skuDetails == null) {
            Log.e("BillingViewModel", "buy - could not find sku details for " + sku);
            return;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        // A PublishSubject does not replay, so params emitted while no one is subscribed, such as
        // while the activity is paused, are dropped.
        purchaseEvents.onNext(billingFlowParams);
    }
}
