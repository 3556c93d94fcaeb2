/*
 * Callback interface for share results, window closing and a delivered dynamic link, each carrying
 * a JSON extras object.
 */
package com.talrolix.sdk.callback;

import org.json.JSONObject;

public interface IShareListener {
    //分享成功
    void shareSuccess (JSONObject extras);
    //分享失败
    void shareFail(JSONObject extras);
    //分享窗口关闭
    void shareWindowClose(JSONObject extras);


    void onDynamicLinkCallback(String dynamicLink,JSONObject extras);

}
