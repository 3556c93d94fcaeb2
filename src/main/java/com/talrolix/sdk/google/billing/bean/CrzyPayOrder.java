/*
 * Gson body of IMissionService.verifyGooglePlayIAP and verifyHuaWeiIap: code 1 means the server
 * verified the purchase.
 */
package com.talrolix.sdk.google.billing.bean;

public class CrzyPayOrder {
    public int code;
}
