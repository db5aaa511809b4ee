package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory store behind the billing stand-in. It starts empty and unpaid; only a test's own
 * calls put a product or a purchase into it.
 */
public final class StandInStore {
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    static final List<String> launchedFlows = new ArrayList<>();

    private StandInStore() {
    }

    public static synchronized void addProduct(String sku, String price, String priceCurrencyCode) {
        products.put(sku, new SkuDetails(sku, price, priceCurrencyCode));
    }

    /**
     * Records the purchase and tells every connected client, as a finished buy would.
     */
    public static synchronized void completePurchase(String sku) {
        Purchase purchase = new Purchase(sku);
        purchases.add(purchase);
        List<Purchase> update = new ArrayList<>();
        update.add(purchase);
        for (BillingClient client : new ArrayList<>(clients)) {
            // The listener is called at once on the caller's thread, not posted to the main thread
            // as BillingClient's own answers and Play's are.
            client.listener.onPurchasesUpdated(BillingClient.BillingResponse.OK, update);
        }
    }

    /**
     * The SKUs that buy flows were started for, oldest first.
     */
    public static synchronized List<String> launchedFlows() {
        return new ArrayList<>(launchedFlows);
    }

    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        clients.clear();
        launchedFlows.clear();
    }

    static synchronized SkuDetails product(String sku) {
        return products.get(sku);
    }

    static synchronized List<Purchase> purchases() {
        return new ArrayList<>(purchases);
    }

    static synchronized void connect(BillingClient client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    static synchronized void disconnect(BillingClient client) {
        clients.remove(client);
    }
}
