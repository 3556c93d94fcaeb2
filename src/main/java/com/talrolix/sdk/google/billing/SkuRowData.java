/*
 * One row of sku details from Google Play: price, currency and description, with the store's
 * original JSON of the sku.
 */
package com.talrolix.sdk.google.billing;

import com.android.billingclient.api.SkuDetails;

public class SkuRowData {

    private final String price;
    private final String priceCurrencyCode;
    private final String description;
    private final String orgJson;

    public SkuRowData(SkuDetails details, String billingType, String orgJson) {
        this.price = details.getPrice();
        this.priceCurrencyCode = details.getPriceCurrencyCode();
        this.description = details.getDescription();
        this.orgJson = orgJson;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getDescription() {
        return description;
    }

    public String getOrgJson() {
        return orgJson;
    }
}
