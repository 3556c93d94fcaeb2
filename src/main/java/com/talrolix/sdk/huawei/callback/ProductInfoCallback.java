/*
 * obtainProductInfo passes the ProductInfoResult through unchanged; onFail receives the task's
 * failure exception.
 */
package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.ProductInfoResult;

/**
 * Answer of IapRequestHelper.obtainProductInfo.
 */
public interface ProductInfoCallback {

    void onSuccess(ProductInfoResult result);

    void onFail(Exception e);
}
