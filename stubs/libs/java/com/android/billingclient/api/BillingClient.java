package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play billing client 1.x. The store is not rebuilt: this client talks to
 * StandInStore, which answers unpaid. Answers come on the main thread, as from Play.
 */
public class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    /**
     * The context is not kept and build accepts a null listener, where Play's builder throws
     * IllegalArgumentException for a missing context or listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final PurchasesUpdatedListener listener;
    private boolean ready = false;
    private boolean closed = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        if (!closed) {
            StandInStore.connect(this);
        }
        mainHandler.post(() -> {
            ready = !closed;
            stateListener.onBillingSetupFinished(ready ? BillingResponse.OK : BillingResponse.DEVELOPER_ERROR);
        });
    }

    /**
     * Disconnects from the store for good: a closed client is not connected again.
     */
    public void endConnection() {
        closed = true;
        ready = false;
        StandInStore.disconnect(this);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The skuType is ignored, and the answer is OK even before startConnection or after
     * endConnection, where Play's client answers SERVICE_DISCONNECTED when it is not ready.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, StandInStore.purchases());
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = StandInStore.product(sku);
            if (details != null) {
                found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    /**
     * The flow is noted in the store but never completes: the buyer is reported to have
     * cancelled. Only StandInStore.completePurchase, a test's own call, makes a purchase.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (StandInStore.product(params.getSku()) == null) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        StandInStore.launchedFlows.add(params.getSku());
        mainHandler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }
}
