// Part of the Android-PullToRefresh stand-in (a small working replacement): the list-like views
// (ListView, GridView): adapter, item clicks, empty view, the last-item-visible callback (when
// scrolling stops with the last item on screen) and the start/end tests for pulling.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Fires the last-item callback when scrolling stops near the list's end, and treats an empty
 * adapter as ready to pull at both ends.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
        implements AbsListView.OnScrollListener {
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library's setOnScrollListener passes scroll events on; this stub has none, so
        // another listener set on the inner list replaces this one and ends the last-item
        // callback.
        getRefreshableView().setOnScrollListener(this);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    /** Shown in place of the list while its adapter is empty. */
    public final void setEmptyView(View emptyView) {
        if (emptyView != null) {
            ViewGroup parent = (ViewGroup) emptyView.getParent();
            if (parent != refreshableWrapper) {
                if (parent != null) {
                    parent.removeView(emptyView);
                }
                refreshableWrapper.addView(emptyView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        }
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
    }

    private boolean isEmpty() {
        ListAdapter adapter = getRefreshableView().getAdapter();
        return adapter == null || adapter.isEmpty();
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (isEmpty()) {
            return true;
        }
        T view = getRefreshableView();
        // as in the original, position 1 counts too: the list's empty header row may sit above it
        View first = view.getChildAt(0);
        return view.getFirstVisiblePosition() <= 1 && first != null && first.getTop() >= view.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        if (isEmpty()) {
            return true;
        }
        T view = getRefreshableView();
        int lastIndex = view.getCount() - 1;
        View last = view.getChildAt(view.getChildCount() - 1);
        return view.getLastVisiblePosition() >= lastIndex && last != null
                && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
    }
}
