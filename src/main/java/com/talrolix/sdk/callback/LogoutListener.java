/*
 * Callbacks reporting whether a logout succeeded, with JSON extras.
 */
package com.talrolix.sdk.callback;

import org.json.JSONObject;

public abstract interface LogoutListener {
	public abstract void logoutSuccess(JSONObject extras);
	
	public abstract void logoutFail(String info,JSONObject extras);
}
