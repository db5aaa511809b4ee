/*
 * Hosts the tabbed home screen and handles QR codes that arrive either as a deep-link intent or as
 * a scanner result. Every QR string goes through checkQRCode, which sends it on by prefix: a
 * dalsatro id is fetched and added to favourites, a device id turns on admin mode, and a redeem
 * code is sent to the API. A floating action menu gives access to scanning, settings and logout.
 * Opening the menu fades in a dimmer view, and the menu is shown or hidden depending on the
 * selected tab and that tab's child back stack.
 */
package club.dalsatro.app.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.adapters.TabPagerAdapter;
import club.dalsatro.app.events.FavouriteClickedEvent;
import club.dalsatro.app.fragments.tabs.OptionsTabFragment;
import club.dalsatro.app.helpers.FavouritesHandler;
import club.dalsatro.app.helpers.PartsHandler;
import club.dalsatro.app.helpers.DalsatroUtils;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.responses.PartResponse;
import club.dalsatro.app.models.responses.DalsatroResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.utils.Log;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as the menu's toggle listener in configureFAM, so onMenuToggle
 * runs on every open and close.
 */
public class HomeActivity extends BaseActivity implements FloatingActionMenu.OnMenuToggleListener {

    @BindView(R.id.fam)
    FloatingActionMenu fam;

    @BindView(R.id.fab_qr)
    FloatingActionButton fab_qr;

    @BindView(R.id.fab_settings)
    FloatingActionButton fab_settings;

