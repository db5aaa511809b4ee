/*
 * Shows a grid of items loaded page by page from the API, driven by settings read from the
 * fragment arguments. onCreate reads the arguments into fields, and onCreateView inflates the
 * layout and builds the grid layout manager. onResume then rebuilds the adapter, starts paging,
 * optionally fetches packs, and creates a BillingManager that reports purchases back here. Paging
 * fetches 20 items per page and stops when a page comes back short. Between onStart and onStop,
 * removal events from EventBus drop items from the adapter. Subclasses supply addDataToList, which
 * runs after each adapter rebuild.
 */
package club.dalsatro.app.fragments.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.adapters.DalsatroAdapter;
import club.dalsatro.app.billing.BillingManager;
import club.dalsatro.app.events.RemovedDalsatroEvent;
import club.dalsatro.app.fragments.normal.DalsatroDialogFragment;
import club.dalsatro.app.interfaces.InteractionListener;
import club.dalsatro.app.listeners.EndlessRecyclerOnScrollListener;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.responses.PacksResponse;
import club.dalsatro.app.models.responses.DalsatroListResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.utils.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the adapter's click listener and as the billing callback. Purchases and packs are
 * forwarded to whichever adapter is current.
 */
public abstract class BaseDalsatroFragment extends BaseFragment implements InteractionListener, BillingManager.BillingUpdatesListener {

    /**
     * Argument keys that subclass factories write into the bundle and onCreate reads back.
     */
    protected static final String TITLE = "title";
    protected static final String CATEGORY = "category";
    protected static final String INFINITY_SCROLL = "infinity_scroll";
    protected static final String COLUMNS_ROW = "collumns_row";
    protected static final String ARE_ITEMS_CLICKABLE = "are_items_clickable";
    protected static final String HAS_IN_APP_PURCHASES = "has_in_app_purchases";
    protected static final String SHOULD_FILTER_BY_DEVICE_ID = "should_filter_by_device_id";

    private static final String TAG = "BaseDalsatroFragment";

    @BindView(R.id.rvList)
    protected RecyclerView rvList;

    @BindView(R.id.pbLoadbar)
    protected ProgressBar pbLoadbar;

    @BindView(R.id.tvTitle)
    protected TextView tvTitle;

    @BindView(R.id.srLRefresh)
    protected SwipeRefreshLayout srLRefresh;

    protected DalsatroAdapter adapter;

    /**
     * The defaults below apply when no arguments are given. Category 5 switches on
     * pull-to-refresh, selects the download endpoint in runLoadMore, and sets the adapter's third
     * constructor flag.
     */
    protected int category = -1;
    private int title = 0;
    private boolean isInfinityScroll = false;
    private int collumnsPerRow = 2;
    private boolean areItemsClickable = true;
    private boolean hasInAppPurchases = false;
    private boolean shouldFilterByDeviceId = false;

    private GridLayoutManager layoutManager;
    private EndlessRecyclerOnScrollListener endlessScrollListener;

