/*
 * Gson request body of IMissionService.verifyGooglePlayIAP: the game's order number and the Google
 * Play purchase token to verify.
 */
package com.talrolix.sdk.google.billing.bean;

import com.talrolix.sdk.talrolix.mission.rquest.BaseRequest;

public class CrzyPayOrderRequest extends BaseRequest {
    public String orderNo;
    public String token;

    public CrzyPayOrderRequest(String orderNo, String token) {
        this.orderNo = orderNo;
        this.token = token;
    }
}