    @BindView(R.id.fab_logout)
    FloatingActionButton fab_logout;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.dimmer_view)
    View dimmer_view;

    @BindView(R.id.adView)
    AdView adView;

    private TabPagerAdapter pagerAdapter;

    /**
     * Milliseconds for the dimmer view's fade in setBackgroundDimming.
     */
    private static final int DIM_ANIMATION_DURATION = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        configureFAM();

        configureFABs();

        configureViewPager();

        // Handles the intent that launched the activity; intents delivered to an already running
        // instance arrive through onNewIntent instead.
        parseDeepLink(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkInternetConnection();
        // Runs on every resume, so a change to shouldShowAds made elsewhere takes effect when the
        // user returns to this screen.
        showAds();
    }

    private void showAds() {
        if (shouldShowAds) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                    .build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseDeepLink(intent);
    }

    private void parseDeepLink(Intent intent) {
        // A launch without a data URI, such as from the launcher, is ignored silently rather than
        // reported as an invalid QR code.
        if (intent == null || intent.getData() == null) {
            return;
        }

        String dataString = intent.getData().toString();
        checkQRCode(dataString);
    }

    private void checkQRCode(String dataString) {
        if (dataString.startsWith("dalsatro://id/") && dataString.length() >= 15) {
            addQRCodeDalsatro(dataString.substring(14));
        } else if (dataString.startsWith("dalsatro://deviceid/") && dataString.length() >= 21) {
            activateAdminMode(dataString.substring(20));
        } else if (dataString.startsWith("dalsatro://redeempart/") && dataString.length() >= 23) {
            redeemPart(dataString.substring(22));
        } else {
            invalidQRCode();
        }
    }

    private void invalidQRCode() {
        showToast(R.string.error_invalid_data_qrcode);
    }

    private void redeemPart(String dataString) {

        // Expects exactly two parts after the prefix. For example "abc/42" gives adminId "abc" and
        // partId "42". "abc" or "a/b/c" is rejected, and so is "abc/", because split drops
        // trailing empty strings and leaves one element.
        String[] arr = dataString.split("/");
        if (arr.length != 2) {
            invalidQRCode();
            return;
        }

        String adminId = arr[0];
        String partId = arr[1];

        ApiClient.getInstance().getApiService().redeemPart(adminId, partId).enqueue(new Callback<PartResponse>() {
            @Override
            public void onResponse(Call<PartResponse> call, final Response<PartResponse> response) {
                PartResponse part = response.body();
                // A response without a body, or a body without a part, is sent to this callback's
                // own onFailure, so every failure shows the same toast.
                if(part == null) {
                    onFailure(call, new Throwable("Null Response."));
                    return;
                }

                if (part.getPart() != null){
                    // The part is stored locally only after the server returned it, and the
                    // success toast follows the store.
                    new PartsHandler(context).putRedeemPart(part.getPart());
                    showToast(R.string.redeem_success);
                } else {
                    onFailure(call, new Throwable("Null part."));
                }
            }

            @Override
            public void onFailure(Call<PartResponse> call, Throwable t) {
                Log.e(t.getMessage());
                showToast(R.string.error_could_not_load_dalsatro_part);
            }
        });
    }

    private void activateAdminMode(String deviceId) {
        // No server call is made here; admin mode is set directly from the device id in the code,
        // and the logout button's visibility is refreshed the next time the menu toggles.
        application.setAdmin(true, deviceId);
    }

    private void addQRCodeDalsatro(String id) {

        // The progress bar is closed both in onResponse and in onFailedAfterRetry, so every
        // outcome of the request dismisses it.
        showProgressBar();

        ApiClient.getInstance().getApiService().getEmojiById(id).enqueue(new RetryCallback<DalsatroResponse>() {
            @Override
            public void onResponse(Call<DalsatroResponse> call, Response<DalsatroResponse> response) {
                closeProgressBar();
                DalsatroResponse dalsatroResponse = response.body();


                if (dalsatroResponse == null) {
                    onFailure(call, new Throwable("Null response."));
                    return;
                }

                // The status is compared case-insensitively, so "SUCCESS" and "Success" are
                // accepted as well. Any other status is passed to onFailure, which RetryCallback
                // handles.
                if (dalsatroResponse.getStatus().compareToIgnoreCase("success") == 0) {
                    // Adds the item, then posts an event so favourite views refresh, then switches
                    // to tab index 2, which holds the favourites.
                    FavouritesHandler.getInstance(context).addItem(new Dalsatro(
                            dalsatroResponse.getId(),
                            dalsatroResponse.getImage(),
                            dalsatroResponse.getVideo()));

                    // update favourites
                    EventBus.getDefault().post(new FavouriteClickedEvent());

                    // open favourites
                    changeTab(2);
                } else {
                    onFailure(call, new Throwable("Failure Response"));
                }
            }

            @Override
            public void onFailedAfterRetry(Throwable t) {
                DalsatroUtils.showToast(context, R.string.error_dalsatro_id_not_found);
                closeProgressBar();
            }
        });
    }

    private void configureViewPager() {
        pagerAdapter = new TabPagerAdapter(context, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive instead of destroying
        // them.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // The custom tab views are set after setupWithViewPager, because that call rebuilds the
        // tabs from the adapter and would replace views set earlier.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(i));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages after index 1 always hide the menu. Pages 0 and 1 are cast to
                // OptionsTabFragment and show the menu only while their child back stack is empty,
                // so it stays hidden while a nested screen is open. If no fragment is registered
                // for the page, the menu is left as it was.
                if (position > 1) {
                    hideFAM();
                } else {
                    OptionsTabFragment fragment = ((OptionsTabFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem()));
                    if (fragment != null) {
                        if (fragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
                            showFAM();
                        } else {
                            hideFAM();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void configureFABs() {

        fab_qr.setLabelColors(
                ContextCompat.getColor(this, android.R.color.white),
                ContextCompat.getColor(this, android.R.color.white),
                ContextCompat.getColor(this, R.color.ripple_colour));
        fab_settings.setLabelColors(
                ContextCompat.getColor(this, android.R.color.white),
                ContextCompat.getColor(this, android.R.color.white),
                ContextCompat.getColor(this, R.color.ripple_colour));

        fab_logout.setLabelColors(
                ContextCompat.getColor(this, android.R.color.white),
                ContextCompat.getColor(this, android.R.color.white),
                ContextCompat.getColor(this, R.color.ripple_colour));

        // Admin state decides whether logout is offered; onMenuToggle repeats this check so a
        // later switch to admin mode is reflected.
        fab_logout.setVisibility(application.isAdmin() ? View.VISIBLE : View.GONE);
    }

    private void configureFAM() {
        fam.setOnMenuToggleListener(this);
        AnimatorSet set = new AnimatorSet();

        // The menu icon shrinks to 20 percent in 50 ms and then grows back in 150 ms. The
        // overshoot interpolator is set on the whole set, so both steps overshoot.
        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fam.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fam.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fam.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fam.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs when the grow step starts, while the icon is at its smallest. At that point
                // isOpened already gives the new state, so an open menu shows the three-dots image
                // and a closed one the close image.
                fam.getMenuIconView().setImageResource(fam.isOpened()
                        ? R.drawable.ic_3dots : R.drawable.ic_close);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // Orders the steps: both scale-out animators run together, and the scale-in pair starts
        // after them.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fam.setIconToggleAnimatorSet(set);
    }

    @Override
    public void onMenuToggle(boolean b) {
        // b is true when the menu opens, which fades the dimmer in; closing fades it out.
        setBackgroundDimming(b);
        fab_logout.setVisibility(application.isAdmin() ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.dimmer_view)
    protected void dimmerViewClicked() {
        // A tap on the dimmed background closes the menu, and that close also fades the dimmer out
        // through onMenuToggle.
        fam.close(true);
    }

    @OnClick(R.id.fab_qr)
    public void clickedQr() {
        fam.close(true);
        DalsatroUtils.openQRCodeReader(HomeActivity.this);
    }

    @OnClick(R.id.fab_settings)
    public void clickedSettings() {
        fam.close(true);
        startActivity(new Intent(HomeActivity.this, SettingsActivity.class));
    }

    @OnClick(R.id.fab_logout)
    public void clickedLogout() {
        fam.close(true);
        application.logOut();
    }

    private void setBackgroundDimming(boolean animatingIn) {
        final float toAlpha = animatingIn ? 1 : 0;
        final int endVisibility = animatingIn ? View.VISIBLE : View.GONE;
        // The view is made visible before the fade so that a fade-in from alpha 0 can be seen.
        // When fading out, the end action sets it to GONE so it no longer catches taps once
        // invisible.
        dimmer_view.setVisibility(View.VISIBLE);
        dimmer_view.animate().alpha(toAlpha).setDuration(DIM_ANIMATION_DURATION)
                .withEndAction(() -> dimmer_view.setVisibility(endVisibility))
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go to super. A scanner result with null contents means the user cancelled.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Log.d("QRCode Cancelled");
            } else {
                Log.d("Qr-Code Scanned:" + scanResult.getContents());
                checkQRCode(scanResult.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // On the first two tabs, back is delegated to the fragment's navigateBack. Any exception
        // from the cast or the call falls back to the default back behaviour; other tabs use that
        // default directly.
        if (viewPager.getCurrentItem() < 2) {
            try {
                ((OptionsTabFragment) pagerAdapter.getRegisteredFragment(viewPager.getCurrentItem())).navigateBack();
            } catch (Exception e) {
                e.printStackTrace();
                onSuperBackPressed();
            }
        } else {
            onSuperBackPressed();
        }
    }

    /**
     * Public so that code outside this class can trigger the default back behaviour without going
     * through the tab delegation.
     */
    public void onSuperBackPressed() {
        super.onBackPressed();
    }

    public void hideFAM() {
        fam.hideMenuButton(true);
    }

    public void showFAM() {
        fam.showMenuButton(true);
    }

    public void changeTab(int position) {
        // Requests outside 0 to viewPager.getChildCount() minus one, or a null pager, are ignored
        // rather than passed to setCurrentItem.
        if (viewPager != null && position >= 0 && position < viewPager.getChildCount()) {
            viewPager.setCurrentItem(position, true);
        }
    }
}
