package club.dalsatro.app;

import android.app.Activity;

import club.dalsatro.app.utils.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pixite.android.billingx.BillingStore;
import com.pixite.android.billingx.DebugBillingClient;
import com.pixite.android.billingx.SkuDetailsBuilder;

import java.util.concurrent.Executors;

/**
 * Hands out the BillingClient that callers use through the BillingClient interface.
 */
public class BillingClientFactory {
    public BillingClientFactory() {
        // Empty constructor
    }

    /**
     * Create a new Billing Client
     *
     * @param activity            activity to pass to Billing Client
     * @param purchasesUpdateListener listener for the purchases
     * @return BillingClient
     */
    public BillingClient createBillingClient(Activity activity,
                                             PurchasesUpdatedListener purchasesUpdateListener) {
        // Always returns the Play billing client built by releaseClient.
        Log.d("Release Billing Client");
        return releaseClient(activity, purchasesUpdateListener);
    }

    /**
     * Return a BillingXClient
     *
     * @param activity            activity to pass to Billing Client
     * @param purchasesUpdateListener listener for the purchases
     * @return DebugBillingClient
     */
    private BillingClient debugClient(Activity activity,
                                      PurchasesUpdatedListener purchasesUpdateListener) {
        // The default store is filled before the debug client is built, so SKU queries find the
        // sample products. Prices there are in micros, e.g. 4890000 for $4.89 (4.89 × 1,000,000).
        buildBillingStore(activity);

        // Use debug billing client
        return new DebugBillingClient.DebugBillingClientBuilder(activity)
          .setListener(purchasesUpdateListener)
          .setBackgroundExecutor(Executors.newSingleThreadExecutor())
          .build();
    }

    /**
     * Create and store a dummy BillingStore
     *
     * @param activity activity
     */
    private void buildBillingStore(Activity activity) {
        // Add some sample products to the store
        BillingStore.Companion.defaultStore(activity)
          .clearProducts()
          .addProduct(new SkuDetailsBuilder(activity.getResources().getString(R.string.iap_full_version), "inapp",
          "$4.89", 4890000L, "USD", "Full",
            "Premium", null, null,
            null, null, null, null)
            .build()
          )
          .addProduct(new SkuDetailsBuilder("club.dalsatro.app.test2", "inapp", "$2.99",  2990000L, "USD", "love",
            "love dalsatro", null, null, null, null, null, null)
            .build()
          )
          .addProduct(new SkuDetailsBuilder("club.dalsatro.app.test1", "inapp", "$1.99",  1990000L, "USD", "Test1",
            "First Demo Pack", null, null, null, null, null, null)
            .build()
          );
    }

    /**
     * Create a Billing Client
     *
     * @param activity            activity to pass to Billing Client
     * @param purchasesUpdateListener listener for the purchases
     * @return BillingClient
     */
    private BillingClient releaseClient(Activity activity,
                                        PurchasesUpdatedListener purchasesUpdateListener) {
        // Purchase updates from Play go to the given listener. Building does not connect, so the
        // caller has to start the connection before querying or buying.
        return BillingClient.newBuilder(activity).setListener(purchasesUpdateListener).build();
    }
}
