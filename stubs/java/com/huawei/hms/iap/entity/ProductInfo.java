/*
 * Stand-in for HMS IAP's ProductInfo (Huawei Mobile Services is not served): one product of the
 * store catalog.
 */
package com.huawei.hms.iap.entity;

/**
 * Holds one catalog product's id, name, description, display price, price in micros and currency,
 * fixed at construction.
 */
public class ProductInfo {

    private final String productId;
    private final String productName;
    private final String productDesc;
    private final String price;
    private final long microsPrice;
    private final String currency;

    public ProductInfo(String productId, String productName, String productDesc, String price,
                       long microsPrice, String currency) {
        this.productId = productId;
        this.productName = productName;
        this.productDesc = productDesc;
        this.price = price;
        this.microsPrice = microsPrice;
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getPrice() {
        return price;
    }

    public long getMicrosPrice() {
        return microsPrice;
    }

    public String getCurrency() {
        return currency;
    }
}
