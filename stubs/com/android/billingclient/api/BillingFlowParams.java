// Stand-in for Play Billing 4's BillingFlowParams (not served by any registry here): the product
// and the obfuscated account and profile ids of a launchBillingFlow call.
package com.android.billingclient.api;

public class BillingFlowParams {

    private final SkuDetails skuDetails;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    private BillingFlowParams(SkuDetails skuDetails, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.skuDetails = skuDetails;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, obfuscatedAccountId, obfuscatedProfileId);
        }
    }
}
