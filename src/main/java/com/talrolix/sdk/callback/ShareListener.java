/*
 * No-op IShareListener in which every callback has an empty body, so a subclass can override only
 * the callbacks it needs.
 */
package com.talrolix.sdk.callback;

import org.json.JSONObject;

public class ShareListener implements IShareListener {
    @Override
    public void shareSuccess(JSONObject extras) {

    }

    @Override
    public void shareFail(JSONObject extras) {

    }

    @Override
    public void shareWindowClose(JSONObject extras) {

    }

    @Override
    public void onDynamicLinkCallback(String dynamicLink, JSONObject extras) {

    }
}
