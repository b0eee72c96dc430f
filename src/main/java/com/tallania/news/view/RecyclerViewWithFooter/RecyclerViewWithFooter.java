package com.tallania.news.view.RecyclerViewWithFooter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header views and a footer row. The adapter given to setAdapter is wrapped:
 * headers come first, then the adapter's rows (which keep their own positions 0..n-1), then the
 * footer. The footer is hidden at first and shows one of three states:
 * setLoading() (spinner + "loading" text; reaching it calls the OnLoadMoreListener),
 * setEnd(text) (a line of text such as "no more data"), setEmpty(text, drawable) (an empty-list
 * message, optionally with a picture above it). removeEnd() hides the footer again.
 */
public class RecyclerViewWithFooter extends RecyclerView {

    /** Item click callback used by the adapters shown in these lists. */
    public interface OnMyItemClickListener {
        void onItemClick(View v, int position);
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_END = 2;
    private static final int STATE_EMPTY = 3;

    /** View types the wrapped adapters never use: headers count down from HEADER_TYPE. */
    private static final int FOOTER_TYPE = Integer.MIN_VALUE;
    private static final int HEADER_TYPE = Integer.MIN_VALUE + 1;

    private int mState = STATE_NONE;
    private String mText;
    private int mDrawableRes;

    private final List<View> mHeaders = new ArrayList<View>();
    private View mFooter;
    private ProgressBar mFooterProgress;
    private TextView mFooterLoad;
    private TextView mFooterEnd;

    private OnLoadMoreListener mOnLoadMoreListener;
    /** True from a load-more call until the list or the footer state changes. */
    private boolean mLoadMoreRequested;

    private WrapAdapter mWrapAdapter;

    public RecyclerViewWithFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated against a plain parent: this RecyclerView cannot make layout params before it
        // has a LayoutManager.
        mFooter = LayoutInflater.from(getContext()).inflate(R.layout.rv_with_footer_loading,
                new FrameLayout(getContext()), false);
        mFooterProgress = (ProgressBar) mFooter.findViewById(R.id.rv_with_footer_loading_progress);
        mFooterLoad = (TextView) mFooter.findViewById(R.id.rv_with_footer_loading_load);
        mFooterEnd = (TextView) mFooter.findViewById(R.id.rv_with_footer_loading_end);

        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called with 0, 0 after a layout changed the visible rows, so a first page
                // that does not fill the screen still asks for the next one.
                checkLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    /** Shows the loading footer; the next time it comes into view the next page is requested. */
    public void setLoading() {
        setState(STATE_LOADING, null, 0);
    }

    /** Shows text (e.g. "no more data") as the footer; no further pages are requested. */
    public void setEnd(String text) {
        setState(STATE_END, text, 0);
    }

    /** Shows an empty-list message, with the drawable drawableRes above it when not 0. */
    public void setEmpty(String text, int drawableRes) {
        setState(STATE_EMPTY, text, drawableRes);
    }

    /** Hides the footer. */
    public void removeEnd() {
        setState(STATE_NONE, null, 0);
    }

    /** Adds a view above the adapter's rows. */
    public void addHeaderView(View header) {
        mHeaders.add(header);
        if (mWrapAdapter != null) {
            int position = mHeaders.size() - 1;
            mWrapAdapter.notifyItemInserted(position);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.release();
        }
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        mLoadMoreRequested = false;
        super.setAdapter(mWrapAdapter);
    }

    private void setState(int state, String text, int drawableRes) {
        boolean wasShown = mState != STATE_NONE;
        mState = state;
        mText = text;
        mDrawableRes = drawableRes;
        mLoadMoreRequested = false;
        bindFooter();

        if (mWrapAdapter == null) {
            return;
        }
        boolean shown = mState != STATE_NONE;
        final int footerPosition = mWrapAdapter.getItemCount() - (shown ? 1 : 0);
        if (wasShown == shown) {
            return; // the footer row stays, and bindFooter already updated its views
        }
        if (isComputingLayout()) {
            // Not allowed inside a layout pass: refresh everything right after it.
            mWrapAdapter.notifyDataSetChangedLater();
        } else if (shown) {
            mWrapAdapter.notifyItemInserted(footerPosition);
        } else {
            mWrapAdapter.notifyItemRemoved(footerPosition);
        }
    }

    private void bindFooter() {
        switch (mState) {
            case STATE_LOADING:
                mFooterProgress.setVisibility(View.VISIBLE);
                mFooterLoad.setVisibility(View.VISIBLE);
                mFooterLoad.setText(R.string.action_loading2);
                mFooterEnd.setVisibility(View.GONE);
                break;
            case STATE_END:
            case STATE_EMPTY:
                mFooterProgress.setVisibility(View.GONE);
                mFooterLoad.setVisibility(View.GONE);
                mFooterEnd.setVisibility(View.VISIBLE);
                mFooterEnd.setText(TextUtils.isEmpty(mText) ? "" : mText);
                mFooterEnd.setCompoundDrawablesWithIntrinsicBounds(0,
                        mState == STATE_EMPTY ? mDrawableRes : 0, 0, 0);
                break;
            default:
                break;
        }
    }

    private void checkLoadMore() {
        if (mState != STATE_LOADING || mOnLoadMoreListener == null || mLoadMoreRequested
                || mWrapAdapter == null) {
            return;
        }
        LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
            if (last != mWrapAdapter.getItemCount() - 1) {
                return;
            }
        } else if (mFooter.getParent() == null || ((View) mFooter.getParent()).getParent() != this) {
            return; // the footer row is not laid out
        }
        mLoadMoreRequested = true;
        // Posted so the listener never runs inside a layout or scroll pass.
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnLoadMoreListener != null && mState == STATE_LOADING) {
                    mOnLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * Puts the header views and the footer around the caller's adapter, and forwards the
     * adapter's change notifications with the header offset.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                mLoadMoreRequested = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + mHeaders.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mLoadMoreRequested = false;
                notifyItemRangeInserted(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaders.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        };

        WrapAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        void notifyDataSetChangedLater() {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + mInner.getItemCount() + (mState != STATE_NONE ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            int headers = mHeaders.size();
            if (position < headers) {
                return HEADER_TYPE + position;
            }
            int inner = position - headers;
            if (inner < mInner.getItemCount()) {
                return mInner.getItemViewType(inner);
            }
            return FOOTER_TYPE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == FOOTER_TYPE || (viewType - HEADER_TYPE >= 0 && viewType - HEADER_TYPE < mHeaders.size())) {
                FrameLayout container = new FrameLayout(parent.getContext());
                container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                return new FixedHolder(container);
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder instanceof FixedHolder) {
                int viewType = getItemViewType(position);
                View view = viewType == FOOTER_TYPE ? mFooter : mHeaders.get(viewType - HEADER_TYPE);
                ((FixedHolder) holder).show(view);
                if (view == mFooter) {
                    bindFooter();
                }
                return;
            }
            mInner.onBindViewHolder(holder, position - mHeaders.size());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(ViewHolder holder) {
            if (!(holder instanceof FixedHolder)) {
                mInner.onViewRecycled(holder);
            }
        }
    }

    /**
     * Holder of a header or the footer. The view lives in a container of the holder's own, so it
     * can move to a new holder while an old one is still animating out.
     */
    private static class FixedHolder extends ViewHolder {
        FixedHolder(FrameLayout container) {
            super(container);
        }

        void show(View view) {
            FrameLayout container = (FrameLayout) itemView;
            if (view.getParent() == container) {
                return;
            }
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.removeAllViews();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int width = lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            container.addView(view, new FrameLayout.LayoutParams(width, height));
        }
    }
}
