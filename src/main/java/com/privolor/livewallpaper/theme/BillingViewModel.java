package com.privolor.livewallpaper.theme;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.a;

import com.android.billingclient.api.f_2;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.livewallpaper.theme.billing.BillingClientLifecycle;

import io.reactivex.o;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Map;

public class BillingViewModel extends a {


    private BillingClientLifecycle billingLifecycle;
    /**
     * purchaseEvents is a PublishSubject, so a purchase emitted while nothing observes it is not
     * replayed later.
     */
    private PublishSubject<f_2> purchaseEvents;
    private io.reactivex.subjects.a<Map<String, k>> skuDetailsSubject;

    public BillingViewModel(Application application) {

        super(application);

        purchaseEvents = PublishSubject.k();
        billingLifecycle = ((WaveApp) application).getBillingLifecycle();
        final io.reactivex.subjects.a<List<i>> purchaseUpdates =
                billingLifecycle.purchasesRelay;
        skuDetailsSubject = billingLifecycle.skuDetailsRelay;
    }

    @Override
    protected void b() {
        billingLifecycle = null;
        super.b();
    }

    /**
     * Returns null when the relay is missing, holds no map yet, or has no entry for the given sku.
     */
    public k getSkuDetails(String API_ITEM_SKU_MONTHLY) {
        if (skuDetailsSubject == null) return null;
        if (skuDetailsSubject.k() == null) return null;
        return skuDetailsSubject.k().get(API_ITEM_SKU_MONTHLY);
    }

    public o<f_2> getPurchaseUpdates() {
        return purchaseEvents;
    }

    public void buySku(String sku) {
        k skuDetails = skuDetailsSubject.k() != null ? skuDetailsSubject.k().get(sku) : null;
        // Without sku details no billing flow is emitted; the attempt is only logged.
        if (skuDetails == null) {
            Log.e("BillingViewModel", "buy - could not find sku details for " + sku);
            return;
        }
        f_2 billingFlowParams = f_2.l()
                .a(skuDetails)
                .a();

        purchaseEvents.b(billingFlowParams);
    }
}
