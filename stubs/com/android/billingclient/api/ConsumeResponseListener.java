// Stand-in for Play Billing 4's ConsumeResponseListener (not served by any registry here): told the
// result of a consume.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
