package com.talrolix.sdk.huawei.callback;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.List;

/**
 * Hears the products a price query found, or that it failed.
 */
public interface IQueryProductInfoCallback {

    void onSuccess(List<ProductInfo> productInfoList);

    void onFaild();
}
