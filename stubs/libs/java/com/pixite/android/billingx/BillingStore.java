package com.pixite.android.billingx;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;

/**
 * Stand-in for billingx's debug product store, named only by BillingClientFactory's unused debug
 * path. It keeps no products: the billing stand-in's store is the only one.
 */
public class BillingStore {
    public static final Companion Companion = new Companion();
    private static final BillingStore DEFAULT = new BillingStore();

    public BillingStore clearProducts() {
        return this;
    }

    /**
     * The details are dropped, while billingx's store keeps the products for its debug client.
     */
    public BillingStore addProduct(SkuDetails details) {
        return this;
    }

    public static final class Companion {
        public BillingStore defaultStore(Context context) {
            return DEFAULT;
        }
    }
}
