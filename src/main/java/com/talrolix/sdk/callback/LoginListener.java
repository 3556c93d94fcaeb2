/*
 * Callbacks for login success or failure, logout and account inspection; results come as an
 * account string and JSON extras.
 */
package com.talrolix.sdk.callback;

import org.json.JSONObject;

public interface LoginListener {

    void loginSuccess(String accountInfo,JSONObject extras);


    void loginFail(String accountInfo,JSONObject extras);

    void hadLogout(JSONObject extras);

    void accountInspectSuccess(JSONObject extras);
}
