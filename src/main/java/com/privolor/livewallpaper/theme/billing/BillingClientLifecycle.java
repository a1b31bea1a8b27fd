/*
 * Keeps one Play Billing client per Application, tied to a lifecycle owner: ON_CREATE builds and
 * connects it, and ON_DESTROY ends the connection. Successful setup queries the details of the
 * four SKUs and the owned purchases. Each successful purchase flow queries the purchases again.
 * Results go out on two BehaviorSubjects, so a late subscriber gets the last published value.
 */
package com.privolor.livewallpaper.theme.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one connection to Play Billing, open while the screen that observes it exists. It
 * publishes the product details of the paywall's SKUs and the complete list of owned purchases.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * One-time and subscription products are kept apart because each details query takes a single
     * SKU type.
     */
    private static final List<String> INAPP_SKUS = Arrays.asList("lifetime_60");
    private static final List<String> SUBS_SKUS = Arrays.asList("annual_34", "monthly_14", "monthly_1_99");

    private static volatile BillingClientLifecycle instance;

    public final BehaviorSubject<List<Purchase>> purchasesRelay = BehaviorSubject.create();
    public final BehaviorSubject<Map<String, SkuDetails>> skuDetailsRelay = BehaviorSubject.create();

    private final Application app;
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private BillingClient billingClient;

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * Double-checked locking on the volatile field. A call with a different Application replaces
     * the instance.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if (instance == null || instance.app != app) {
            synchronized (BillingClientLifecycle.class) {
                if (instance == null || instance.app != app) {
                    instance = new BillingClientLifecycle(app);
                }
            }
        }
        return instance;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        // Play Billing refuses to build a client without pending purchases enabled. Each ON_CREATE
        // builds a new client, because one ended in destroy cannot be reconnected.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        billingClient.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // A failed setup publishes nothing, so both relays stay empty.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            querySkuDetails(BillingClient.SkuType.INAPP, INAPP_SKUS);
            querySkuDetails(BillingClient.SkuType.SUBS, SUBS_SKUS);
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Nothing reconnects here; the relays keep their last values.
        Log.d("BillingLifecycle", "onBillingServiceDisconnected");
    }

    /**
     * Cancelled or failed flows leave the published purchases as they are.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The purchases argument is ignored and the full list is queried again, so the relay
        // always holds every owned purchase, not just the changed ones.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        }
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the code for starting the flow is returned; the outcome arrives later in
        // onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity, params).getResponseCode();
    }

    public void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The result is only logged; the purchases relay is not refreshed afterwards.
        billingClient.acknowledgePurchase(params, result ->
                Log.d("BillingLifecycle", "acknowledgePurchase " + result.getResponseCode()));
    }

    private void querySkuDetails(String skuType, List<String> skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
        billingClient.querySkuDetailsAsync(params, (result, list) -> {
            // Both queries fill one shared map, and each publish sends a copy. For example, if the
            // INAPP answer arrives first, the relay gets one entry, then four once SUBS answers.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (SkuDetails details : list) {
                    skuDetails.put(details.getSku(), details);
                }
                skuDetailsRelay.onNext(new HashMap<>(skuDetails));
            }
        });
    }

    private void queryPurchases() {
        // A synchronous query of both types, with INAPP purchases listed before subscriptions.
        List<Purchase> purchases = new ArrayList<>(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
        purchases.addAll(billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList());
        purchasesRelay.onNext(purchases);
    }
}
