package club.dalsatro.app.listeners;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the last visible item comes within visibleThreshold of the end. It does
 * not ask again until the item count has grown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private int currentPage = 1;

    // The index of the first page
    private final int startingPageIndex = 1;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the page to finish loading
    private boolean loading = true;

    private int visibleThreshold;
    private final RecyclerView.LayoutManager mLayoutManager;

    protected EndlessRecyclerOnScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // This is two rows of lookahead. With 3 spans the threshold is 6, so the next page is
        // requested once the last visible position plus 6 exceeds the item count, for example
        // position 10 with 15 items.
        visibleThreshold = layoutManager.getSpanCount() * 2;
    }

    /**
     * Returns the largest position across spans, or 0 for an empty array.
     */
    private int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i];
            }
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {

        int itemCount = mLayoutManager.getItemCount();

        int lastCompletelyVisibleItem = 0;
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            lastCompletelyVisibleItem = getLastVisibleItem(((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null));
        }
        else if (mLayoutManager instanceof GridLayoutManager) {
            lastCompletelyVisibleItem = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        else if (mLayoutManager instanceof LinearLayoutManager) {
            lastCompletelyVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // If the item count dropped, the list was invalidated: start again from the first page.
        if (itemCount < previousTotalItemCount) {
            currentPage = startingPageIndex;
            previousTotalItemCount = itemCount;
            // An emptied list stays in the loading state, so no request fires until items arrive.
            if (itemCount == 0) {this.loading = true;}
        }
        // If it's still loading and the dataset count has grown, loading has finished.
        if (loading && (itemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = itemCount;
        }

        if (!loading && (lastCompletelyVisibleItem + visibleThreshold) > itemCount) {
            // Pages count from startingPageIndex, so the first call here passes page 2.
            currentPage++;
            onLoadMore(currentPage, itemCount, view);
            // The flag is set after the callback, so it holds until a later scroll sees the item
            // count grow.
            loading = true;
        }
    }

    // Call this method whenever performing new searches
    public void resetState() {
        this.currentPage = this.startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = true;
    }

    // Defines the process for actually loading more data based on page
    protected abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
