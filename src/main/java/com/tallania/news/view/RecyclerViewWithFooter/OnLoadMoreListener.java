package com.tallania.news.view.RecyclerViewWithFooter;

/**
 * Called by {@link RecyclerViewWithFooter} when its "loading" footer comes into view, i.e. the
 * user reached the end of the list and the next page should be requested.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
