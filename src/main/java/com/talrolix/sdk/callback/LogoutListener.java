/*
 * Callbacks reporting whether a logout succeeded, with JSON extras.
 */
package com.talrolix.sdk.callback;

import org.json.JSONObject;

public interface LogoutListener {
	void logoutSuccess(JSONObject extras);
	
	void logoutFail(String info,JSONObject extras);
}
