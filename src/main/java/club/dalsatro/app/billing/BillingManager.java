/*
 * Wraps a BillingClient for one activity. The constructor connects and, once the client is ready,
 * tells the listener that setup finished and pushes the owned in-app purchases. Every request goes
 * through executeServiceRequest, which runs it at once when the client is ready, or after a
 * successful startConnection. Both the purchase query and the library's own purchase updates
 * arrive at onPurchasesUpdated, which forwards only OK results that carry a list. The static
 * isLocked and findPack need no instance and serve the adapters.
 */
package club.dalsatro.app.billing;

import android.app.Activity;
import android.content.Context;

import club.dalsatro.app.BillingClientFactory;
import club.dalsatro.app.R;
import club.dalsatro.app.models.objects.Pack;
import club.dalsatro.app.utils.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to billing as soon as it is made. Its listener hears when the setup finished, then the
 * purchases owned so far, and every later purchase update. Requests made before the connection is
 * up wait for it.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity activity;
    private final BillingUpdatesListener listener;
    private final BillingClient billingClient;

    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        billingClient = new BillingClientFactory().createBillingClient(activity, this);
        // The setup notice comes before queryPurchases, so the listener learns that the client is
        // ready before it receives any purchases.
        executeServiceRequest(() -> {
            listener.onBillingClientSetupFinished();
            queryPurchases();
        });
    }

    public void initiatePurchaseFlow(String sku, String skuType) {
        executeServiceRequest(() -> {
            BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
            // The response code is only logged; the purchase result itself arrives through
            // onPurchasesUpdated.
            int responseCode = billingClient.launchBillingFlow(activity, params);
            Log.d("Purchase flow for " + sku + ": " + responseCode);
        });
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        executeServiceRequest(() -> billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build(), responseListener));
    }

    /**
     * Ends the billing connection; the listener hears no more updates.
     */
    public void destroy() {
        billingClient.endConnection();
    }

    /**
     * An item of a pack (packId not 0) is locked unless it is a demo, or the SKU of its pack or
     * the full version is among the purchases. A pack that is not among packs has no known SKU.
     */
    public static boolean isLocked(Context context, int packId, boolean demo, Pack[] packs, List<Purchase> purchases) {
        // Items with packId 0, or marked as demo, are never locked, whatever the purchases.
        if (packId == 0 || demo) {
            return false;
        }
        Pack pack = findPack(packs, packId);
        String fullVersion = context.getString(R.string.iap_full_version);
        // With null purchases, e.g. before the first query answers, every pack item counts as
        // locked. Example: buying the Google IAP id of pack 5 unlocks only the items of pack 5,
        // while the full-version SKU unlocks all of them.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(fullVersion)
                        || (pack != null && purchase.getSku().equals(pack.getGoogle_iap_id()))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Linear search by id that returns the first match, or null for null packs or an unknown id.
     */
    public static Pack findPack(Pack[] packs, int packId) {
        if (packs != null) {
            for (Pack pack : packs) {
                if (pack.getId() == packId) {
                    return pack;
                }
            }
        }
        return null;
    }

    private void queryPurchases() {
        // Queries the owned in-app purchases synchronously and passes them through the same path
        // as live updates.
        Purchase.PurchasesResult result = billingClient.queryPurchases(SkuType.INAPP);
        onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            Log.d("Purchases not updated: " + responseCode);
        }
    }

    private void executeServiceRequest(Runnable request) {
        if (billingClient.isReady()) {
            request.run();
        } else {
            // Each request made while the client is not ready starts its own connection attempt; a
            // failed setup drops the request after logging.
            billingClient.startConnection(responseCode -> {
                if (responseCode == BillingResponse.OK) {
                    request.run();
                } else {
                    Log.e("Billing setup failed: " + responseCode);
                }
            });
        }
    }
}
