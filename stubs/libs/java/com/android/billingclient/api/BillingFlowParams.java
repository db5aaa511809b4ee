package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client 1.x: what a buy flow is for.
 */
public class BillingFlowParams {
    private String sku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        /** Only in-app products exist in the stand-in store. */
        public Builder setType(String type) {
            // The type is dropped here, while Play's builder keeps it for getSkuType.
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
