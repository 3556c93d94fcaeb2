/*
 * Gson request body of IMissionService.verifyHuaWeiIap: the game's order number and the Huawei IAP
 * purchase token to verify.
 */
package com.talrolix.sdk.huawei.bean;

import com.talrolix.sdk.talrolix.mission.rquest.BaseRequest;

public class HWPayOrderRequest extends BaseRequest {
    public String orderNo;
    public String purchaseToken;

    public HWPayOrderRequest(String orderNo, String purchaseToken) {
        this.orderNo = orderNo;
        this.purchaseToken = purchaseToken;
    }
}
