/*
 * Google Play in-app billing as the pay page and the SDK use it: price lookup, purchase, the
 * page's verification result, and recovery of purchases that were paid but not yet verified.
 */
package com.talrolix.sdk.google.billing;

import java.util.List;

public interface IGooglePlayBillingClient {
    void checkPurchasedItem();

    void checkPurchasedOrders();

    BillingManager getMBillingManager();

    boolean isBillingManagerInited();

    void onDestroy();

    void pay(String skuId, String orderNo);

    void querySkuList(List<String> skuLists);

    void showAlertDialog();

    void verifyOrderFailed();

    void verifyOrderSuccess(String token, String orderNo);
}
