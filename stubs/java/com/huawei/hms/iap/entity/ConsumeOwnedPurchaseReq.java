/*
 * Stand-in for HMS IAP's ConsumeOwnedPurchaseReq (Huawei Mobile Services is not served): the
 * purchase to consume.
 */
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {

    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
