/*
 * createPurchaseIntent hands over the PurchaseIntentResult just as the task returned it; onFail
 * receives the failure exception.
 */
package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.PurchaseIntentResult;

/**
 * Answer of IapRequestHelper.createPurchaseIntent.
 */
public interface PurchaseIntentResultCallback {

    void onSuccess(PurchaseIntentResult result);

    void onFail(Exception e);
}
