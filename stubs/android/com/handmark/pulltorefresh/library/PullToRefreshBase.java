// Stand-in for Android-PullToRefresh's PullToRefreshBase (a small working replacement): a vertical
// LinearLayout around the refreshable view. A drag down at the view's start (or up at its end),
// where the mode allows it, pulls out the header (footer); let go past the threshold it stays out
// as "refreshing" and the refresh listener is called, until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH;

        boolean showsStart() {
            return this != DISABLED;
        }

        boolean showsEnd() {
            return this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** The finger moves this many times farther than the header. */
    private static final float FRICTION = 2f;

    final FrameLayout refreshableWrapper;
    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private final int threshold;
    /**
     * The layout's ptrMode attribute is never read, so the mode starts as PULL_FROM_START unless
     * setMode changes it. The library takes its starting mode from that attribute.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private LoadingLayout pulling;
    private LoadingLayout refreshing;
    private float startY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (64 * getResources().getDisplayMetrics().density);
        // These labels are fixed strings, whereas the library loads them from its string
        // resources.
        header = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新…");
        footer = new LoadingLayout(context, "上拉加载更多", "松开加载", "正在加载…");
        refreshableView = createRefreshableView(context, attrs);
        // the layout's attributes reached the inner view too: its padding stays there only, and
        // only this view's visibility counts
        refreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        refreshableWrapper = new FrameLayout(context);
        refreshableWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // header and footer sit just outside the bounds; pulling scrolls them in
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
        lp.topMargin = -threshold;
        addView(header, -1, lp);
        addView(refreshableWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, threshold);
        lp.bottomMargin = -threshold;
        addView(footer, -1, lp);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public final boolean isRefreshing() {
        return refreshing != null;
    }

    /** Shows the header as refreshing (where the mode shows one) and calls the listener. */
    public final void setRefreshing() {
        if (!isRefreshing()) {
            startRefreshing(header);
        }
    }

    public final void onRefreshComplete() {
        if (refreshing != null) {
            refreshing.reset();
            refreshing = null;
            // This jumps back at once, whereas the library animates the return.
            scrollTo(0, 0);
        }
    }

    /** Last-updated line and picture of both the header and the footer. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                header.setLastUpdatedLabel(label);
                footer.setLastUpdatedLabel(label);
            }

            @Override
            public void setLoadingDrawable(Drawable drawable) {
                header.setLoadingDrawable(drawable);
                // a drawable draws into one view only: the footer gets its own copy
                Drawable.ConstantState state = drawable == null ? null : drawable.getConstantState();
                footer.setLoadingDrawable(state == null ? drawable : state.newDrawable(getResources()));
            }
        };
    }

    private void startRefreshing(LoadingLayout layout) {
        refreshing = layout;
        layout.refreshing();
        boolean shown = layout == header ? mode.showsStart() : mode.showsEnd();
        // This jumps straight to the refreshing position, whereas the library scrolls there
        // smoothly.
        scrollTo(0, !shown ? 0 : layout == header ? -threshold : threshold);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (layout == header) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackPull(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackPull(ev);
        return pullAllowed();
    }

    private boolean pullAllowed() {
        return refreshing == null && mode != Mode.DISABLED;
    }

    /** Follows a drag; true while it pulls the header or footer out. */
    private boolean trackPull(MotionEvent ev) {
        if (!pullAllowed()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (pulling == null) {
                    if (dy > touchSlop && mode.showsStart() && isReadyForPullStart()) {
                        pulling = header;
                    } else if (dy < -touchSlop && mode.showsEnd() && isReadyForPullEnd()) {
                        pulling = footer;
                    } else {
                        break;
                    }
                    startY = ev.getY();
                    dy = 0;
                }
                int distance = (int) (Math.max(0f, pulling == header ? dy : -dy) / FRICTION);
                distance = Math.min(distance, 2 * threshold);
                pulling.pulled(distance, distance >= threshold);
                scrollTo(0, pulling == header ? -distance : distance);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                LoadingLayout released = pulling;
                pulling = null;
                if (released != null) {
                    // Refreshing starts here even when no refresh listener is set. The library
                    // only enters refreshing on release when a listener exists, and otherwise
                    // resets.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(getScrollY()) >= threshold) {
                        startRefreshing(released);
                    } else {
                        released.reset();
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return pulling != null;
    }
}
