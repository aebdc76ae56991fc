// Stand-in for Play Billing 4's AcknowledgePurchaseResponseListener (not served by any registry
// here): told the result of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
