/*
 * Callbacks for login success or failure, logout and account inspection; results come as an
 * account string and JSON extras.
 */
package com.talrolix.sdk.callback;

import org.json.JSONObject;

public abstract interface LoginListener {

    public abstract void loginSuccess(String accountInfo,JSONObject extras);


    public abstract void loginFail(String accountInfo,JSONObject extras);

    public abstract void hadLogout(JSONObject extras);

    public abstract void accountInspectSuccess(JSONObject extras);
}
