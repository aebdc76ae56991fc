// Stand-in for Play Billing 4's PurchasesResponseListener (not served by any registry here): told
// the owned purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
