/*
 * Holds the Play Billing client for one GooglePlayBillingClient: connects on creation, runs each
 * request once the connection is up (requests made before that wait for it), and turns the
 * library's results into BillingUpdatesListener calls. The sku details a purchase needs are taken
 * from TalroLixApplication.getSkusWithSkuDetails(), which the price lookup fills, or queried first.
 * After destroy() no request runs.
 */
package com.talrolix.sdk.google.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.uitl.CrzyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * mWaitingRequests also serves as the lock for mIsServiceConnected and mDestroyed, so checking the
 * state, queuing a request and draining the queue cannot interleave; queued requests are always
 * run outside the lock.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    public interface BillingUpdatesListener {
        void billingUnavaible();

        void connectFailed();

        void itemAlreadyOwned();

        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onUserCancel();

        void timeout();
    }

    public interface BillingQueryPurchaseListener {
        void queryPurchaseFailed();

        void queryPurchaseSuccess(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Requests made before the connection is up, in the order they were made.
     */
    private final List<Runnable> mWaitingRequests = new ArrayList<>();
    /**
     * True from an OK setup until a disconnect or destroy().
     */
    private boolean mIsServiceConnected;
    /**
     * Never reset once set, so every later and every queued request is dropped.
     */
    private boolean mDestroyed;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The manager is its own purchases listener, so every purchase result arrives at
        // onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                CrzyLog.d(TAG, "Setup finished. Response code: " + code);
                if (code == BillingResponseCode.OK) {
                    List<Runnable> waiting;
                    synchronized (mWaitingRequests) {
                        // When destroy() came before setup finished, nothing runs and the listener
                        // is not told.
                        if (mDestroyed) {
                            return;
                        }
                        mIsServiceConnected = true;
                        // The queue is copied and cleared under the lock and run after it, so a
                        // request that queues another, as initiatePurchaseFlow does through
                        // querySkuDetailsAsync, neither changes the list being walked nor runs
                        // while the lock is held.
                        waiting = new ArrayList<>(mWaitingRequests);
                        mWaitingRequests.clear();
                    }
                    // The listener hears of the setup before any queued request runs.
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                    for (Runnable request : waiting) {
                        request.run();
                    }
                } else {
                    // On a failed setup, the queued requests stay in the list.
                    reportFailure(code);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (mWaitingRequests) {
                    // Requests made after a disconnect are queued again, waiting for an OK setup.
                    mIsServiceConnected = false;
                }
                mBillingUpdatesListener.connectFailed();
            }
        });
    }

    /**
     * Runs the request now when connected, else when the connection is up; drops it once destroyed.
     */
    private void executeServiceRequest(Runnable request) {
        // Checking the state and queuing under the same lock the setup callback uses means a
        // request cannot be added just after the queue was drained and then be left behind.
        synchronized (mWaitingRequests) {
            if (mDestroyed) {
                CrzyLog.d(TAG, "billing client destroyed, request dropped");
                return;
            }
            if (!mIsServiceConnected) {
                mWaitingRequests.add(request);
                return;
            }
        }
        request.run();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        CrzyLog.d(TAG, "onPurchasesUpdated response code: " + code);
        if (code == BillingResponseCode.OK) {
            // OK with a null purchase list produces no listener call at all.
            if (purchases != null) {
                mBillingUpdatesListener.onPurchasesUpdated(purchases);
            }
        } else if (code == BillingResponseCode.USER_CANCELED) {
            mBillingUpdatesListener.onUserCancel();
        } else if (code == BillingResponseCode.ITEM_ALREADY_OWNED) {
            mBillingUpdatesListener.itemAlreadyOwned();
        } else {
            reportFailure(code);
        }
    }

    /**
     * Tells the listener why the connection or a purchase failed.
     */
    private void reportFailure(int code) {
        // BILLING_UNAVAILABLE maps to billingUnavaible and SERVICE_TIMEOUT to timeout; every other
        // code, including purchase errors such as ERROR, is reported as connectFailed.
        if (code == BillingResponseCode.BILLING_UNAVAILABLE) {
            mBillingUpdatesListener.billingUnavaible();
        } else if (code == BillingResponseCode.SERVICE_TIMEOUT) {
            mBillingUpdatesListener.timeout();
        } else {
            mBillingUpdatesListener.connectFailed();
        }
    }

    public void querySkuDetailsAsync(final String itemType, final List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
                mBillingClient.querySkuDetailsAsync(params, listener);
            }
        });
    }

    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Details cached by the price lookup let the purchase start without another query.
                SkuDetails details = TalroLixApplication.getApplication().getSkusWithSkuDetails().get(skuId);
                if (details != null) {
                    launchBillingFlow(details);
                    return;
                }
                // This goes through executeServiceRequest again; since the service is connected
                // here it runs at once, unless a disconnect came in between, in which case it
                // waits in the queue.
                querySkuDetailsAsync(billingType, Collections.singletonList(skuId), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK
                                && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            // Only one sku was asked for, so the first entry is taken.
                            launchBillingFlow(skuDetailsList.get(0));
                        } else {
                            // A failed query is reported as a failed purchase; an OK result with
                            // an empty list reaches onPurchasesUpdated with OK and null, so the
                            // listener hears nothing.
                            onPurchasesUpdated(billingResult, null);
                        }
                    }
                });
            }
        });
    }

    private void launchBillingFlow(SkuDetails details) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
        BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
        // On OK, the purchase sheet is shown and its result arrives later through
        // onPurchasesUpdated; any other code is mapped at once.
        if (result.getResponseCode() != BillingResponseCode.OK) {
            onPurchasesUpdated(result, null);
        }
    }

    public void consumePurchasedItemAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        // The library's response code is passed on as it is, with the token it
                        // reports.
                        mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    public void queryPurchases(final BillingQueryPurchaseListener listener) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Only in-app items are asked for; subscriptions are not included.
                Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    List<Purchase> purchases = result.getPurchasesList();
                    // A null list becomes an empty one, so the listener always gets a list.
                    listener.queryPurchaseSuccess(purchases == null ? new ArrayList<Purchase>() : purchases);
                } else {
                    listener.queryPurchaseFailed();
                }
            }
        });
    }

    public void destroy() {
        CrzyLog.d(TAG, "Destroying the manager.");
        synchronized (mWaitingRequests) {
            mDestroyed = true;
            mIsServiceConnected = false;
            // Queued requests are dropped and never run, even if a setup callback arrives later.
            mWaitingRequests.clear();
        }
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }
}
