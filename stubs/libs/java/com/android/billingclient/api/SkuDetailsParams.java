package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client 1.x: what a product query asks for.
 */
public class SkuDetailsParams {
    private List<String> skusList;

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private final SkuDetailsParams params = new SkuDetailsParams();

        public Builder setSkusList(List<String> skusList) {
            params.skusList = skusList;
            return this;
        }

        /** Only in-app products exist in the stand-in store. */
        public Builder setType(String type) {
            // The type is dropped here, while Play's builder keeps it for getSkuType.
            return this;
        }

        public SkuDetailsParams build() {
            return params;
        }
    }
}
