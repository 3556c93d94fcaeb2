/*
 * Runs in-app purchases through a BillingManager bound to the activity from TalroLixSDKInnerProxy,
 * and reports each result to an H5 page through IGoogleBilllingJsApi callbacks. Every constructor
 * sets the callback fields and then calls init(), which builds the BillingManager with a listener
 * that handles setup, purchase updates, cancel, already-owned items and unavailable billing. pay()
 * records the current order number and a per-sku status in PurchaseInfoStorage. Each purchase that
 * reaches onPurchasesUpdated is stored as a "userId|token|orderNo" string, consumed, and its token
 * is sent to the page. checkPurchasedItem and checkPurchasedOrders later replay owned purchases or
 * stored strings through checkOrders, which asks the server to verify them and removes the stored
 * string on success. querySkuList races a 40-second scheduled failure against the sku details
 * query.
 */
package com.talrolix.sdk.google.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.TalroLixSDKInnerProxy;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.PurchaseInfoStorage;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.analytics.CrzyCubeAnalyticsProxy;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrder;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrderRequest;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IGoogleBilllingJsApi;
import com.talrolix.sdk.web.IWebViewActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GooglePlayBillingClient implements IGooglePlayBillingClient {

    private final static String TAG = "GooglePlayBillingClient";
    /**
     * The message code that LooperHandler reacts to.
     */
    private final static int MSG_WHAT_BUY_FAILED = 1;

    /**
     * Set true by pay() and back to false by init() and the verifyOrder callbacks; while true,
     * getProductPriceInfoCallFailed sends nothing to the page, so connect or timeout failures
     * during a purchase do not show up as price-query failures.
     */
    private boolean isPayAction = false;
    private boolean isPaySuccessed;
    /**
     * Set by checkPurchasedItem when Play reports owned purchases and cleared only by init();
     * while it is true, itemAlreadyOwned shows no dialog.
     */
    private boolean haveUnComsumePrder = false;
    /**
     * Every constructor sets this true; billingUnavaible returns without a dialog when it is
     * false.
     */
    private boolean showErrorDialog = false;
    /**
     * Becomes true in onBillingClientSetupFinished only when an init listener was given, and is
     * read by isBillingManagerInited.
     */
    private boolean isGoogleBillingInitSuccessed;

    /**
     * Taken from TalroLixSDKInnerProxy in each constructor; when it is null, init() returns early
     * and mBillingManager stays null.
     */
    private Activity activity;
    private LooperHandler looperHandler;

    private BillingManager mBillingManager;
    private ScheduledExecutorService executorService;
    /**
     * Single-thread scheduler that runs the 40-second timeout of querySkuList; it is shut down
     * when sku rows arrive, when the timeout fires, or in onDestroy.
     */
    private ScheduledExecutorService executorServicex = Executors.newSingleThreadScheduledExecutor();
    private IWebViewActivity.IGoolgePlayBillingInitListener iGoolgePlayBillingInitListener = null;
    private IGoogleBilllingJsApi iJsApi;
    /**
     * Holds the retry dialog once its retry button is pressed in showAlertDialog; checkOrders
     * dismisses it after a verified order or a network failure.
     */
    private AlertDialog dialog;
    /**
     * Loaded once in init(); its id keys the stored purchase strings and its access token goes
     * into the verification request header.
     */
    private User user;
    /**
     * Set by pay(); onPurchasesUpdated pairs every incoming purchase with whatever value it holds
     * at that moment.
     */
    private String orderNo;

    /**
     * 创建GooglePlayBilling客户端
     */
    public GooglePlayBillingClient() {
        // With this constructor both iJsApi and the init listener stay null, so no page callbacks,
        // initSuccess or dismissDialog notices are sent.
        this.activity = new TalroLixSDKInnerProxy().getActivity();
        this.iJsApi = null;
        showErrorDialog = true;
        // init() comes last because it reads activity and returns early when it is null.
        init();
    }


    /**
     * Create GooglePlayBilling Client
     * @param iJsApi javascript callback
     * @param iGoolgePlayBillingInitListener GoolgePlayBilling init listener
     */
    public GooglePlayBillingClient(IGoogleBilllingJsApi iJsApi, IWebViewActivity.IGoolgePlayBillingInitListener iGoolgePlayBillingInitListener) {
        this.iGoolgePlayBillingInitListener = iGoolgePlayBillingInitListener;
        this.activity = new TalroLixSDKInnerProxy().getActivity();
        this.iJsApi = iJsApi;
        showErrorDialog = true;
        init();
    }

    /**
     * Gives setup and dialog notices to the listener but sends no page callbacks, since iJsApi is
     * null.
     */
    public GooglePlayBillingClient(IWebViewActivity.IGoolgePlayBillingInitListener iGoolgePlayBillingInitListener) {
        this.iGoolgePlayBillingInitListener = iGoolgePlayBillingInitListener;
        this.activity = new TalroLixSDKInnerProxy().getActivity();
        this.iJsApi = null;
        showErrorDialog = true;
        init();
    }

    /**
     * Check orders on the server, verify again
     *
     * @param token purchase token
     * @param order order number
     */
    private void checkOrders(final String token, final String order) {

        // Posts the token and order number to verifyGooglePlayIAP and logs an analytics event with
        // a desc label at the start and after each outcome. Only a verified order removes its
        // stored "userId|token|order" string; every other outcome leaves it stored so a later
        // checkPurchasedOrders sends it again.
        CrzyLog.d(TAG, " purchaseToken = " + token);
        CrzyLog.d(TAG, " orderNo = " + order);
        // Returns before any analytics or network call, since the analytics proxy, toasts and
        // dialogs all need the activity.
        if (activity == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("orderNo", order);
        map.put("desc", "开始轮单");
        CrzyCubeAnalyticsProxy.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(map, "checkOrders");
        CrzyPayOrderRequest orderRequest = new CrzyPayOrderRequest(order, token);
        // The header is built from the user's access token and the request JSON, so this relies on
        // init() having loaded user.
        Map<String, String> header = CrzyUtils.createHeader(user.getAccessToken(), orderRequest.toJson());
        Call<CrzyPayOrder> checkOrderCall = TalroLixApplication.getApplication().getMissionService().verifyGooglePlayIAP(orderRequest, header);
        // enqueue runs the request asynchronously; the callbacks below fire later.
        checkOrderCall.enqueue(new Callback<CrzyPayOrder>() {
            @Override
            public void onResponse(Call<CrzyPayOrder> call, Response<CrzyPayOrder> response) {
                CrzyLog.d(TAG, " verifyGooglePlayIAP onResponse");
                //comsume product
                consumePurchasedProduct(token);
                try {
                    // A verified order needs HTTP 200 and a body code of 1. A non-200 status,
                    // another body code, or an exception while reading the body are all logged as
                    // failure, and the stored string is kept.
                    if (response.code() == 200) {
                        CrzyPayOrder crzyPayOrder = response.body();
                        if (crzyPayOrder.code == 1) {
                            CrzyLog.d(TAG, " verifyGooglePlayIAP success");
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("orderNo", order);
                            map.put("desc", "轮单成功");
                            CrzyCubeAnalyticsProxy.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(map, "checkOrders");
                            if (user != null) {
                                // The key must match the format written in onPurchasesUpdated, for
                                // example user 42, token "t", order "A1" gives "42|t|A1"; any
                                // other spelling would leave the entry stored.
                                PurchaseInfoStorage.getInstance().removeSingle(user.getUserId() + "|" + token + "|" + order);
                            }
                            // dialog is set only after the retry button of showAlertDialog is
                            // pressed, so verifications started from other paths finish without
                            // dismissing anything.
                            if (dialog == null || activity == null) {
                            } else {
                                dialog.dismiss();

                                if (iGoolgePlayBillingInitListener != null) {
                                    iGoolgePlayBillingInitListener.dismissDialog();
                                }

                                if (iGoolgePlayBillingInitListener != null) {
                                    iGoolgePlayBillingInitListener.dismissDialog();
                                }
                            }

                        } else {
                            Map<String, String> map = new HashMap<>();
                            map.put("token", token);
                            map.put("orderNo", order);
                            map.put("desc", "轮单失败");
                            CrzyCubeAnalyticsProxy.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(map, "checkOrders");
                        }
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("token", token);
                        map.put("orderNo", order);
                        map.put("desc", "轮单失败");
                        CrzyCubeAnalyticsProxy.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(map, "checkOrders");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Map<String, String> map = new HashMap<>();
                    map.put("token", token);
                    map.put("orderNo", order);
                    map.put("desc", "轮单失败 异常");
                    CrzyCubeAnalyticsProxy.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(map, "checkOrders");
                }
            }

            @Override
            public void onFailure(Call<CrzyPayOrder> call, Throwable t) {
                // On a network failure the user sees a retry toast and the retry dialog, if one is
                // held, is closed; the stored purchase string is untouched, so the next retry
                // sends it again.
                CrzyLog.d(TAG, " verifyGooglePlayIAP onFailure");
                if (activity != null) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.pay_retry_tips), Toast.LENGTH_SHORT).show();
                }
                if (dialog == null || activity == null) {
                } else {
                    dialog.dismiss();

                    if (iGoolgePlayBillingInitListener != null) {
                        iGoolgePlayBillingInitListener.dismissDialog();
                    }
                }
            }
        });
    }

    /**
     * Comsume purchased item on google play
     *
     * @param purchaseToken purchase token of the item
     */
    private void consumePurchasedProduct(String purchaseToken) {
        // Hands the token to BillingManager's async consume; the result arrives in
        // onConsumeFinished, which only logs it. This needs mBillingManager, which exists only
        // when init() had an activity.
        CrzyLog.d(TAG, "comsumeProduct purchaseToken = " + purchaseToken);
        mBillingManager.consumePurchasedItemAsync(purchaseToken);
    }

    /**
     * Sends code 0 and the map {code: 0} to the page's price-info callback; with a true argument
     * nothing is sent, so failures during a purchase stay hidden from that callback.
     */
    private void getProductPriceInfoCallFailed(boolean isPayAction) {
        if (iJsApi != null) {
            Map<String, Object> map = new HashMap<>();
            if (!isPayAction) {
                map.put("code", 0);
                iJsApi.googleBiilingCallback("js_call_get_product_price_info", CrzyUtils.getCallback2H5Data(0, map));
            }
        }
    }

    /**
     * A null row falls back to the failure path using the current isPayAction.
     */
    private void getProductPriceInfoCallSuccessed(SkuRowData skuRowData) {
        if (skuRowData == null) {
            getProductPriceInfoCallFailed(isPayAction);
            return;
        }
        // Sends price, currency code and description with code 1; the raw JSON is parsed into
        // anotherInfo, and if parsing fails that key is left out while the rest is still sent.
        if (iJsApi != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("price", skuRowData.getPrice());
            map.put("currencyCode", skuRowData.getPriceCurrencyCode());
            map.put("description", skuRowData.getDescription());

            try {
                map.put("anotherInfo", new JSONObject(skuRowData.getOrgJson()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            iJsApi.googleBiilingCallback("js_call_get_product_price_info", CrzyUtils.getCallback2H5Data(1, map));
        }
    }

    /**
     * Resets the pay and owned flags, loads the user and creates the BillingManager; the listener
     * below is the only place purchase results enter this class.
     */
    private void init() {
        CrzyLog.d(TAG, "init");
        if (activity == null) {
            return;
        }
        isPayAction = false;
        haveUnComsumePrder = false;
        user = AccountManager.getInstance().getUser();
        /**create BillingManager**/
        mBillingManager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void billingUnavaible() {
                // A dialog can't be built without an activity, so the callback does nothing
                // without one.
                if (activity == null) {
                    return;
                }

                if (!showErrorDialog) {
                    return;
                }

                String title = activity.getResources().getString(R.string.dialog_title);
                String message = activity.getResources().getString(R.string.dialog_messge);
                String positiveButton = activity.getResources().getString(R.string.dialog_negative_bt_text);
                String negativeButton = activity.getResources().getString(R.string.negative_button);
                String neutralButton = activity.getResources().getString(R.string.dialog_tips_google_login);
                // A non-cancelable three-button dialog. Every button and the back key dismiss it
                // and tell the init listener, so the host can close its own dialog. Two of the
                // buttons first check whether the named package is installed and show a toast when
                // it isn't.
                AlertDialog d = new AlertDialog.Builder(activity)
                        .setTitle(title).setMessage(message)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (CrzyUtils.checkAppInstalled(activity, "com.android.vending")) {
                                    CrzyUtils.launchLocalAppDetail(activity, "com.android.vending");
                                } else {
                                    String msg = activity.getResources().getString(R.string.dialog_tips_google_not_install);
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }

                                if (iGoolgePlayBillingInitListener != null) {
                                    iGoolgePlayBillingInitListener.dismissDialog();
                                }
                            }
                        }).setNeutralButton(negativeButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (iGoolgePlayBillingInitListener != null) {
                                    iGoolgePlayBillingInitListener.dismissDialog();
                                }
                            }
                        }).setNegativeButton(neutralButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (CrzyUtils.checkAppInstalled(activity, "com.android.vending")) {
                                    CrzyUtils.launchAppDetail(activity, "1");
                                } else {
                                    String msg = activity.getResources().getString(R.string.dialog_tips_google_not_install);
                                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                }

                                if (iGoolgePlayBillingInitListener != null) {
                                    iGoolgePlayBillingInitListener.dismissDialog();
                                }
                            }
                        }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    dialog.dismiss();
                                    if (iGoolgePlayBillingInitListener != null) {
                                        iGoolgePlayBillingInitListener.dismissDialog();
                                    }
                                }
                                // Returning false leaves the key to default handling; because the
                                // dialog is non-cancelable, only the explicit dismiss above closes
                                // it on back.
                                return false;
                            }
                        }).create();
                d.show();
            }

            @Override
            public void connectFailed() {
                // Uses the current isPayAction, so a connection failure reaches the page only
                // outside a purchase.
                getProductPriceInfoCallFailed(isPayAction);
            }

            @Override
            public void itemAlreadyOwned() {
                if (activity == null) {
                    return;
                }

                // While checkPurchasedItem is consuming and re-verifying owned purchases, the
                // already-owned notice is suppressed.
                if (!haveUnComsumePrder) {
                    String title = activity.getResources().getString(R.string.dialog_title);
                    String message = activity.getResources().getString(R.string.item_already_owned_tips);
                    String negativeButton = activity.getResources().getString(R.string.negative_button);
                    AlertDialog d = new AlertDialog.Builder(activity).setTitle(title)
                            .setMessage(message).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (iGoolgePlayBillingInitListener != null) {
                                        iGoolgePlayBillingInitListener.dismissDialog();
                                    }
                                }
                            }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        dialog.dismiss();
                                        if (iGoolgePlayBillingInitListener != null) {
                                            iGoolgePlayBillingInitListener.dismissDialog();
                                        }
                                    }
                                    return false;
                                }
                            }).create();
                    d.show();
                }
            }

            @Override
            public void onBillingClientSetupFinished() {
                CrzyLog.d(TAG, "Billing Client setup finished");
                // Both initSuccess and the init flag depend on a listener; with the no-arg
                // constructor isBillingManagerInited stays false.
                if (iGoolgePlayBillingInitListener != null){
                    iGoolgePlayBillingInitListener.initSuccess(GooglePlayBillingClient.this);
                    isGoogleBillingInitSuccessed = true;
                }
            }

            @Override
            public void onConsumeFinished(String token, int result) {
                CrzyLog.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);
                CrzyLog.d(TAG, "End consumption flow.");
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                // Every purchase in the list is paired with the single current orderNo, stored,
                // consumed, logged to analytics and passed to the page.
                CrzyLog.d(TAG, "onPurchasesUpdated size = " + purchases.size() + " isPayAction = " + isPayAction + " " + this.toString());
                for (Purchase purchase : purchases) {
                    CrzyLog.d(TAG, "purchase order id = " + purchase.getOrderId() + "\n");
                    CrzyLog.d(TAG, "purchase sku id = " + purchase.getSku() + "\n");
                    CrzyLog.d(TAG, "purchase package name = " + purchase.getPackageName() + "\n");
                    CrzyLog.d(TAG, "purchase purchaseToken = " + purchase.getPurchaseToken() + "\n");
                    CrzyLog.d(TAG, "purchase signature = " + purchase.getSignature() + "\n");
                    CrzyLog.d(TAG, "purchase original Json = " + purchase.getOriginalJson() + "\n");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    CrzyLog.d(TAG, "purchase purchase time = " + simpleDateFormat.format(new Date(purchase.getPurchaseTime())) + "\n");
                    CrzyLog.d(TAG, "\n");
                    //pay process
                    CrzyLog.d(TAG, " pay process");
                    // Cleared for each purchase; verifyOrderSuccess sets it true again.
                    isPaySuccessed = false;
                    final String purchaseToken = purchase.getPurchaseToken();

                    CrzyLog.d(TAG, " purchaseToken = " + purchaseToken);
                    CrzyLog.d(TAG, " orderNo = " + getOrderNo());
                    if (user != null) {
                        // Stored before consuming, so if the app stops before the server confirms,
                        // checkPurchasedOrders can still send the token and order from storage.
                        PurchaseInfoStorage.getInstance().savePurchaseOrderNos(user.getUserId() + "|" + purchaseToken + "|" + getOrderNo());
                    }
                    //consume purchased item
                    consumePurchasedProduct(purchaseToken);
                    CrzyCubeAnalyticsProxy.getInstance(activity).addCrzyCubeAnalyticsEventWithParameterVK(new HashMap<String, String>() {{
                        put("token", purchaseToken);
                        put("orderNo", getOrderNo());
                        put("desc", "支付成功");
                    }}, "returnPayTokenToServer");
                    // Only the page is told here, with code 1 and the token; the stored string is
                    // removed later by verifyOrderSuccess or by a verified checkOrders.
                    returnPayTokenToServer(purchase.getPurchaseToken());
                }
            }

            @Override
            public void onUserCancel() {
                // Tells the page with code 2 and an empty map, then lets the host close its
                // dialog.
                CrzyLog.d(TAG, "returnBillingStatusToServer");
                HashMap<String, Object> map = new HashMap<>();
                if (iJsApi != null) {
                    iJsApi.googleBiilingCallback("js_call_pay_googlebilling", CrzyUtils.getCallback2H5Data(2, map));
                }

                if (iGoolgePlayBillingInitListener != null) {
                    iGoolgePlayBillingInitListener.dismissDialog();
                }
            }

            @Override
            public void timeout() {
                // Handled like connectFailed, so a timeout is reported only when no purchase is in
                // progress.
                getProductPriceInfoCallFailed(isPayAction);
            }
        });

        // Created last with the same activity, which the handler holds only weakly.
        looperHandler = new LooperHandler(activity);
    }

    /**
     * return token to the js callback
     *
     * @param token purchase token
     */
    private void returnPayTokenToServer(String token) {
        // A null token sends nothing; otherwise the page gets {PayToken: token} with code 1 on the
        // pay callback.
        if (token == null) {
            return;
        }
        CrzyLog.d(TAG, "returnPayTokenToServer");
        Map<String, Object> map = new HashMap<>();
        map.put("PayToken", token);
        if (iJsApi != null) {
            iJsApi.googleBiilingCallback("js_call_pay_googlebilling", CrzyUtils.getCallback2H5Data(1, map));
        }
    }

    /**
     * query owned purchases, consume them and verify their orders again
     */
    @Override
    public void checkPurchasedItem() {
        // Asks BillingManager for owned purchases and consumes each one; a purchase is re-verified
        // only when pay() had saved an order number for its sku.
        CrzyLog.d(TAG, "checkPurchasedItem");
        mBillingManager.queryPurchases(new BillingManager.BillingQueryPurchaseListener() {
            @Override
            public void queryPurchaseFailed() {
                // Passes false directly, so the page is told of the failure even while a purchase
                // is in progress.
                getProductPriceInfoCallFailed(false);
            }

            @Override
            public void queryPurchaseSuccess(List<Purchase> purchases) {
                CrzyLog.d(TAG, "queryPurchaseSuccess size = " + purchases.size());
                if (purchases.size() > 0) {
                    // Any owned purchase sets the flag so itemAlreadyOwned stays quiet until
                    // init() runs again.
                    haveUnComsumePrder = true;
                }
                for (Purchase purchase : purchases) {
                    CrzyLog.d(TAG, "purchase order id = " + purchase.getOrderId() + "\n");
                    CrzyLog.d(TAG, "purchase sku id = " + purchase.getSku() + "\n");
                    CrzyLog.d(TAG, "purchase package name = " + purchase.getPackageName() + "\n");
                    CrzyLog.d(TAG, "purchase purchaseToken = " + purchase.getPurchaseToken() + "\n");
                    CrzyLog.d(TAG, "purchase signature = " + purchase.getSignature() + "\n");
                    CrzyLog.d(TAG, "purchase original Json = " + purchase.getOriginalJson() + "\n");
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    CrzyLog.d(TAG, "purchase purchase time = " + simpleDateFormat.format(new Date(purchase.getPurchaseTime())) + "\n");
                    CrzyLog.d(TAG, "\n");

                    String token = purchase.getPurchaseToken();
                    //comsume it
                    consumePurchasedProduct(token);
                    String productId = purchase.getSku();
                    // removePurchaseProcessStatus returns and clears what pay() saved for this
                    // sku; its order_no field supplies the order number for checkOrders.
                    String needThirdPartyOrder = PurchaseInfoStorage.getInstance().removePurchaseProcessStatus(productId);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(needThirdPartyOrder);
                        String order = jsonObject.optString("order_no");
                        // An empty order number or token skips server verification, so that
                        // purchase is only consumed.
                        if (!TextUtils.isEmpty(order) && !TextUtils.isEmpty(token)) {
                            checkOrders(token, order);
                        }
                    } catch (JSONException e) {
                        // Text that is not valid JSON ends here; the purchase has already been
                        // consumed.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * check stored order on server, verify again
     */
    @Override
    public void checkPurchasedOrders() {
        // Sends every stored "userId|token|orderNo" string for the current user through
        // checkOrders again; with no user nothing is replayed.
        CrzyLog.d(TAG, "checkPurchasedOrders");

        if (user == null) {
            return;
        }
        Set<String> purchasedInfos = PurchaseInfoStorage.getInstance().getPurchaseOrderNos(user.getUserId());
        if (purchasedInfos == null || purchasedInfos.size() == 0) {
            CrzyLog.d(TAG, purchasedInfos == null ? " purchase sets = null" : "purchase sets size = 0");
        } else {
            for (String str : purchasedInfos) {
                // split takes a regex, so the pipe is escaped; "42|t|A1" becomes ["42","t","A1"]
                // and leads to checkOrders("t", "A1").
                String[] data = str.split("\\|");
                // Strings with fewer than three parts are skipped and stay in storage.
                if (data.length >= 3) {
                    checkOrders(data[1], data[2]);
                }
            }
        }
    }

    /**
     * @return mBillingManager
     */
    @Override
    public BillingManager getMBillingManager() {
        // Null when init() returned early for lack of an activity.
        return mBillingManager;
    }

    /**
     * get order no
     *
     * @return current order number
     */
    public String getOrderNo() {
        return orderNo;
    }

    @Override
    public boolean isBillingManagerInited() {
        return isGoogleBillingInitSuccessed;
    }

    /**
     * destroy mBillingManager and executorServicex
     */
    @Override
    public void onDestroy() {
        // Releases the BillingManager and stops the pending sku timeout so it cannot fire after
        // the host is gone.
        CrzyLog.d(TAG, "onDestroy");
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }

        if (executorServicex != null) {
            executorServicex.shutdownNow();
        }
    }

    /**
     * pay for sku
     *
     * @param skuId sku to buy
     * @param orderNo order number
     */
    @Override
    public void pay(final String skuId, String orderNo) {
        // Without a BillingManager no purchase flow starts, but the order number and sku status
        // are still recorded below.
        if (mBillingManager != null) {
            // Stays true until verifyOrderSuccess, verifyOrderFailed or init() clears it, and
            // mutes price-info failures until then.
            isPayAction = true;
            mBillingManager.initiatePurchaseFlow(skuId, "inapp");
        }

        // onPurchasesUpdated reads this value when Play returns, so it must be in place before the
        // purchase completes.
        setOrderNo(orderNo);

        //save purchase internal
        PurchaseInfoStorage.getInstance().addPurchaseProcessStatus(skuId, orderNo);

        CrzyLog.d(TAG, "pay isPayAction = " + isPayAction);
    }

    /**
     * Query sku in skuLists, if get empty list return callcackFailed to H5
     *
     * @param skuLists sku list you want to query details
     */
    @Override
    public void querySkuList(List<String> skuLists) {
        // Schedules a failure report 40 seconds ahead, then queries details for the "inapp" type;
        // the first sku row to arrive shuts down the scheduler so the timeout never fires.
        CrzyLog.d(TAG, "querySkuList");
        executorServicex.schedule(new Runnable() {
            @Override
            public void run() {
                CrzyLog.d(TAG, "getProductPriceInfoCallFailed");
                if (activity != null) {
                    // The scheduled task runs on the executor's thread, so the toast is posted to
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getResources().getString(R.string.get_sku_price_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                getProductPriceInfoCallFailed(isPayAction);
                // Stops the scheduler after the timeout has reported.
                executorServicex.shutdownNow();
            }
        }, 40, TimeUnit.SECONDS);

        // Collects one row per returned sku; only the first row is sent to the page.
        final List<SkuRowData> inList = new ArrayList<>();
        mBillingManager.querySkuDetailsAsync("inapp", skuLists, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                int responseCode = billingResult.getResponseCode();
                CrzyLog.d(TAG, "onSkuDetailsResponse responseCode = " + responseCode);
                // A nonzero response code skips parsing, so inList stays empty and the failure
                // branch below reports it.
                if (responseCode != 0) {
                    CrzyLog.d(TAG, "Unsuccessful query for type: inapp. Error code: " + responseCode);
                } else if (skuDetailsList != null
                        && skuDetailsList.size() > 0) {
                    Map<String, SkuDetails> skusWithSkuDetails = new HashMap<String, SkuDetails>();
                    for (SkuDetails details : skuDetailsList) {
                        CrzyLog.d(TAG, "Adding sku: " + details.getSku());
                        CrzyLog.d(TAG, "Adding sku price: " + details.getPrice());
                        CrzyLog.d(TAG, "Adding sku price currency code: " + details.getPriceCurrencyCode());
                        CrzyLog.d(TAG, "Adding sku details: " + details.toString());
                        SkuRowData data =  new SkuRowData(details, "inapp",
                                details.getOriginalJson());
                        inList.add(data);
                        //add skuDetails data to map for TalroLixApplication
                        skusWithSkuDetails.put(details.getSku(), details);
                    }
                    // The application-wide sku map is replaced only when details came back, so a
                    // failed query keeps the earlier cache.
                    if (skusWithSkuDetails.size() > 0) {
                        TalroLixApplication.getApplication().getSkusWithSkuDetails().clear();
                        TalroLixApplication.getApplication().getSkusWithSkuDetails().putAll(skusWithSkuDetails);
                    }
                }

                if (inList.size() != 0) {
                    executorServicex.shutdownNow();
                    // If three skus are queried and all three return, three rows are built but
                    // only inList.get(0) reaches the page.
                    getProductPriceInfoCallSuccessed(inList.get(0));
                } else {
                    getProductPriceInfoCallFailed(isPayAction);
                }
            }
        });

    }


    /**
     * @param orderNo order number of the current purchase
     */
    public void setOrderNo(String orderNo) {
        // Overwritten on each pay(), so a purchase that arrives later is paired with the latest
        // order number.
        this.orderNo = orderNo;
    }

    @Override
    public void showAlertDialog() {
        // Without an activity no dialog is shown.
        if (activity == null) {
            return;
        }

        String title = activity.getResources().getString(R.string.dialog_title);
        String positive = activity.getResources().getString(R.string.dialog_bt_text_retry);
        String negative = activity.getResources().getString(R.string.dialog_bt_text_customer);
        String neutral = activity.getResources().getString(R.string.negative_button);
        // The retry button stores this dialog and runs checkPurchasedOrders without dismissing it;
        // checkOrders closes it after a verified order or a network failure. The other two buttons
        // and the back key dismiss it and notify the init listener.
        AlertDialog d = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GooglePlayBillingClient.this.dialog = (AlertDialog) dialog;
                        checkPurchasedOrders();
                    }
                })
                .setNeutralButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (iGoolgePlayBillingInitListener != null) {
                            iGoolgePlayBillingInitListener.dismissDialog();
                        }
                    }
                }).setNegativeButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (iGoolgePlayBillingInitListener != null) {
                            iGoolgePlayBillingInitListener.dismissDialog();
                        }
                    }
                }).setCancelable(false).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (iGoolgePlayBillingInitListener != null) {
                                iGoolgePlayBillingInitListener.dismissDialog();
                            }
                        }
                        return false;
                    }
                }).create();
        d.show();
    }

    @Override
    public void verifyOrderFailed() {
        // Posts what 9 to the application handler and clears isPayAction, so later price-info
        // failures reach the page again.
        Message msg = new Message();
        msg.what = 9;
        TalroLixApplication.getApplication().getHandler().sendMessage(msg);
        isPayAction = false;
        CrzyLog.d(TAG, "购买商品失败");
    }

    @Override
    public void verifyOrderSuccess(String token, String order) {
        // A null token does nothing, leaving the stored string and isPayAction as they were.
        if (token == null) {
            return;
        }

        CrzyLog.d(TAG, "verifyOrderSuccess purchaseToken = " + token);
        CrzyLog.d(TAG, "verifyOrderSuccess orderNo = " + order);

        if (user != null) {
            // Removes the same "userId|token|order" key that onPurchasesUpdated stored, so
            // checkPurchasedOrders no longer sends it again.
            PurchaseInfoStorage.getInstance().removeSingle(user.getUserId() + "|" + token + "|" + order);
        }
        isPaySuccessed = true;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        // Posts what 8 with the token as obj to the application handler, then clears isPayAction.
        Message msg = new Message();
        msg.what = 8;
        msg.obj = token;
        TalroLixApplication.getApplication().getHandler().sendMessage(msg);
        isPayAction = false;
        CrzyLog.d(TAG, "购买商品成功");
    }


    /**
     * Static, and holding the activity through a WeakReference, so queued messages do not keep the
     * activity alive.
     */
    private static class LooperHandler extends Handler {

        WeakReference<Activity> mWeakReference;

        LooperHandler(Activity activity){
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // On MSG_WHAT_BUY_FAILED it forwards what 9 to the application handler, carrying the
            // purchase_over_time string from the activity's resources.
            if (msg.what == MSG_WHAT_BUY_FAILED) {
                CrzyLog.d(TAG, "购买商品失败");

                Message message = new Message();
                message.what = 9;
                message.obj = mWeakReference.get().getResources().getString(R.string.purchase_over_time);
                TalroLixApplication.getApplication().getHandler().sendMessage(message);
            }
        }
    }
}
