/*
 * obtainOwnedPurchases passes the OwnedPurchasesResult straight through on success; onFail
 * receives the task's failure exception.
 */
package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.OwnedPurchasesResult;

/**
 * Answer of IapRequestHelper.obtainOwnedPurchases.
 */
public interface QueryPurchasesCallback {

    void onSuccess(OwnedPurchasesResult result);

    void onFail(Exception e);
}
