/*
 * Shows a paged, pull-to-refresh list of news posts fetched with the "getmypost" command, and lets
 * each row be deleted after a confirmation through "delmypost". Both requests go through a single
 * mHttpHelper, and its callback onHttpFinished picks its handling by command name, parses the JSON
 * and then replaces, extends or shrinks mListData. The mIsLoading flag, changed through
 * setLoading, stops a second request from starting while one is running. mPullingDown tells
 * mergeList whether a response replaces the list or is appended to it. ListView scroll state is
 * kept in mState: it is saved before a post is opened or when instance state is saved, and applied
 * again on resume or when kept data is rebound.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

public class MyPostListFragment extends BaseFragment implements HttpHelper.HttpListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private static final String TAG = "NewsList";

    private static final String LIST_STATE = "listState";

    /**
     * First page number sent to the server; the first load, pull-down and the reload button always
     * request this page with PAGE_SIZE items.
     */
    protected static final int DEFAULT_PAGE = 1;
    protected static final int PAGE_SIZE = 20;

    public static final int VIEW_NORMAL = 0;
    public static final int VIEW_BY_DAY_LEFT = 1;
    public static final int VIEW_BY_DAY_TOP = 2;
    public static final int VIEW_WIDE_THUMB = 3;

    protected PullToRefreshListView mList;
    private ItemAdapter mAdapter;

    protected HttpHelper mHttpHelper;

    /**
     * Request command read from the arguments in onActivityCreated; when it is empty, nothing is
     * loaded.
     */
    private String mCmd;
    private boolean mIsLoading;

    /**
     * Saved ListView scroll state waiting to be applied; onResume or loadListData applies it and
     * clears it.
     */
    private Parcelable mState;
    /**
     * Next page for pull-up, set to the server's page plus one after each successful list load;
     * mTotal is the bound it is compared with.
     */
    protected int mPage = DEFAULT_PAGE;
    protected int mTotal = 0;

    /**
     * The list the adapter shows; mergeList either swaps in a new list with a new adapter, or
     * appends to this one in place.
     */
    protected ArrayList<News> mListData = new ArrayList<News>();

    private View mViewLoading;
    private View mViewReload;
    private TextView mReloadTv;
    private View mReloadBt;
    /**
     * True when the pending list request came from the first load or a pull-down, so its result
     * replaces the list instead of being appended.
     */
    protected boolean mPullingDown = true;

    public static MyPostListFragment newInstance() {
        MyPostListFragment f = new MyPostListFragment();
        f.setArguments("getmypost", null, 0);
        return f;
    }

    /**
     * Only cmd goes into the arguments bundle; data and initPage are not stored.
     */
    private void setArguments(String cmd, String data, int initPage) {
        Bundle bundle = new Bundle();
        bundle.putString("cmd", cmd);
        setArguments(bundle);
    }

    private void processArguments() {
        mCmd = getArguments().getString("cmd");
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void init() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_list, null);

        mList = v.findViewById(R.id.list);
        mViewLoading = v.findViewById(R.id.list_loading_view);

        mViewReload = v.findViewById(R.id.reload_layout);
        mReloadTv = v.findViewById(R.id.reload_tv);
        mReloadBt = v.findViewById(R.id.reload_bt);
        // Retries page 1 only when a network connection is present; otherwise it shows the
        // no-network notice and leaves the reload panel up.
        mReloadBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Connectivity.isConnected(getActivity())) {
                    showReload(false);
                    setLoading(true);
                    loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
                } else {
                    Utils.notifyNoNetwork(getActivity());
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mCmd has to be read from the arguments before the empty check below, or that check would
        // always see null.
        processArguments();

        // BOTH turns on pull-down (reload page 1) and pull-up (next page), both handled by this
        // fragment.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(this);

        mList.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.snow_progress));
        if (TextUtils.isEmpty(mCmd)) {
            Toast.makeText(getActivity(), R.string.e_no_cmd, Toast.LENGTH_LONG).show();
            showLoading(false);
            showReload(false);
        } else {
            showLoading(true);
            showReload(false);
            loadListData();
        }
    }

    public void showLoading(boolean loading) {
        mViewLoading.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean show) {
        mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void loadListData() {
        // When mListData still holds rows from an earlier view of this same instance, they are
        // rebound without a request, and any saved scroll position is applied once.
        if (mListData.size() > 0) {
            setListData(mListData, null);
            if (mState != null) {
                mList.getRefreshableView().onRestoreInstanceState(mState);
                mState = null;
            }
            setLoading(false);
        } else {
            // The caller has already shown the loading indicator, so only the flag is set here.
            mIsLoading = true;
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
        }
    }

    protected void loadFromServer(int page, int pagesize) {
        String cmd = mCmd;
        // Each request gets a new helper that replaces the previous one, so onHttpFinished and
        // onDestroyView see only the latest request's cancel state.
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserPageUrl(cmd, null, page, pagesize);
        DEBUG.e(TAG, "loadFromServer: " + url);
        mHttpHelper.request(url);
    }

    protected boolean isLoading() {
        return mIsLoading;
    }

    protected void setLoading(boolean loading) {
        mIsLoading = loading;
        if (!loading) {
            // Ending a load also stops the pull-to-refresh spinner, whichever direction started
            // it.
            mList.onRefreshComplete();
        }
        showLoading(loading);
    }

    protected void setListData(ArrayList<News> list, ArrayList<News> listFocus) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The adapter holds the list it is given, not a copy, so later in-place changes to
            // that list only need notifyDataSetChanged; listFocus is not used.
            mAdapter = new ItemAdapter(inflater, list);
            mList.setAdapter(mAdapter);
            mList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        if (mHttpHelper != null) {
            // Cancelling lets onHttpFinished ignore a response that arrives after the view is
            // gone.
            mHttpHelper.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        // A cancelled request is dropped completely, including the setLoading(false) at the end.
        if (!mHttpHelper.isCancelled()) {
            if (cmd.equals("getmypost")) {
                ArrayList<News> result = new ArrayList<>();
                ArrayList<News> focus = new ArrayList<>();
                Parser.ParsedResult value = Parser.parseNewsList(json, code, result, focus);
                // In non-release builds, testData can add rows and overwrite the result code
                // before isSuccess is checked.
                testData(value, result, focus);

                if (value.isSuccess()) {
                    // Example: server page 2 with total 3 gives mPage 3, so one more pull-up is
                    // allowed (3 <= 3); after page 3, mPage becomes 4 and pull-up only closes the
                    // spinner.
                    mPage = value.page + 1;
                    mTotal = value.total;
                    DEBUG.i(TAG, "page: " + value.page + " total:" + value.total);

                    mergeList(result);

                    // The empty view is installed only when nothing at all is listed after
                    // merging.
                    if (mListData.size() == 0)
                        Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, null);

                } else {
                    String message = value.getErrorMessage();
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, message);
                    // On failure, rows already shown stay visible; the reload panel appears only
                    // over an empty list.
                    if (!message.equals("")) mReloadTv.setText(message);
                    if (mListData.size() == 0) {
                        showReload(true);
                    }
                }
            } else if (cmd.equals("delmypost")) {
                Parser.ParsedResult result = Parser.parseCode(json, code);
                if (result.isSuccess()) {
                    // mNews is the post remembered by delNews; removing it from mListData also
                    // updates the adapter, because both share the same list.
                    mListData.remove(mNews);
                    mNews = null;
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), result.getErrorMessage(), Toast.LENGTH_SHORT).show();

                }
            }
            // Runs for both commands and both outcomes, clearing the busy flag so another pull or
            // delete can start.
            setLoading(false);
        }
    }

    protected void testData(Parser.ParsedResult value, ArrayList<News> result, ArrayList<News> focus) {
        // Applies only to non-release builds and the getmypost command.
        if (!App.RELEASE && mCmd.equals("getmypost")) {
            String[] titles = new String[]{"测试视频类型", "测试图文类型", "测试图集类型", "测试MAGMA"};
            int[] types = new int[]{News.TYPE_VIDEO, News.TYPE_ARTICLE, News.TYPE_ALBUM, News.TYPE_MAGMA};
            Calendar calendar = Calendar.getInstance();
            String date = Utils.YMD_HMS.format(calendar.getTime());

            for (int i = 0; i < titles.length; i++) {
                News news = new News();
                news.setId(i + "");
                news.setDate(date);
                news.setType(types[i]);
                news.setTitle(titles[i]);
                // Each test row is inserted at index 0, so they end up first and in reverse order:
                // the fourth title (id "3") at the top and the first (id "0") fourth.
                result.add(0, news);
                focus.add(news);
            }
            // The result code is set to E_OK whatever the server returned.
            value.code = ErrorMessage.E_OK;
        }
    }

    protected void mergeList(ArrayList<News> result) {
        // Pull-down swaps in the new list with a new adapter bound to it; pull-up appends to the
        // list the current adapter already holds.
        if (mPullingDown) {
            mListData = result;
            setListData(mListData, null);
        } else {
            mListData.addAll(result);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull while another request is running makes no request and just closes the spinner.
        if (!isLoading()) {
            mPullingDown = true;
            showReload(false);
            setLoading(true);
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
        } else {
            endRefresh();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up loads mPage only while mPage has not passed mTotal and nothing else is loading;
        // in every other case the spinner is just closed.
        if (mPage <= mTotal) {
            if (!isLoading()) {
                mPullingDown = false;
                setLoading(true);
                loadFromServer(mPage, PAGE_SIZE);
                return;
            }
        }
        endRefresh();
    }

    /**
     * 停止转圈
     */
    private void endRefresh() {
        // The close is posted to the list's message queue, so it runs after this refresh callback
        // has returned rather than inside it.
        mList.post(new Runnable() {
            @Override
            public void run() {
                mList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restored scroll state is only stored here; onResume or loadListData applies it later.
        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skips saving when the list view has not been created yet.
        if (mList == null || mList.getRefreshableView() == null) {
            return;
        }
        mState = mList.getRefreshableView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, mState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied at most once: mState is cleared whether or not it was set.
        if (mState != null) {
            mList.getRefreshableView().onRestoreInstanceState(mState);
        }
        mState = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the ListView's own adapter rather than mAdapter, so the
        // position also counts rows the ListView wraps around the data, such as headers.
        ListView list = mList.getRefreshableView();
        News news = (News) list.getAdapter().getItem(position);
        // The scroll position is saved before leaving, so onResume can restore it on return.
        mState = list.onSaveInstanceState();
        NewsListFragment.openNews(getActivity(), news, mCmd, null);
    }

    /**
     * Post awaiting a delete response; delNews sets it and a successful delete clears it.
     */
    private News mNews;

    private class ItemAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<News> mList;

        public ItemAdapter(LayoutInflater inflater, ArrayList<News> list) {
            this.mInflater = inflater;
            this.mList = list;
        }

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
            final News news = mList.get(position);

            NewsHolder holder = null;
            // A recycled view is reused only when its tag is a NewsHolder; any other view is
            // replaced by a new list_item_my_post row.
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag instanceof NewsHolder) {
                    holder = (NewsHolder) tag;
                }
            }
            if (holder == null) {
                convertView = mInflater.inflate(R.layout.list_item_my_post, null);
                holder = new NewsHolder(convertView);
                convertView.setTag(holder);
            }

            // The delete listener is set on every bind, because a recycled row may now show a
            // different post.
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    delNewsAsk(news);
                }
            });
            holder.setText(news);
            return convertView;
        }

        public class NewsHolder {
            ImageView img;
            ImageView type;
            TextView title;
            TextView desc;
            View del;

            public NewsHolder(View convertView) {
                img = convertView.findViewById(R.id.image);
                type = convertView.findViewById(R.id.type);
                title = convertView.findViewById(R.id.title);
                desc = convertView.findViewById(R.id.desc);
                del = convertView.findViewById(R.id.btn_del);
            }

            public void setText(News news) {
                // Glide shows img_placeholder while loading and when the picture fails, with no
                // fade animation.
                Glide.with(getContext()).load(news.getPicurl()).apply(new RequestOptions().dontAnimate().placeholder(R.drawable.img_placeholder).error(R.drawable.img_placeholder)).into(img);
                title.setText(news.getTitle());
                desc.setText(news.getDateString());
                type.setVisibility(View.VISIBLE);
                Utils.setNewsTypeImage(type, news.getType());
            }
        }
    }

    public interface NewsLoaderListener {
        void onNewsLoaded(ArrayList<News> list);

        void onNewsClick(News news);
    }

    /**
     * 显示删除确认窗口
     */

    private void delNewsAsk(final News news) {
        String message = "您确定要删除这条新闻吗？\n《" + news.getTitle() + "》";
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button triggers deletion; any other click does nothing here.
                if (v.getId() == R.id.btn_ok) {
                    delNews(news);
                }
            }
        };
        FlashAlert.showAsk(getActivity(), message, null, null, 0, listener, null);
    }

    private void delNews(News news) {
        // A delete tap while a list or delete request is running is ignored with no feedback.
        if (!isLoading()) {
            setLoading(true);
            // Kept so that onHttpFinished knows which row to remove once the server accepts the
            // delete.
            mNews = news;
            String cmd = "delmypost";
            mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
            String url = Protocol.genUserApiUrl(cmd, news.getId(), null);
            mHttpHelper.request(url);

        }
    }

}
