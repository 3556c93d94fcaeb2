/*
 * All methods are static and keep no state, so the caller owns the IapClient and passes it to each
 * call. Most of them start an asynchronous HMS task and return at once. The result then arrives
 * through the listeners attached to that task, which forward to the caller's callback.
 * consumeOwnedPurchase takes no callback and only logs its outcome. startResolutionForResult is
 * the one synchronous method: it opens the page carried by a Status, and that page's answer comes
 * back through the activity's onActivityResult rather than through a callback.
 */
package com.talrolix.sdk.huawei.common;

import android.app.Activity;

import com.talrolix.sdk.huawei.callback.IsEnvReadyCallback;
import com.talrolix.sdk.huawei.callback.ProductInfoCallback;
import com.talrolix.sdk.huawei.callback.PurchaseIntentResultCallback;
import com.talrolix.sdk.huawei.callback.QueryPurchasesCallback;
import com.talrolix.sdk.uitl.CrzyLog;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

import java.util.List;

/**
 * The HMS IAP requests of HuaWeiIAPClient: each builds its request, calls the IapClient and hands
 * the outcome to the given callback.
 */
public class IapRequestHelper {

    private static final String TAG = "IapRequestHelper";

    /**
     * 查询商品信息
     */
    public static void obtainProductInfo(IapClient iapClient, List<String> productIds, int priceType, final ProductInfoCallback callback) {
        // priceType is passed through without checks and decides which kind of product the store
        // looks up for these ids.
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(priceType);
        req.setProductIds(productIds);
        // Both listeners go on the same task, so for each query the callback gets either onSuccess
        // with the result or onFail with the exception.
        iapClient.obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * 获取商品购买意图
     */
    public static void createPurchaseIntent(IapClient iapClient, String productId, int priceType, final PurchaseIntentResultCallback callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        // The PurchaseIntentResult is handed over as it is; this helper starts no payment page.
        iapClient.createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * 拉起 status 所带的页面，结果以 requestCode 回到 activity 的 onActivityResult
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        // With no Status or no resolution, only a log line results: no page opens and no
        // onActivityResult arrives for requestCode. ExceptionHandle.handle still returns 0 after
        // calling this.
        if (status == null || !status.hasResolution()) {
            CrzyLog.e(TAG, "status has no resolution");
            return;
        }
        // The activity has to handle requestCode in onActivityResult to learn the outcome;
        // ExceptionHandle passes 2001.
        status.startResolutionForResult(activity, requestCode);
    }

    /**
     * 消耗商品
     */
    public static void consumeOwnedPurchase(IapClient iapClient, String purchaseToken) {
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        // The consume outcome is only logged, so callers have no way to learn whether it
        // succeeded.
        iapClient.consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                CrzyLog.i(TAG, "consumeOwnedPurchase success");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                CrzyLog.e(TAG, "consumeOwnedPurchase fail, " + e.getMessage());
            }
        });
    }

    /**
     * 检查支付环境
     */
    public static void isEnvReady(IapClient iapClient, final IsEnvReadyCallback callback) {
        // The IsEnvReadyResult is dropped; reaching the success listener is the whole answer.
        iapClient.isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                callback.onSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * 查询已购未消耗的商品
     */
    public static void obtainOwnedPurchases(IapClient iapClient, int priceType, final QueryPurchasesCallback callback) {
        // priceType filters which owned purchases the query returns.
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(priceType);
        iapClient.obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }
}
