/*
 * Subclasses turn their own fields into a JSON string through Gson.
 */
package com.talrolix.sdk.talrolix.mission.rquest;

import com.google.gson.Gson;

public abstract class BaseRequest {

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
