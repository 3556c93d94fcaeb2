/* Stand-in for the Play Billing Library's consume callback, which can't be had here. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
