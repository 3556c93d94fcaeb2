/*
 * Stand-in for the Google Play Billing Library (2.x-3.x shape), which can't be had here. The sku
 * details come from the catalog file billing-catalog.json on the class path (as the Play Console
 * would hold them), matched by the ids asked for. The store answers unpaid: a purchase flow ends
 * with USER_CANCELED and nothing is owned. Only a test may set PAID to true; then a purchase flow
 * makes an owned purchase that stays owned until it is consumed. Results reach the listeners on the
 * main thread, as the library's do.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /** Unpaid unless a test sets it; no start, setting or main code may set it. */
    public static volatile boolean PAID = false;

    /** Purchases owned and not yet consumed, as the store keeps them for this account. */
    private static final List<Purchase> OWNED = new ArrayList<>();

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A purchases listener and pending purchases are required");
            }
            return new BillingClient(context, listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * In this stub the connection always succeeds with OK on a later main-looper turn; the real
     * library binds to the Play Store service and can report errors such as BILLING_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result;
        final List<SkuDetails> found = new ArrayList<>();
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        } else {
            try {
                JSONArray catalog = readCatalog();
                for (int i = 0; i < catalog.length(); i++) {
                    JSONObject item = catalog.getJSONObject(i);
                    if (params.getSkusList().contains(item.optString("productId"))
                            && params.getSkuType().equals(item.optString("type"))) {
                        found.add(new SkuDetails(item.toString()));
                    }
                }
                result = new BillingResult(BillingResponseCode.OK);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("billing-catalog.json is unreadable", e);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, found);
            }
        });
    }

    /**
     * This stub shows no purchase screen, and the outcome depends only on PAID and the owned list;
     * the real library opens the Play purchase flow and lets the user decide.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        final SkuDetails sku = params.getSkuDetails();
        final BillingResult result;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (OWNED) {
            if (!PAID) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED);
            } else if (ownedPurchase(sku.getSku()) != null) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            } else {
                try {
                    JSONObject json = new JSONObject()
                            .put("orderId", "GPA." + UUID.randomUUID())
                            .put("packageName", context.getPackageName())
                            .put("productId", sku.getSku())
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0)
                            .put("purchaseToken", UUID.randomUUID().toString());
                    Purchase purchase = new Purchase(json.toString(), "");
                    OWNED.add(purchase);
                    bought.add(purchase);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                result = new BillingResult(BillingResponseCode.OK);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, bought.isEmpty() ? null : bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result;
        if (!ready) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        } else {
            synchronized (OWNED) {
                Purchase owned = null;
                for (Purchase p : OWNED) {
                    if (p.getPurchaseToken().equals(params.getPurchaseToken())) {
                        owned = p;
                    }
                }
                result = new BillingResult(OWNED.remove(owned) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (OWNED) {
            if (SkuType.INAPP.equals(skuType)) {
                list.addAll(OWNED);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    private static Purchase ownedPurchase(String sku) {
        for (Purchase p : OWNED) {
            if (p.getSku().equals(sku)) {
                return p;
            }
        }
        return null;
    }

    private static JSONArray readCatalog() throws IOException, JSONException {
        InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing-catalog.json");
        if (in == null) {
            throw new IOException("billing-catalog.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }
}
