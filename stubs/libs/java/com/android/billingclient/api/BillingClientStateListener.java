package com.android.billingclient.api;

/**
 * Stand-in for the Play billing client 1.x: hears whether the connection came up.
 */
public interface BillingClientStateListener {
    /**
     * There is no onBillingServiceDisconnected, which Play's interface also declares.
     */
    void onBillingSetupFinished(int responseCode);
}
