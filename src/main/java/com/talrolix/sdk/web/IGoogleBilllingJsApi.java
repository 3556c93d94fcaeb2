package com.talrolix.sdk.web;

import org.json.JSONObject;

/**
 * Delivers an asynchronous store result to the page callback parked under a key.
 */
public interface IGoogleBilllingJsApi {
    void googleBiilingCallback(String key, JSONObject obj);
}
