package com.pixite.android.billingx;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.concurrent.Executor;

/**
 * Stand-in for billingx's debug billing client: its builder hands out the billing stand-in's
 * client, which answers unpaid.
 */
public class DebugBillingClient {

    public static class DebugBillingClientBuilder {
        private final Activity activity;
        private PurchasesUpdatedListener listener;

        public DebugBillingClientBuilder(Activity activity) {
            this.activity = activity;
        }

        public DebugBillingClientBuilder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public DebugBillingClientBuilder setBackgroundExecutor(Executor executor) {
            // The executor is ignored here, unlike in billingx.
            return this;
        }

        public BillingClient build() {
            return BillingClient.newBuilder(activity).setListener(listener).build();
        }
    }
}
