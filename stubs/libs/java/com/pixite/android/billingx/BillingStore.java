package com.pixite.android.billingx;

import android.content.Context;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for billingx's debug product store, named only by BillingClientFactory's unused debug
 * path. It keeps its products apart from the billing stand-in's store.
 */
public class BillingStore {
    public static final Companion Companion = new Companion();
    private static final BillingStore DEFAULT = new BillingStore();

    private final List<SkuDetails> products = new ArrayList<>();

    public BillingStore clearProducts() {
        products.clear();
        return this;
    }

    public BillingStore addProduct(SkuDetails details) {
        products.add(details);
        return this;
    }

    public static final class Companion {
        public BillingStore defaultStore(Context context) {
            return DEFAULT;
        }
    }
}
