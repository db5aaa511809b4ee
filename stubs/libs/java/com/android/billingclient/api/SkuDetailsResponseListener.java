package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client 1.x: gets the products that a query found.
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