    /**
     * Called at the end of every loadItemsStart, after the new adapter is attached, so
     * implementations always fill the current adapter.
     */
    protected abstract void addDataToList();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getInt(TITLE, 0);
            category = bundle.getInt(CATEGORY, -1);
            isInfinityScroll = bundle.getBoolean(INFINITY_SCROLL, false);
            collumnsPerRow = bundle.getInt(COLUMNS_ROW, 2);
            areItemsClickable = bundle.getBoolean(ARE_ITEMS_CLICKABLE, true);
            hasInAppPurchases = bundle.getBoolean(HAS_IN_APP_PURCHASES, false);
            shouldFilterByDeviceId = bundle.getBoolean(SHOULD_FILTER_BY_DEVICE_ID, false);

        } else {
            Log.e("No arguments");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dalsatro_list, container, false);

        unbinder = ButterKnife.bind(this, v);
        // Built once per view, from collumnsPerRow read in onCreate. loadItemsStart reattaches
        // this same manager, and the endless scroll listener tracks it.
        layoutManager = new GridLayoutManager(getContext(), collumnsPerRow, GridLayoutManager.VERTICAL, false);
        // A title of 0 means no string resource was given, so the heading is hidden rather than
        // set.
        if (title != 0) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * Each resume rebuilds the list from scratch. getPacks is only enqueued here, and its response
     * later fills whichever adapter loadItemsStart just installed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasInAppPurchases) {
            getPacks();
        }

        loadItemsStart();
        // Only category 5 allows swipe refresh. The refresh reruns loadItemsStart, which replaces
        // the adapter and restarts paging from page 1. hideProgressBar later stops the spinner.
        if (category == 5) {
            srLRefresh.setEnabled(true);
            srLRefresh.setOnRefreshListener(this::loadItemsStart);
        } else {
            srLRefresh.setEnabled(false);
        }

        // Create billing manager so it gets updates
        new BillingManager(getActivity(), this);
    }

    /**
     * Creates a new adapter on every call. Passing null as the listener makes items unclickable
     * when areItemsClickable is false.
     */
    private void loadItemsStart() {
        adapter = new DalsatroAdapter(getContext(), areItemsClickable ? this : null, category == 5);
        rvList.setLayoutManager(layoutManager);
        rvList.setAdapter(adapter);

        // Paging only runs in infinity-scroll mode. An adapter that starts empty triggers page 1
        // at once, and the scroll listener requests later pages as the user scrolls.
        if (isInfinityScroll) {
            addScrollListener();
            if (adapter.getItemCount() == 0) {
                runLoadMore(1);
            }
        }

        addDataToList();
    }

    /**
     * Detaches the pager and hides both loading indicators. onResume rebuilds everything, so
     * nothing needs to persist.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeScrollListener();
        hideProgressBar();
    }

    /**
     * A failure is only logged, and the adapter then simply has no packs.
     */
    private void getPacks() {
        ApiClient.getInstance().getApiService().getPacks().enqueue(new RetryCallback<PacksResponse>() {

            @Override
            protected void onFailedAfterRetry(Throwable t) {
                Log.e("Could not get packs");
            }

            @Override
            public void onResponse(Call<PacksResponse> call, Response<PacksResponse> response) {
                // The adapter field is read when the response arrives, so packs go to the latest
                // adapter. A null body is passed to onFailure, so it is handled like a failed
                // request.
                PacksResponse packsRespone = response.body();
                if (packsRespone != null) {
                    adapter.setPacks(packsRespone.getPacks());
                } else {
                    onFailure(call, new Throwable("Null Response."));
                }
            }
        });
    }

    /**
     * Removes any previous listener first, so repeated resumes or refreshes never leave two pagers
     * firing onLoadMore on the list.
     */
    private void addScrollListener() {
        removeScrollListener();
        endlessScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                runLoadMore(page);
            }
        };

        if (rvList != null)
            rvList.addOnScrollListener(endlessScrollListener);
    }

    private void removeScrollListener() {
        if ((rvList != null)&&(endlessScrollListener != null))
            rvList.removeOnScrollListener(endlessScrollListener);
    }

    /**
     * Any exception, including a null activity after detach, is printed rather than thrown, so a
     * late tap cannot crash the app.
     */
    @Override
    public void onItemClicked(Dalsatro item) {
        try {
            FragmentManager ft = getActivity().getSupportFragmentManager();
            DalsatroDialogFragment.newInstance(item).show(ft, TAG);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null checks allow this to run from onPause or from a late network callback, when the views
     * may already be unbound.
     */
    private void hideProgressBar() {
        if (pbLoadbar != null) {
            pbLoadbar.setVisibility(View.GONE);
        }
        if (srLRefresh != null) {
            srLRefresh.setRefreshing(false);
        }
    }

    private void showProgressBar() {
        if (pbLoadbar != null) {
            pbLoadbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests 20 items per page. Outside category 5, the device id is sent only when
     * shouldFilterByDeviceId is set, and null otherwise.
     */
    private void runLoadMore(int page) {
        showProgressBar();
        Call<DalsatroListResponse> call = category == 5 ?
                ApiClient.getInstance().getApiService().getEmojiListDownload(20, page) :
                ApiClient.getInstance().getApiService().getEmojiList(shouldFilterByDeviceId ? application.getAppDeviceId() : null, category, 20, page, false);

        call.enqueue(new RetryCallback<DalsatroListResponse>() {

            @Override
            public void onFailedAfterRetry(Throwable t) {
                hideProgressBar();
            }

            @Override
            public void onResponse(Call<DalsatroListResponse> call, Response<DalsatroListResponse> response) {
                DalsatroListResponse responseBody = response.body();
                if (responseBody != null) {
                    // A full page of 20 keeps paging alive. A short page (e.g. 7 items) or an
                    // empty one means no more data, so the scroll listener is removed and no
                    // further pages are requested.
                    if (responseBody.getSemojis().length > 0) {
                        adapter.addItems(responseBody.getSemojis());
                        if (responseBody.getSemojis().length != 20) {
                            removeScrollListener();
                        }
                    } else {
                        removeScrollListener();
                    }
                    hideProgressBar();
                } else {
                    onFailure(call, new Throwable("Null body"));
                }
            }
        });
    }

    /**
     * Registration is limited to the started state, so RemovedDalsatroEvent arrives only while the
     * fragment is visible. onMessageEvent then runs on the main thread and touches the adapter.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Drops the item with the event's id from the current adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RemovedDalsatroEvent event) {
        adapter.removeItem(event.getId());
    }

    @Override
    public void onBillingClientSetupFinished() {

    }

    /**
     * A null or empty list leaves the adapter's existing purchases unchanged.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        if (purchases != null && purchases.size() > 0) {
            adapter.setPurchases(purchases);
        }
    }

    /**
     * Opens the premium dialog only when the host activity is a BaseActivity. In any other case
     * the tap does nothing.
     */
    @Override
    public void onBuyPremiumClicked() {
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showBuyPremiumDialog();
        }
    }
}
