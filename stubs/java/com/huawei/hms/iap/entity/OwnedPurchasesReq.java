/*
 * Stand-in for HMS IAP's OwnedPurchasesReq (Huawei Mobile Services is not served).
 */
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {

    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
