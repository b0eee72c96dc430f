/*
 * Shows a paged, pull-to-refresh list of followed authors fetched with the command passed in the
 * arguments, and lets the user unfollow one. onActivityCreated reads the command and starts the
 * first load, and loadFromServer sends the request through a fresh HttpHelper. onHttpFinished then
 * branches on the reply's command name: a list reply is parsed and merged into mListData,
 * replacing it on pull-down and appending on pull-up, while an unfollow reply removes the pending
 * author. The refresh gestures check mIsLoading so a pull is ignored while a request is pending,
 * and mPage and mTotal decide whether another page may be fetched. The inner ListView's scroll
 * position is carried in mState across item clicks, saved instance state and resume.
 */
package com.tallania.news.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.MainActivity2;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;

import java.util.ArrayList;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

/**
 * 我的关注列表，分页
 */
public class MyAttenListFragment extends BaseFragment implements
        HttpHelper.HttpListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener {
    private static final String TAG = "MyAttenListFragment";

    /**
     * Pages are numbered from 1, so a pull-down or a reload always asks for page 1.
     */
    protected static final int DEFAULT_PAGE = 1;
    protected static final int PAGE_SIZE = 20;

    private static final String LIST_STATE = "listState";

    /**
     * The command is stored in the arguments bundle rather than a field so it is still there when
     * the framework re-creates the fragment; processArguments reads it back.
     */
    public static MyAttenListFragment newInstance(String cmd) {
        MyAttenListFragment f = new MyAttenListFragment();
        f.setArguments(cmd);
        return f;
    }

    /**
     * Overloads the framework's setArguments(Bundle), which the last line calls to store the
     * bundle.
     */
    private void setArguments(String cmd) {
        Bundle b = new Bundle();
        b.putString("cmd", cmd);
        setArguments(b);
    }

    /**
     * Called from onActivityCreated, so mCmd is set before the first request and before the empty
     * check that follows it.
     */
    private void processArguments() {
        mCmd = getArguments().getString("cmd");
    }

    /**
     * The view is inflated directly in onCreateView, not through this layout id.
     */
    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void init() {
    }

    protected PullToRefreshListView mList;
    private View mViewLoading;
    private View mViewReload;
    private TextView mReloadTv;
    private View mReloadBt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null parent, so the container passed in is not used as the parent here.
        View root = inflater.inflate(R.layout.fragment_news_list, null);
        mList = (PullToRefreshListView) root.findViewById(R.id.list);
        mViewLoading = root.findViewById(R.id.list_loading_view);
        mViewReload = root.findViewById(R.id.reload_layout);
        mReloadTv = (TextView) root.findViewById(R.id.reload_tv);
        mReloadBt = root.findViewById(R.id.reload_bt);
        // The reload button checks connectivity first; when connected it hides the panel, marks
        // loading and asks again for page 1.
        mReloadBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 先判断网络是否可用
                if (!Connectivity.isConnected(getActivity())) {
                    Utils.notifyNoNetwork(getActivity());
                } else {
                    // 隐藏重新加载
                    showReload(false);
                    // 显示正在加載動畫
                    setLoading(true);
                    // 从网络获得
                    loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        processArguments();

        // 设置刷新模式为从上拉，从下拉
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(this);

        // 设置刷新动画
        mList.getLoadingLayoutProxy().setLoadingDrawable(
                getResources().getDrawable(R.drawable.snow_progress));

        // With no command no request is sent, and both the loading and reload views are hidden, so
        // only the toast is shown.
        if (TextUtils.isEmpty(mCmd)) {
            Toast.makeText(getActivity(), R.string.e_no_cmd, Toast.LENGTH_LONG)
                    .show();
            showLoading(false);
            showReload(false);
        } else {
            // 首先显示加载动画
            showLoading(true);
            // 隐藏重新加載ui
            showReload(false);
            // 此处开始第一次加载
            loadListData();
        }
    }

    public void showLoading(boolean show) {
        mViewLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean show) {
        mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 从上次缓存或网络加载数据，首先判断是否有上次缓存，如果有则使用缓存值，否则从网络加载 该函数只在第一次调用，所以一定不是正在加载中
     */
    protected void loadListData() {
        // Fields outlive a destroyed view while the fragment instance is kept, so a re-created
        // view reuses the cached authors and applies any scroll state held in mState.
        if (mListData.size() > 0) {
            // 如果有缓存数据，则直接设置值，关闭loading动画
            setListData(mListData);
            if (mState != null) {
                mList.getRefreshableView().onRestoreInstanceState(mState);
                mState = null;
            }
            setLoading(false);
        } else {
            // 无缓存数据，从网络加载
            mIsLoading = true;
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
        }
    }

    /**
     * 从网络加载指定页的数据
     */
    protected void loadFromServer(int page, int pageSize) {
        final String cmd = mCmd;
        // Each call replaces mHttpHelper, so the cancel check in onHttpFinished and the cancel in
        // onDestroyView act only on the newest request. Replies are handled as a list only when
        // mCmd equals "getmyattention".
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserPageUrl(cmd, null, page, pageSize);
        DEBUG.e(TAG, "loadFromServer: " + url);
        mHttpHelper.request(url);
    }

    /**
     * 列表数据缓存及分页状态
     */
    protected int mPage = DEFAULT_PAGE;
    protected int mTotal = 0;
    protected ArrayList<Author> mListData = new ArrayList<Author>();

    private boolean mIsLoading;

    /**
     * True makes the next list reply replace mListData, false appends it. It starts true so the
     * first load replaces.
     */
    protected boolean mPullingDown = true;

    /**
     * 是否正在加载
     *
     * @return true：正在加载；false：不在加载
     */
    protected boolean isLoading() {
        return mIsLoading;
    }

    /**
     * 设置加载状态
     *
     * @param isLoading true：正在加载；false：不在加载
     */
    protected void setLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
        // 有可能是加载失败
        if (!isLoading) {
            // onRefreshComplete runs on every switch to not-loading, so the pull header closes
            // after a failed request as well as a successful one.
            mList.onRefreshComplete();
        }
        showLoading(isLoading);
    }

    /**
     * A new adapter is built over the given list without copying it, so a later addAll on
     * mListData plus notifyDataSetChanged shows the new rows. Nothing is set when the fragment has
     * no activity.
     */
    protected void setListData(ArrayList<Author> data) {
        FragmentActivity ctx = getActivity();
        if (ctx != null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            mAdapter = new ItemAdapter(inflater, data);
            mList.setAdapter(mAdapter);
            mList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling lets onHttpFinished skip a late reply instead of touching views that are
        // gone.
        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {

        // The check uses the current mHttpHelper, which may belong to a newer request than the one
        // that replied.
        if (!mHttpHelper.isCancelled()) {
            if (cmd.equals("getmyattention")) {
                final ArrayList<Author> list = new ArrayList<Author>();
                Parser.ParsedResult result = Parser.parseAuthorList(json, code, list);
                if (result.isSuccess()) {
                    // The next page is one past the page returned. Example: reply page 1, total 3
                    // gives mPage 2; after page 3, mPage 4 exceeds 3 and pull-up stops fetching.
                    mPage = result.page + 1;
                    mTotal = result.total;
                    mergeList(list);
                    // 列表为空时，设置emptyview
                    if (mListData.size() == 0) {
                        Utils.setEmptyView(mList, getActivity()
                                .getLayoutInflater(), null);
                    }
                    Utils.setRefreshViewMessage(mList,
                            PullToRefreshBase.Mode.BOTH, null);
                } else {
                    String errMessage = result.getErrorMessage();
                    Utils.setRefreshViewMessage(mList,
                            PullToRefreshBase.Mode.BOTH, errMessage);
                    // A non-empty error replaces the reload panel's text; otherwise that text
                    // stays as it was.
                    if (!errMessage.equals("")) {
                        mReloadTv.setText(errMessage);
                    }
                    // 第一次加载需要显示是否显示重新加載画面
                    if (mListData.size() == 0) {
                        // 显示重新加載ui
                        showReload(true);
                    }
                }
            } else if (cmd.equals("delattention")) {
                Parser.ParsedResult result = Parser.parseCode(json, code);
                if (result.isSuccess()) {
                    // mAdapter holds this same list object (unless a pull-down has since replaced
                    // it), so removing the author and notifying refreshes the rows.
                    mListData.remove(mAuthor);
                    mAuthor = null;
                    mAdapter.notifyDataSetChanged();
                    // 列表为空时，设置emptyview
                    if (mListData.size() == 0) {
                        Utils.setEmptyView(mList, getActivity()
                                .getLayoutInflater(), null);
                    }
                } else {
                    Toast.makeText(getActivity(), result.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            // 加载完成
            setLoading(false);
        }
    }

    /**
     * 根据刷新类型将新获得的列表，插入或重新设置到老的列表
     */
    protected void mergeList(ArrayList<Author> data) {
        // A pull-down swaps in the new list and builds a fresh adapter; a pull-up appends to the
        // list the current adapter already holds.
        if (mPullingDown) {
            mListData = data;
            setListData(mListData);
        } else {
            mListData.addAll(data);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-down during a pending request only closes the header; no second request is sent.
        if (!isLoading()) {
            // 下拉刷新
            mPullingDown = true;
            // 隐藏重新加載ui
            showReload(false);
            // 加載完成才释放锁
            setLoading(true);
            // 从网络获得
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
        } else {
            // 处于加载中，不允许手动调用结束刷新
            endRefresh();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: after page 2 of 3, mPage is 3 and 3 <= 3 allows one more fetch; after that
        // mPage is 4 and the pull is just closed.
        if (mPage <= mTotal) {
            if (!isLoading()) {
                // 例如上一页Page=1，则mPage = 2，下面就加载mPage，即加载mPage的下一页
                mPullingDown = false;
                // 加載完成才释放锁
                setLoading(true);
                loadFromServer(mPage, PAGE_SIZE);
            } else {
                // 处于加载中，不允许手动调用结束刷新
                endRefresh();
            }
        } else {
            // 已无更多页，手动调用结束刷新
            endRefresh();
        }
    }

    /**
     * 手动结束刷新
     */
    private void endRefresh() {
        // Deferred with post so onRefreshComplete runs after the current refresh callback has
        // returned.
        mList.post(new Runnable() {

            @Override
            public void run() {
                mList.onRefreshComplete();
            }
        });
    }

    /**
     * Scroll state of the inner ListView; it is filled on item click or on save, then applied and
     * cleared in onResume or in loadListData.
     */
    private Parcelable mState;

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view may not exist yet when state is saved, hence the null checks before reading it.
        if (mList != null && mList.getRefreshableView() != null) {
            mState = mList.getRefreshableView().onSaveInstanceState();
            outState.putParcelable(LIST_STATE, mState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared after use so a later resume does not jump back to an old position.
        if (mState != null) {
            mList.getRefreshableView().onRestoreInstanceState(mState);
        }
        mState = null;
    }

    private class ItemAdapter extends BaseAdapter {
        public ItemAdapter(LayoutInflater inflater, ArrayList<Author> list) {
            super();
            this.mInflater = inflater;
            this.mList = list;
        }

        private LayoutInflater mInflater;
        private ArrayList<Author> mList;

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Author author = mList.get(position);
            NewsHolder holder = null;

            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag instanceof NewsHolder) {
                    holder = (NewsHolder) tag;
                }
            }

            if (holder == null) {
                convertView = mInflater.inflate(R.layout.list_item_my_post,
                        null);
                holder = new NewsHolder(convertView);
                convertView.setTag(holder);
            }

            // The listener is set on each bind because a recycled row would otherwise keep the
            // previous author.
            holder.del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delAuthorAsk(author);
                }
            });

            holder.setText(author);

            return convertView;
        }

        public class NewsHolder {
            public NewsHolder(View convertView) {
                img = (CircleImageView) convertView.findViewById(R.id.image);
                name = (TextView) convertView.findViewById(R.id.name);
                desc = (TextView) convertView.findViewById(R.id.desc);
                del = convertView.findViewById(R.id.btn_del);
            }

            CircleImageView img;
            TextView name;
            TextView desc;
            View del;

            public void setText(Author data) {
                // The default user icon serves as both placeholder and error image, and
                // dontAnimate shows the result without a transition.
                Glide.with(MyAttenListFragment.this.getContext())
                        .load(data.getImage())
                        .apply(new RequestOptions().dontAnimate()
                                .placeholder(R.drawable.icon_user)
                                .error(R.drawable.icon_user)
                        ).into(img);
                name.setText(data.getName());
                desc.setText(data.getDesc());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ListView list = mList.getRefreshableView();
        // position counts any header views, and the ListView's own adapter accounts for them, so
        // the author is looked up there rather than in mAdapter.
        Author author = (Author) list.getAdapter().getItem(position);

        // Saved before leaving so onResume can restore the scroll position on return.
        mState = list.onSaveInstanceState();

        MainActivity2.action(getActivity(), "getotheruser", Integer.valueOf(author.getId()).intValue(), author.getName());
    }

    private Author mAuthor;

    private void delAuthorAsk(final Author author) {
        String message = "您确定不再关注" + author.getName() + "吗？";


        View.OnClickListener ok = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the OK button unfollows; any other click in the dialog does nothing.
                if (v.getId() == R.id.btn_ok) {
                    delAtten(author);
                }
            }
        };
        FlashAlert.showAsk(getActivity(), message, null, null, 0, ok, null);
    }

    private void delAtten(Author author) {
        // mAuthor records which row to remove when the unfollow reply succeeds; a second unfollow
        // before that reply overwrites it and replaces mHttpHelper.
        mAuthor = author;
        final String cmd = "delattention";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, author.getId(), null);
        DEBUG.e(TAG, "delAtten: " + url);
        mHttpHelper.request(url);
    }


    protected HttpHelper mHttpHelper;
    private ItemAdapter mAdapter;
    private String mCmd;


    /**
     * Held only for callers through the getter and setter; the fragment itself never reads it.
     */
    private String mAttentionTitle;
    public String getAttentionTitle() {
        return mAttentionTitle;
    }

    public void setAttentionTitle(String attentionTitle) {
        mAttentionTitle = attentionTitle;
    }
}
