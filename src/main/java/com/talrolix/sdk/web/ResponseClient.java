/*
 * The JSON handed to every game listener with an outcome: the caller's request id, whether the
 * call succeeded and the error text ("requestId", "result", "error"; a null part is left out).
 */
package com.talrolix.sdk.web;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseClient {
    private final String requestId;
    private final boolean result;
    private final String error;

    private ResponseClient(Builder builder) {
        this.requestId = builder.requestId;
        this.result = builder.result;
        this.error = builder.error;
    }

    public JSONObject getLoginResponse() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("requestId", requestId);
            jsonObject.put("result", result);
            jsonObject.put("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static class Builder {
        private String requestId;
        private boolean result;
        private String error;

        public Builder() {
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setResult(boolean result) {
            this.result = result;
            return this;
        }

        public Builder setError(String error) {
            this.error = error;
            return this;
        }

        public ResponseClient build() {
            return new ResponseClient(this);
        }
    }
}
