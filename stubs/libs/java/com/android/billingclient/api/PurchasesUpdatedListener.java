package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play billing client 1.x: hears of finished or cancelled buys.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
