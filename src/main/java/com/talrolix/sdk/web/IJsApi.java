package com.talrolix.sdk.web;

import org.json.JSONObject;

/**
 * Delivers an asynchronous result to the page callback parked under a key.
 */
public interface IJsApi {
    void callback(String key, JSONObject obj);
}
