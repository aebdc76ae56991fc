// Stand-in for Play Billing 4's SkuDetailsResponseListener (not served by any registry here): told
// the details of the SKUs queried.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
