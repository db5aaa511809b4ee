/*
 * Shows one pack for sale and lets the user buy it. The pack id comes from the intent extras,
 * fetchPack loads the pack from the API, and updateUIwith fills the views, swaps in the preview
 * fragment and only then creates the BillingManager, so google_iap_id is set before any billing
 * callback runs. When billing setup finishes, the buy button is wired and the price is queried
 * after a short delay. A purchase whose SKU matches the pack closes the screen, and a missing id
 * or a failed load shows a toast and finishes.
 */
package club.dalsatro.app.activities;

import android.os.Bundle;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.billing.BillingManager;
import club.dalsatro.app.fragments.BuyPackFragment;
import club.dalsatro.app.glide.GlideApp;
import club.dalsatro.app.models.responses.PackResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.utils.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

public class BuyPackActivity extends BaseActivity implements BillingManager.BillingUpdatesListener {
    public static final String PACK_ID = "PACK_ID";

    @BindView(R.id.ivPresentationImage)
    ImageView ivPresentationImage;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvDescription)
    TextView tvDescription;

    @BindView(R.id.tvPrice)
    TextView tvPrice;

    @BindView(R.id.bBuy)
    Button bBuy;

    /**
     * Store SKU of the loaded pack. It stays null until the fetch succeeds, and the buy handler
     * and price query both read it.
     */
    private String google_iap_id;

    private int pack_id;

    /**
     * Created only in updateUIwith, so it stays null if the pack never loads; onDestroy and
     * checkItemPrice check for that.
     */
    private BillingManager mBillingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set and views are bound before BaseActivity.onCreate runs, so the bound
        // views already exist while it runs.
        setContentView(R.layout.activity_buy_pack);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle b = getIntent().getExtras();

        if (b != null && b.containsKey(PACK_ID)) {
            pack_id = b.getInt(PACK_ID);
            fetchPack();
        } else {
            errorParams();
        }
    }

    private void errorParams() {
        Log.e("Unknown buy type.");
        showToast(R.string.error_missing_pack_id);
        finish();
    }

    public void fetchPack() {
        Call<PackResponse> call = ApiClient.getInstance().getApiService().getPackByID(pack_id);

        showProgressBar();
        call.enqueue(new RetryCallback<PackResponse>() {
            @Override
            public void onResponse(@NonNull Call<PackResponse> call, @NonNull Response<PackResponse> response) {
                // An empty body is sent through onFailure so it takes the same retry and failure
                // path as a network error.
                PackResponse body = response.body();
                if (body != null) {
                    Log.d("Info:\n" + body.toString());

                    updateUIwith(body);

                    closeProgressBar();
                } else {
                    onFailure(call, new Throwable("Null response."));
                }
            }

            @Override
            protected void onFailedAfterRetry(Throwable t) {
                closeProgressBar();
                showToast(R.string.error_getting_pack_information);
                finish();
            }
        });
    }

    private void updateUIwith(PackResponse pack) {
        tvTitle.setText(pack.getTitle());
        tvDescription.setText(pack.getDescription());
        google_iap_id = pack.getGoogle_iap_id();

        GlideApp.with(this)
                .load(pack.getPresentationimage())
                .into(ivPresentationImage);

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces the preview restored after a rotation, so one shows; the pack may arrive after
        // the state was saved.
        fragmentTransaction.replace(R.id.flList, BuyPackFragment.newInstance(pack.getSemojipreviewimages()));
        fragmentTransaction.commitAllowingStateLoss();

        // Built last so that the billing callbacks, which read google_iap_id, only start once the
        // SKU is known.
        mBillingManager = new BillingManager(this, this);
    }

    private void checkItemPrice() {
        Log.d("checkItemPrice " + google_iap_id);

        List<String> skuList = new ArrayList<>();
        skuList.add(google_iap_id);

        if (mBillingManager != null) {
            mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, (responseCode, skuDetailsList) -> {
                Log.d("onSkuDetailResponse: " + responseCode);

                // Any other response code, or a null list, is ignored and tvPrice keeps whatever
                // the layout shows.
                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        String sku = skuDetails.getSku();
                        Log.d("SKU:" + sku);
                        if (google_iap_id.equals(sku)) {
                            updatePrice(skuDetails.getPrice(), skuDetails.getPriceCurrencyCode());
                        }
                    }
                }
            });
        }
    }

    private void updatePrice(String price, String currencyCode) {
        // The SKU callback can arrive off the main thread, so the view changes are posted to the
        // UI thread.
        runOnUiThread(() -> {
            // Update the UI
            String priceAndCurrencyCode = price;
            // The currency code is appended unless the price already starts with it, e.g. "$4.89"
            // with "USD" becomes "$4.89 USD".
            if (!priceAndCurrencyCode.startsWith(currencyCode)) {
                priceAndCurrencyCode = String.format("%s %s", priceAndCurrencyCode, currencyCode);
            }

            // Short strings get 20sp and longer ones 14sp: "$4.89 USD" has 9 characters and gets
            // 20sp, while "$1,234.56 USD" has 13 characters and gets 14sp.
            if (priceAndCurrencyCode.length() <= 10) {
                tvPrice.setTextSize(Dimension.SP, 20f);
            } else {
                tvPrice.setTextSize(Dimension.SP, 14f);
            }
            tvPrice.setText(priceAndCurrencyCode);
        });
    }

    private void errorWhileBuying() {
        showToast(R.string.error_play_billing);
    }

    private View.OnClickListener buyClickListener() {
        return view -> {
            // Guards a click before the pack's SKU is known by showing a billing error instead of
            // starting a purchase.
            if (google_iap_id != null) {
                mBillingManager.initiatePurchaseFlow(google_iap_id, BillingClient.SkuType.INAPP);
            } else {
                errorWhileBuying();
            }
        };
    }

    @Override
    public void onBillingClientSetupFinished() {
        bBuy.setOnClickListener(buyClickListener());

        // The Timer runs checkItemPrice on its own background thread after 100 ms. Cancelling
        // inside the task stops the timer after that single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkItemPrice();
                timer.cancel();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Purchase updates that arrive while the activity is closing are dropped.
        if (isFinishing()) {
            return;
        }

        for (Purchase purchase : purchases) {
            // Only the first purchase matching this pack's SKU counts: it shows a toast and closes
            // the screen. If google_iap_id is still null, nothing matches.
            if (purchase.getSku().equals(google_iap_id)) {
                showToast(R.string.iap_bought_item);
                BuyPackActivity.this.finish();
                return;
            }
        }
    }
}
