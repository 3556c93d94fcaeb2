/*
 * Runs the in-app purchase flow on Huawei Mobile Services and reports each result to an optional
 * web page bridge and to the application handler. A purchase begins in buy, which records the
 * order number and opens the cashier screen. The screen's answer comes back through
 * onActivityResult, which saves a userId|purchaseToken|orderNo record, passes the signed purchase
 * data to the page and then checks the signature and consumes the item. On construction, saved
 * records are re-verified with the backend and owned purchases are re-queried, so a purchase that
 * was paid but never confirmed is retried. verifyOrderSuccess removes a record once the backend
 * accepts it.
 */
package com.talrolix.sdk.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.R;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.account.PurchaseInfoStorage;
import com.talrolix.sdk.account.User;
import com.talrolix.sdk.google.billing.bean.CrzyPayOrder;
import com.talrolix.sdk.huawei.bean.HWPayOrderRequest;
import com.talrolix.sdk.huawei.callback.IQueryProductInfoCallback;
import com.talrolix.sdk.huawei.callback.IsEnvReadyCallback;
import com.talrolix.sdk.huawei.callback.ProductInfoCallback;
import com.talrolix.sdk.huawei.callback.PurchaseIntentResultCallback;
import com.talrolix.sdk.huawei.callback.QueryPurchasesCallback;
import com.talrolix.sdk.huawei.common.CipherUtil;
import com.talrolix.sdk.huawei.common.ExceptionHandle;
import com.talrolix.sdk.huawei.common.IapRequestHelper;
import com.talrolix.sdk.huawei.common.Utils;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.IGoogleBilllingJsApi;
import com.talrolix.sdk.web.IWebViewActivity;
import com.huawei.hms.adapter.AvailableAdapter;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class HuaWeiIAPClient implements IHuaWeiIAPClient {
    private static final String TAG = "HuaWeiIAPClient";

    private static final int MSG_WHAT_BUY_FAILED = 1;

    private String orderNo;
    private IapClient mClient;
    private IWebViewActivity iWebViewActivity;
    private boolean isPaySuccessed;
    private ScheduledExecutorService executorService;
    private Activity activity;
    private LooperHandler looperHandler;

    /**
     * Posts a timeout failure to the application handler. It holds the activity only weakly so
     * that a pending message does not keep the activity alive, and it reads the localized text
     * from that activity.
     */
    private static class LooperHandler extends Handler {
        WeakReference<Activity> mWeakReference;

        LooperHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_BUY_FAILED:
                    Log.d(TAG, "购买商品失败");
                    Message message = new Message();
                    message.what = 9;
                    message.obj = mWeakReference.get().getResources().getString(R.string.purchase_over_time);
                    TalroLixApplication.getApplication().getHandler().sendMessage(message);
                    break;
            }
        }
    }

    private User user;
    public HuaWeiIAPClient(Activity activity) {
        this(activity, null, null);
    }
    /**
     * Both bridges are optional: with null arguments every page callback and dialog dismissal in
     * this class is skipped. The client and handler are created before any query, because
     * checkPurchasedOrders and queryPurchases below use mClient and user.
     */
    public HuaWeiIAPClient(Activity activity, IGoogleBilllingJsApi iJsApi, IWebViewActivity iWebViewActivity) {
        this.activity = activity;
        this.iWebViewActivity = iWebViewActivity;
        mClient = Iap.getIapClient(activity);
        looperHandler = new LooperHandler(activity);
        if (null != iJsApi) {
            this.iJsApi = iJsApi;
        }

        // 需在检查未完成订单前获取当前用户
        user = AccountManager.getInstance().getUser();

        // Pending work is resumed only when the availability check returns any value other than 1.
        // Otherwise the saved records stay untouched until a later construction.
        AvailableAdapter availableAdapte = new AvailableAdapter(0);
        int result = availableAdapte.isHuaweiMobileServicesAvailable(activity);
        if (result != 1) {
            CrzyLog.e(TAG, "hms apk installed");
            checkPurchasedOrders();
            queryPurchases();
        } else {
            CrzyLog.e(TAG, "hms apk not installed");
        }
    }

    /**
     * 查询商品信息 -- obtainProductInfo
     *
     * @param productInfoList        商品ID集合
     * @param iQueryPurchaseCallback 查询结果回调
     */
    @Override
    public void queryProducts(List<String> productInfoList, final IQueryProductInfoCallback iQueryPurchaseCallback) {
        // A null result ends the call with no callback at all. A result with a null product list
        // reports failure both to the caller and to the page. On success, the list replaces
        // consumableProducts and one price event per product reaches the page before the caller's
        // onSuccess.
        IapRequestHelper.obtainProductInfo(mClient, productInfoList, 0, new ProductInfoCallback() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                CrzyLog.i(TAG, "obtainProductInfo, success");
                if (null == result) {
                    return;
                }
                if (null != result.getProductInfoList()) {
                    consumableProducts = result.getProductInfoList();

                    for (int i = 0; i < consumableProducts.size(); i++) {
                        getProductPriceInfoCallSuccessed(consumableProducts.get(i));
                    }

                    if (null != iQueryPurchaseCallback) {
                        iQueryPurchaseCallback.onSuccess(result.getProductInfoList());
                    }
                } else {
                    if (null != iQueryPurchaseCallback) {
                        iQueryPurchaseCallback.onFaild();
                    }
                    getProductPriceInfoCallFailed();
                }
            }

            @Override
            public void onFail(Exception e) {
                CrzyLog.e(TAG, "obtainProductInfo: " + e.getMessage());
                ExceptionHandle.handle(activity, e);
                if (null != iQueryPurchaseCallback) {
                    iQueryPurchaseCallback.onFaild();
                }
                getProductPriceInfoCallFailed();
            }
        });
    }

    /**
     * Stays null unless a non-null bridge is passed to the three-argument constructor.
     */
    private IGoogleBilllingJsApi iJsApi;

    /**
     * 购买商品 -- 获取商品购买意图 -- createPurchaseIntent
     *
     * @param productId 商品ID
     * @param orderNo   订单号
     */
    @Override
    public void buy(String productId, String orderNo) {
        // The order number is stored right after the intent request is issued, so onActivityResult
        // can later read it through getOrderNo when it saves the pending record.
        IapRequestHelper.createPurchaseIntent(mClient, productId, 0, new PurchaseIntentResultCallback() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                if (result == null) {
                    CrzyLog.e(TAG, "result is null");
                    return;
                }
                Status status = result.getStatus();
                if (status == null) {
                    CrzyLog.e(TAG, "status is null");
                    return;
                }
                // 拉起收银台页面。
                IapRequestHelper.startResolutionForResult(activity, status, 4002);
            }

            @Override
            public void onFail(Exception e) {
                int errorCode = ExceptionHandle.handle(activity, e);
                if (errorCode != 0) {
                    CrzyLog.e(TAG, "createPurchaseIntent, returnCode: " + errorCode);
                    // For 60051, owned purchases are queried again so the held item can be
                    // consumed. Other non-zero codes are only logged.
                    if (errorCode == 60051) {
                        queryPurchases();
                    }
                }
            }
        });

        setOrderNo(orderNo);
    }

    /**
     * 处理返回结果 -- 登录及支付结果回调
     * onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CrzyLog.i(TAG, "onActivityResult");
        // Request code 2001 handles a sign-in result. Any non-zero code shows a message: 60054
        // gets the region text, and every other code is treated as a cancelled sign-in.
        if (requestCode == 2001) {
            int returnCode = IapClientHelper.parseRespCodeFromIntent(data);
            CrzyLog.i(TAG, "onActivityResult, returnCode: " + returnCode);
            if (returnCode != 0) {
                if (returnCode == 60054) {
                    Utils.showMessage(activity, activity.getResources().getString(R.string.hw_iap_not_available_in_region));
                } else {
                    Utils.showMessage(activity, activity.getResources().getString(R.string.hw_account_login_cancel));
                }
            }
        } else if (requestCode == 4002) {
            if (data == null) {
                CrzyLog.e(TAG, "data is null");
                return;
            }
            // A fresh client is obtained from the activity here instead of using mClient. Both are
            // built from the same activity.
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            switch (purchaseResultInfo.getReturnCode()) {
                case 60000:
                    // 用户取消支付。
                    Utils.showMessage(activity, activity.getResources().getString(R.string.hw_iap_order_canceled));
                    HashMap<String, Object> resultMap = new HashMap<>();

                    if (null != iJsApi) {
                        // Status 2 with an empty map tells the page the payment was cancelled.
                        iJsApi.googleBiilingCallback("js_call_pay_huaweiiap", CrzyUtils.getCallback2H5Data(2, resultMap));
                    }
                    if (iWebViewActivity != null) {
                        iWebViewActivity.dismissDialog();
                    }
                    break;
                case 0:
                    // 用户购买成功，发货。
                    try {
                        Log.d(TAG, "data = " + purchaseResultInfo.getInAppPurchaseData());
                        Log.d(TAG, "sign = " + purchaseResultInfo.getInAppDataSignature());
                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseResultInfo.getInAppPurchaseData());

                        if (null != user) {
                            // The record is saved before the page is told and before consumption.
                            // If the app stops after this point, checkPurchasedOrders finds the
                            // record on the next construction. With user "u1", token "t9" and
                            // order "o5", the saved string is "u1|t9|o5".
                            PurchaseInfoStorage.getInstance().savePurchaseOrderNos(user.getUserId() + "|" + inAppPurchaseData.getPurchaseToken() + "|" + getOrderNo());
                        }
                        // Passes the raw signed data to the page before any local signature check.
                        // consumeProduct then does its own check and may refuse to consume.
                        returnPayTokenToServer(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                        consumeProduct(purchaseResultInfo.getInAppPurchaseData(), purchaseResultInfo.getInAppDataSignature());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 60051:
                    // 用户已拥有该商品，重新查询并消耗。
                case -1:
                    // 订单失败，重新查询。
                    queryPurchases();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does not contact a server itself. It parses the purchase JSON and hands it, with the
     * signature, to the page as status 1 under "inAppPurchaseDetails" and "inAppDataSignature".
     * Null data or a null signature sends nothing, and data that is not valid JSON is only
     * printed.
     */
    private void returnPayTokenToServer(String purchaseData, String sign) {
        if (purchaseData == null) {
            return;
        }
        if (sign == null) {
            return;
        }
        Log.d(TAG, "returnPayTokenToServer");
        try {
            JSONObject jsonObject = new JSONObject(purchaseData);
            HashMap<String, Object> resultMap = new HashMap<>();
            resultMap.put("inAppPurchaseDetails", jsonObject);
            resultMap.put("inAppDataSignature", sign);
            if (null != iJsApi) {
                iJsApi.googleBiilingCallback("js_call_pay_huaweiiap", CrzyUtils.getCallback2H5Data(1, resultMap));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the product list from the latest successful queryProducts, replacing the earlier list.
     * It starts empty.
     */
    private List<ProductInfo> consumableProducts = new ArrayList<>();

    /**
     * Consumes only after three checks pass: data and signature are both non-empty, the signature
     * verifies, and the purchase state is 0. A failed check shows a message or returns silently,
     * so that item is never consumed here.
     */
    private void consumeProduct(String purchaseData, String sign) {
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(sign)) {
            Utils.showMessage(activity, activity.getResources().getString(R.string.hw_iap_purchse_data_error));
            return;
        }

        // The public key is found by resource name at run time, so a host app must define a string
        // resource called huaweiiap_public_key. getIdentifier returns 0 when that resource is
        // missing.
        int base64Key = activity.getResources().getIdentifier("huaweiiap_public_key", "string", activity.getPackageName());
        boolean result = CipherUtil.doCheck(purchaseData, sign, activity.getResources().getString(base64Key));
        if (!result) {
            CrzyLog.e(TAG, "delivery:" + activity.getString(R.string.verify_signature_fail));
            Utils.showMessage(activity, activity.getString(R.string.verify_signature_fail));
            return;
        }

        try {
            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(purchaseData);

            int state = inAppPurchaseData.getPurchaseState();
            if (state != 0) {
                // 未支付成功的订单不消耗。
                return;
            }

            String purchaseToken = inAppPurchaseData.getPurchaseToken();
            String productId = inAppPurchaseData.getProductId();

            // 发起消耗 -- consumeOwnedPurchase
            CrzyLog.i(TAG, "delivery success");
            IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
        } catch (Exception e) {
            CrzyLog.e(TAG, "delivery:" + e.getMessage());
        }
    }

    /**
     * The first step of queryPurchases. The owned-purchase query runs only after the environment
     * reports ready, and an environment failure is passed to ExceptionHandle with no retry.
     */
    private void queryIsReady() {
        if (mClient == null) {
            return;
        }
        IapRequestHelper.isEnvReady(mClient, new IsEnvReadyCallback() {
            @Override
            public void onSuccess() {
                queryPurchaseInternal();
            }

            @Override
            public void onFail(Exception e) {
                CrzyLog.e(TAG, "isEnvReady fail, " + e.getMessage());
                ExceptionHandle.handle(activity, e);
            }
        });
    }

    private void queryPurchaseInternal() {
        if (mClient == null) {
            return;
        }
        // Pairs each purchase entry with the signature at the same index, so it relies on the
        // signature list being in the same order and at least as long. Every entry goes through
        // consumeProduct, where unpaid or badly signed entries are skipped.
        IapRequestHelper.obtainOwnedPurchases(mClient, 0, new QueryPurchasesCallback() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                if (result == null) {
                    CrzyLog.e(TAG, "obtainOwnedPurchases result is null");
                    return;
                }
                CrzyLog.i(TAG, "obtainOwnedPurchases, success");
                if (null != result.getInAppPurchaseDataList()) {
                    List<String> purchaseDataList = result.getInAppPurchaseDataList();
                    List<String> sigList = result.getInAppSignature();
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = sigList.get(i);
                        consumeProduct(purchaseData, signature);
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                CrzyLog.e(TAG, "obtainOwnedPurchases, type=0, " + e.getMessage());
                ExceptionHandle.handle(activity, e);
            }
        });
    }

    /**
     * 重新同步更新权益，没有消耗 --> 重新进行消耗
     */
    @Override
    public void queryPurchases() {
        // Goes through queryIsReady so the owned-purchase query never runs before the environment
        // is ready. It is called from the constructor, after an already-owned error in buy, and
        // for cashier codes 60051 and -1.
        queryIsReady();
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Set by buy and read when onActivityResult builds the saved record. A later buy overwrites it
     * before the earlier cashier result has been handled.
     */
    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    @Override
    public void verifyOrderFailed() {
        // Unlike the handler's timeout path, this failure message carries no text in obj.
        Message message = new Message();
        message.what = 9;
        TalroLixApplication.getApplication().getHandler().sendMessage(message);

        Log.d(TAG, "购买商品失败");
    }

    @Override
    public void verifyOrderSuccess(String purchaseToken, String orderNo) {
        if (purchaseToken == null) {
            return;
        }

        Log.d(TAG, "verifyOrderSuccess purchaseToken = " + purchaseToken);
        Log.d(TAG, "verifyOrderSuccess orderNo = " + orderNo);

        if (null != user) {
            // The key must match the saved string exactly. A token or order number that differs
            // from what onActivityResult stored leaves the record in place, and it is verified
            // again on the next construction.
            PurchaseInfoStorage.getInstance().removeSingle(user.getUserId() + "|" + purchaseToken + "|" + orderNo);
        }

        // Sets the paid flag and stops the executor when one exists. The token then reaches the
        // application handler in obj.
        isPaySuccessed = true;
        if (executorService != null) {
            executorService.shutdownNow();
        }
        Message message = new Message();
        message.what = 8;
        message.obj = purchaseToken;
        TalroLixApplication.getApplication().getHandler().sendMessage(message);

        Log.d(TAG, "购买商品成功");
    }

    /**
     * Reads back the records saved by onActivityResult for the current user and sends each one to
     * backend verification. Without a user, nothing is checked.
     */
    private void checkPurchasedOrders() {
        if (null == user) {
            return;
        }

        Set<String> stringSet = PurchaseInfoStorage.getInstance().getPurchaseOrderNos(user.getUserId());
        if (stringSet == null) {
            Log.d(TAG, " purchase sets = null");
            return;
        }

        // 每条记录格式为 userId|purchaseToken|orderNo
        for (String string : stringSet) {
            // split drops trailing empty strings, so "u1|t9|" gives two parts and is skipped,
            // while "u1|t9|o5" gives ["u1","t9","o5"] and is checked. A null order number was
            // saved as the text "null" and is sent as that string.
            String[] strings = string.split("\\|");
            if (strings.length >= 3) {
                String purchaseToken = strings[1];
                String orderNo = strings[2];

                checkOrders(purchaseToken, orderNo);
            }
        }
    }

    private void checkOrders(final String purchaseToken, final String orderNo) {
        CrzyLog.d(TAG, " purchaseToken = " + purchaseToken);
        CrzyLog.d(TAG, " orderNo = " + orderNo);
        HWPayOrderRequest hwPayOrderRequest = new HWPayOrderRequest(orderNo, purchaseToken);
        // user cannot be null here, because the only caller returns early when it is. The request
        // header is built from the user's access token and the request body as JSON.
        Call<CrzyPayOrder> call = TalroLixApplication.getApplication().getMissionService().verifyHuaWeiIap(hwPayOrderRequest, CrzyUtils.createHeader(user.getAccessToken(), hwPayOrderRequest.toJson()));
        call.enqueue(new retrofit2.Callback<CrzyPayOrder>() {
            @Override
            public void onResponse(Call<CrzyPayOrder> call, Response<CrzyPayOrder> response) {
                CrzyLog.d(TAG, " verifyHuaWeiIap onResponse");
                // Consumption is requested on every HTTP response, before the status is checked.
                // The record is removed only for HTTP 200 with body code 1, so other responses
                // leave it for the next check.
                IapRequestHelper.consumeOwnedPurchase(mClient, purchaseToken);
                try {
                    if (response.code() == 200) {
                        // A response without a body throws here. The catch below only prints it,
                        // and the record is kept.
                        if (1 == response.body().code) {
                            // 成功
                            CrzyLog.d(TAG, " verifyHuaWeiIap onResponse success");
                            if (null != user) {
                                PurchaseInfoStorage.getInstance().removeSingle(user.getUserId() + "|" + purchaseToken + "|" + orderNo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CrzyPayOrder> call, Throwable t) {
                CrzyLog.d(TAG, " verifyHuaWeiIap onFailure");
                if (activity != null) {
                    // On a network failure the record stays stored and the user is told to retry.
                    // No automatic retry is scheduled here.
                    Utils.showMessage(activity, activity.getResources().getString(R.string.pay_retry_tips));
                }

            }
        });
    }

    private void getProductPriceInfoCallFailed() {
        if (null != iJsApi) {
            Map<String, Object> resultMap = new HashMap<>();
            // The page receives status 0 with code 0, whether the whole query failed, the list was
            // missing or one entry was null.
            resultMap.put("code", 0);
            iJsApi.googleBiilingCallback("js_call_get_product_price_info", CrzyUtils.getCallback2H5Data(0, resultMap));
        }
    }

    /**
     * Sends one status 1 event per product with price, currency code, description, and the product
     * ID wrapped under "anotherInfo". A null entry sends the failure event instead, so the page
     * can get a mix of success and failure events from a single query.
     */
    private void getProductPriceInfoCallSuccessed(ProductInfo productInfo) {
        if (null == productInfo) {
            getProductPriceInfoCallFailed();
            return;
        }
        if (null != iJsApi) {
            Map<String, Object> resultMap = new HashMap<>();
            resultMap.put("price", productInfo.getPrice());
            resultMap.put("currencyCode", productInfo.getCurrency());
            resultMap.put("description", productInfo.getProductDesc());
            JSONObject productIdObject = new JSONObject();
            try {
                productIdObject.put("productId", productInfo.getProductId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            resultMap.put("anotherInfo", productIdObject);
            iJsApi.googleBiilingCallback("js_call_get_product_price_info", CrzyUtils.getCallback2H5Data(1, resultMap));
        }
    }
}
