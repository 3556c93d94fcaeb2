/*
 * Payment result callbacks, keyed by order ID with JSON extras.
 */
package com.talrolix.sdk.callback;

import org.json.JSONObject;

public interface PayListener {
	// 支付成功
	void paySuccess(String orderId,JSONObject extras);

	// 支付失败
	void payFail(String orderId,JSONObject extras);
}
