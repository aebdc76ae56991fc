// Stand-in for Play Billing 4's BillingClientStateListener (not served by any registry here): told
// when the connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
