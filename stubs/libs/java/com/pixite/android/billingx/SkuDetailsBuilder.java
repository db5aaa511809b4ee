/*
 * Unlike billingx's own builder, title, description, type and the period fields never reach
 * SkuDetails.
 */
package com.pixite.android.billingx;

import com.android.billingclient.api.SkuDetails;

/**
 * Stand-in for billingx's product builder: keeps what SkuDetails holds, the rest is accepted and
 * dropped.
 */
public class SkuDetailsBuilder {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    public SkuDetailsBuilder(String sku, String type, String price, long priceAmountMicros,
                             String priceCurrencyCode, String title, String description,
                             String subscriptionPeriod, String freeTrialPeriod, String introductoryPrice,
                             String introductoryPriceAmountMicros, String introductoryPricePeriod,
                             String introductoryPriceCycles) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public SkuDetails build() {
        return new SkuDetails(sku, price, priceCurrencyCode);
    }
}
