// Stand-in for Play Billing's BillingClient, which is not served. The Play Store is not here: the catalogue of
// products and prices is the data file billing-catalogue.json (stubs/resources), a purchase flow answers unpaid
// (the user cancels), and only a test's own call, testPurchase, makes a purchase. Owned purchases are kept in the
// app's preferences, as the Play Store keeps them for the device; answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BillingClient {
    private static final Set<BillingClient> connected = new CopyOnWriteArraySet<>();

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final SharedPreferences owned;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.owned = context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connected.add(this);
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected.remove(this);
    }

    /**
     * Answers without checking that startConnection was called, unlike Play Billing, which answers
     * SERVICE_DISCONNECTED when not ready; a missing or malformed catalogue gives ERROR with an
     * empty list.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        int code = BillingResponseCode.OK;
        try {
            JSONArray catalogue = new JSONArray(readCatalogue());
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                if (params.type.equals(product.getString("type")) && params.skus.contains(product.getString("productId"))) {
                    found.add(new SkuDetails(product.toString()));
                }
            }
        } catch (IOException | JSONException e) {
            code = BillingResponseCode.ERROR;
        }
        int responseCode = code;
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(responseCode), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (String json : owned.getStringSet(skuType, new HashSet<>())) {
            try {
                purchases.add(new Purchase(json, ""));
            } catch (JSONException ignored) {
            }
        }
        return new Purchase.PurchasesResult(purchases);
    }

    /** Shows no payment sheet: the user leaves without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (String type : new String[]{SkuType.INAPP, SkuType.SUBS}) {
            Set<String> updated = new HashSet<>();
            for (String json : owned.getStringSet(type, new HashSet<>())) {
                try {
                    JSONObject purchase = new JSONObject(json);
                    if (params.purchaseToken.equals(purchase.getString("purchaseToken"))) {
                        purchase.put("acknowledged", true);
                    }
                    updated.add(purchase.toString());
                } catch (JSONException ignored) {
                }
            }
            owned.edit().putStringSet(type, updated).apply();
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * For tests only: the user buys the product, as if the payment had gone through, and the connected clients
     * hear of it.
     */
    public static void testPurchase(Context context, String sku, String skuType) throws JSONException {
        SharedPreferences owned = context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
        Set<String> purchases = new HashSet<>(owned.getStringSet(skuType, new HashSet<>()));
        purchases.add(new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku)
                .put("acknowledged", false).toString());
        owned.edit().putStringSet(skuType, purchases).apply();
        for (BillingClient client : connected) {
            List<Purchase> all = new ArrayList<>(client.queryPurchases(SkuType.INAPP).getPurchasesList());
            all.addAll(client.queryPurchases(SkuType.SUBS).getPurchasesList());
            client.handler.post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), all));
        }
    }

    private static String readCatalogue() throws IOException {
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.json")) {
            if (in == null) {
                throw new IOException("billing-catalogue.json not found");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases, unlike Play Billing, which throws
         * for either.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
