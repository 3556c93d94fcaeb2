package com.talrolix.sdk.huawei;

import android.content.Intent;

import com.talrolix.sdk.huawei.callback.IQueryProductInfoCallback;

import java.util.List;

/**
 * Huawei in-app purchases for the SDK's pay page and the game's product list.
 */
public interface IHuaWeiIAPClient {

    void queryProducts(List<String> productInfoList, IQueryProductInfoCallback iQueryPurchaseCallback);

    void buy(String productId, String orderNo);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void queryPurchases();

    void verifyOrderFailed();

    void verifyOrderSuccess(String purchaseToken, String orderNo);
}
