package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client 1.x: a product and its price.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;

    /**
     * Takes three plain fields, where Play's SkuDetails parses one JSON string.
     */
    public SkuDetails(String sku, String price, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
