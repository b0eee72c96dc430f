/*
 * Shows a paged, pull-to-refresh list of news items whose source is picked by the command string
 * in the fragment's arguments. Pages are fetched through HttpHelper, and every answer comes back
 * to onHttpFinished, which branches on the command name. mPage and mTotal drive paging,
 * mPullingDown decides whether mergeList replaces or appends to mListData, and mListData is the
 * list handed to NewsListAdapter when init runs. The home list first shows a page cached in the
 * database and counts unseen items against stored read ids, while video lists may need a getvod
 * lookup per item before a page is merged. The user's own posts and collections also support
 * multi-select deletion confirmed through a dialog.
 */
package com.tallania.news.fragments;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jzvd.JZVideoPlayer;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.AlbumActivity;
import com.tallania.news.App;
import com.tallania.news.GIFActivity;
import com.tallania.news.MainActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.MusicPlayerActivity;
import com.tallania.news.PlayerActivity2;
import com.tallania.news.UserInfoActivity;
import com.tallania.news.adapter.NewsListAdapter;
import com.tallania.news.adapter.NewsListAdapter1;
import com.tallania.news.adapter.NewsListDayAdapter;
import com.tallania.news.adapter.OtherListAdapter;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Parser.ParsedResult;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;
import com.tallania.news.model.NewsJson;
import com.tallania.news.model.OldNews;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import java.util.ArrayList;

import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

/**
 * The fragment is its own HTTP callback, refresh listener, row-click listener and adapter click
 * listener, so every request and adapter it builds is given this as the listener.
 */
public class NewsListFragment extends BaseFragment implements HttpHelper.HttpListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
        NewsListAdapter1.onImageClickListener, NewsListAdapter1.onTextClickListener,
        OtherListAdapter.onAttenClickListener {

    private static final String TAG = "NewsListFragment";
    /**
     * View types passed to NewsListAdapter through mViewType; only the value read from the
     * arguments is used here.
     */
    public static final int VIEW_NORMAL = 0;
    public static final int VIEW_WIDE_THUMB = 3;
    /**
     * Passed as the position of the top-news request so the default branch of onHttpFinished can
     * tell its answer apart from a list page. Real getvod positions are item indexes below
     * PAGE_SIZE, so they do not clash with this value.
     */
    public static final int TOP_FLAG = 1234;
    /**
     * Bundle key under which the inner ListView's saved state is written and read back.
     */
    private static final String LIST_STATE = "listState";

    /**
     * Page 1 is what every reload, pull-down and first load asks for. It is also the page whose
     * home answer gets cached.
     */
    protected static final int DEFAULT_PAGE = 1;
    protected static final int PAGE_SIZE = 15;

    /**
     * mPage is the next page to ask for and is set to the answered page plus one. mTotal is
     * compared against it as a page count: after page 3 of 3, mPage becomes 4, which is above 3,
     * so the footer shows its end text and the last-row listener stops loading.
     */
    protected int mPage = 1;
    protected int mTotal = 0;
    /**
     * True from the start of a first load until setLoading(false). While it is true, pull-down
     * does not send a request and deletions are skipped.
     */
    private boolean mIsLoading;
    /**
     * Holds only the helper created last. Every request replaces it, so cancel in onDestroyView,
     * the cancelled check in onHttpFinished and the FINISHED check on the last row all see just
     * that one request.
     */
    protected HttpHelper mHttpHelper;
    /**
     * Backing rows given to the adapter in init. mergeList and the delete methods change this same
     * object rather than replacing it.
     */
    protected ArrayList<News> mListData = new ArrayList<News>();
    /**
     * Rows checked in select mode, in the order they were checked. Its size is shown on the host's
     * delete button.
     */
    protected ArrayList<News> mDeleteListData = new ArrayList<News>();
    private NewsListAdapter mAdapter;
    /**
     * Focus items for the adapter. They are filled from the cache in init and replaced on page 1
     * of a video list.
     */
    protected ArrayList<News> mListFocus = new ArrayList<News>();
    private PullToRefreshFootItem footItem;
    private String mCmd;
    private String mId;
    private NewsListDayAdapter mDayAdapter;
    /**
     * The page waiting for getvod answers. Its indexes are the positions those requests carry.
     */
    protected ArrayList<News> resultList = new ArrayList<News>();
    protected ArrayList<News> mADList = new ArrayList<News>();
    /**
     * Authors the user does not follow yet. The list is replaced only by a non-empty answer and
     * handed again to the adapter on every resume.
     */
    protected ArrayList<Author> mAuthorList = new ArrayList<Author>();

    /**
     * First item of the top-news answer, flagged as top. A page-1 replace puts it in front of the
     * list.
     */
    private News mTopNews;
    /**
     * True makes the next merge replace the list, false makes it append. Pull-down, reload and
     * loadNews set it to true; the last-row and pull-up loads set it to false.
     */
    protected boolean mPullingDown = true;
    private int mViewType = VIEW_NORMAL;

    @BindView(R.id.list)
    PullToRefreshListView mList;

    @BindView(R.id.list_loading_view)
    View mViewLoading;

    @BindView(R.id.reload_layout)
    View mViewReload;

    @BindView(R.id.reload_bt)
    View mReloadBt;

    @BindView(R.id.reload_tv)
    TextView mReloadTv;

    private View footer;
    /**
     * Saved scroll state of the inner ListView. It is restored and cleared in loadListData and
     * onResume. A non-null value at init means the view is being rebuilt, so the home cache is
     * skipped.
     */
    private Parcelable mState;
    private LoginFragment mLoginDialog;
    /**
     * Static, so saveReaded can reach it. It is assigned at the start of init and is not usable
     * before that.
     */
    private static DBHelper mDB;
    /**
     * While true, pull-down neither changes mode nor sends a request.
     */
    private boolean isShowSelect = false;

    // Cached home list JSON, stored in the database under id '111'
    private NewsJson mNewsJson;
    /**
     * For the home list, true means the next successful answer replaces the shown rows. False
     * means it only counts new items and then sets the flag back to true. Init sets it to false
     * after showing the cache or when it finds a saved scroll state.
     */
    private boolean isCacheload = true;
    JZVideoPlayer.JZAutoFullscreenListener mSensorEventListener;
    /**
     * Created in init only for getvideolist and getlist. onResume and onPause register and
     * unregister the auto-fullscreen listener with it.
     */
    SensorManager mSensorManager;

    /**
     * Records an event named after the command and then builds the fragment with no id and view
     * type 0.
     */
    public static NewsListFragment newInstance(String cmd) {
        NewsListFragment f = new NewsListFragment();
        String id = null;
        int type = 0;

        if ("getspeakers".equals(cmd)) {
            UT.Ext.commitEvent(123, "NewsSpeaker");
        } else if ("gethotlist".equals(cmd)) {
            UT.Ext.commitEvent(123, "NewsRecommend");
        } else if ("getnewslist".equals(cmd)) {
            UT.Ext.commitEvent(123, "NewsList");
        } else {
            UT.Ext.commitEvent(123, "NewsListFragment");
        }

        f.setArguments(cmd, id, type);
        return f;
    }

    /**
     * Builds the fragment for a command that needs an id, such as a channel or a video category,
     * and an explicit adapter view type.
     */
    public static NewsListFragment newInstance(String cmd, String id, int type) {
        NewsListFragment f = new NewsListFragment();

        f.setArguments(cmd, id, type);
        return f;
    }

    /**
     * Stores the three values under "cmd", "keyid" and "type", which processArguments reads back.
     * It overloads the framework method of the same name.
     */
    private void setArguments(String cmd, String id, int type) {
        Bundle args = new Bundle();
        args.putString("cmd", cmd);
        args.putString("keyid", id);
        args.putInt("type", type);
        setArguments(args);
    }

    /**
     * Requires arguments set through newInstance. A missing "type" reads as 0, which is
     * VIEW_NORMAL.
     */
    private void processArguments() {
        Bundle args = getArguments();

        mCmd = args.getString("cmd");
        mId = args.getString("keyid");
        mViewType = args.getInt("type");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_news_list;
    }

    /**
     * Runs once the views are bound. It wires the reload button and list listeners, then builds
     * the adapter, and only then starts the first load, so each merge already has an adapter to
     * notify.
     */
    @Override
    protected void init() {
        mDB = App.instance().getmDB();

        mReloadBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reload starts over from page 1. Without a network connection only a notice is
                // shown and the reload view stays up.
                if (Connectivity.isConnected(getActivity())) {
                    showReload(false);
                    setLoading(true);
                    loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
                } else {
                    Utils.notifyNoNetwork(getActivity());
                }
            }
        });

        processArguments();
        // The user's own posts and collections have pull-to-refresh turned off. Every other
        // command pulls from the top only.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        if (mCmd.equals("getmycollection") || mCmd.equals("getmypost")) {
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        // init footer view
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.rv_with_footer_loading, null, false);
        // The footer row is added to the inner ListView and shows either a spinner or end text.
        // Its constructor already shows the end state, because at this point mPage is 1 and mTotal
        // is 0.
        footItem = new PullToRefreshFootItem(footer);
        mList.getRefreshableView().addFooterView(footer);

        mList.setOnRefreshListener(this);

        mList.setOnItemClickListener(this);
        // Reaching the last row loads the next page in append mode while pages remain and no
        // request is still waiting for its answer (requests are answered in the order they are
        // sent, so the last one sent is the one to ask), and shows the footer spinner.
        mList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            // The FINISHED check reads the status of the last created helper only. With no request
            // sent yet it would not have been created.
            @Override
            public void onLastItemVisible() {
                if (mPage <= mTotal && mHttpHelper.getStatus() == AsyncTask.Status.FINISHED) {
                    mPullingDown = false;
                    loadFromServer(mPage, PAGE_SIZE);
                    footer.setVisibility(View.VISIBLE);
                    footItem.showProgressBar(getResources().getString(R.string.action_loading2));
                }

            }
        });
        // The proxy changes the loading drawable of every pull header at once.
        ILoadingLayout startLabels = mList.getLoadingLayoutProxy();
        // 设置刷新箭头
        startLabels.setLoadingDrawable(getResources().getDrawable(R.drawable.snow_progress));
        // The adapter is built before any load, so the merge from the cached page below refreshes
        // it.
        setListData(mListData, mListFocus);

        if (mState != null) {
            isCacheload = false;
        }

        if (TextUtils.isEmpty(mCmd)) {
            Toast.makeText(getActivity(), R.string.e_no_cmd, Toast.LENGTH_LONG).show();
            showLoading(false);
            showReload(false);
        } else {
            showLoading(true);
            showReload(false);
            // Cache path: the stored page 1 is parsed and shown at once. mPage is set to 2 so that
            // a scroll loads page 2, and isCacheload is set to false so that the live page-1
            // answer counts new items instead of replacing the rows.
            if (mCmd.equals("gethomelist") && isCacheload) {
                mNewsJson = mDB.queryBean(NewsJson.class, "id='" + 111 + "'");
                if (mNewsJson != null) {
                    ArrayList<News> result = new ArrayList<News>();
                    ArrayList<News> focus = new ArrayList<News>();
                    ParsedResult value = Parser.parseNewsList(mNewsJson.getJson(), ErrorMessage.E_OK, result, focus);
                    // A parse failure leaves the list empty but still clears isCacheload and asks
                    // the server. The live answer then only counts new items, and the rows appear
                    // on the next refresh.
                    if (value.isSuccess()) {
                        mPage = 2;
                        mTotal = value.total;
                        mListFocus.clear();
                        mListFocus.addAll(focus);
                        mergeList(result);

                        if (mListData.size() == 0) {
                            Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                        }
                        Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, null);
                    }
                    isCacheload = false;
                    loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
                } else {
                    // No cached row yet: the first home answer replaces the list normally, because
                    // isCacheload is still true.
                    loadListData();
                }
            } else {
                loadListData();
                // Video lists prepare the sensor listener that lets the player switch to
                // fullscreen when the device is rotated.
                if (mCmd.equals("getvideolist") || mCmd.equals("getlist")) {
                    mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
                    mSensorEventListener = new JZVideoPlayer.JZAutoFullscreenListener();
                }
            }
        }
    }

    /**
     * Only passes the hint to the base class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * INVISIBLE, not GONE, so the loading and reload views keep their place in the layout.
     */
    public void showLoading(boolean show) {
        mViewLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean show) {
        mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * If rows are already held, for example when the view is rebuilt and the fragment keeps its
     * fields, the list restores its scroll position and stops loading. Otherwise page 1 is
     * fetched.
     */
    protected void loadListData() {
        if (mListData.size() > 0) {
            if (mState != null) {
                mList.getRefreshableView().onRestoreInstanceState(mState);
                mState = null;
            }
            setLoading(false);
        } else {
            mIsLoading = true;
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
        }
    }

    /**
     * The request carries TOP_FLAG as its position so its answer sets mTopNews and does not touch
     * paging. The command and id are fixed whatever the fragment's own command is.
     */
    protected void loadTopNews() {
        String cmd = "getnewslist";
        mHttpHelper = new HttpHelper(cmd, NewsListFragment.this, null, null, TOP_FLAG);
        String url = Protocol.genPageUrl(cmd, "12105", 1, PAGE_SIZE);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadTopNews: " + url);
    }

    /**
     * Sent only for a logged-in user. Otherwise the author list keeps whatever it held.
     */
    protected void loadAuthorList() {
        User user = App.instance().getUser_2();
        if (user != null && user.isLogined()) {
            String cmd = "getnoattention";
            mHttpHelper = new HttpHelper(cmd, NewsListFragment.this, null, null, 0);
            String url = Protocol.genUserApiUrl(cmd, null, null);
            mHttpHelper.request(url);
            DEBUG.e(TAG, "loadAuthorList: " + url);
        }
    }

    /**
     * A home page-1 load sends three requests in a row: authors, top news, then the list itself.
     * The list helper is created last, so it is the one mHttpHelper keeps. The URL builder depends
     * on the command, and only video, collection and post lists use their own builders.
     */
    protected void loadFromServer(int page, int pageSize) {
        String cmd = mCmd;
        if ("gethomelist".equals(mCmd) && page == 1) {
            loadAuthorList();
            loadTopNews();
        }
        mHttpHelper = new HttpHelper(cmd, NewsListFragment.this, null, null, 0);
        String url;
        if (mCmd.equals("getlist")) {
            url = Protocol.genVideoPageUrl(cmd, mId, page, pageSize);
        } else if (mCmd.equals("getmycollection")) {
            url = Protocol.genUserPageUrl(cmd, null, page, pageSize);
        } else if (mCmd.equals("getmypost")) {
            url = Protocol.genUserPageUrl(cmd, null, page, pageSize);
        } else {
            url = Protocol.genPageUrl(cmd, mId, page, pageSize);
        }
        DEBUG.e(TAG, "loadFromServer: " + url);
        mHttpHelper.request(url);
    }

    /**
     * The position passed to the helper is the item's index in resultList, and the getvod branch
     * uses it to put the URL back on that item. getlist items use the video URL builder, all
     * others the general API builder.
     */
    protected void loadVideoInfo(int position, News news) {
        String cmd = "getvod";
        mHttpHelper = new HttpHelper(cmd, NewsListFragment.this, null, null, position);
        String id = news.getId();

        String url;
        if (mCmd.equals("getlist")) {
            url = Protocol.genVideoUrl(cmd, id, "" + news.getType());
        } else {
            url = Protocol.genApiUrlServer(cmd, id, "" + news.getType());
        }
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadVideoInfo: " + cmd + "****" + url);
    }

    /**
     * Sends a user API command for one id. Used for follow requests, and its answer is handled in
     * the attention branch.
     */
    private void genUserApi(String cmd, String id) {
        mHttpHelper = new HttpHelper(cmd, NewsListFragment.this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, id, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
    }

    protected boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Clearing the flag also ends the pull header's refresh animation. In both cases the
     * full-screen loading view follows the flag.
     */
    protected void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (!isLoading) {
            mList.onRefreshComplete();
        }
        showLoading(isLoading);
    }

    /**
     * Restores the scroll position saved before an item was opened, gives the adapter the current
     * authors again and restarts the image carousel's delayed play. Video lists also register the
     * accelerometer listener and resume playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mState != null) {
            mList.getRefreshableView().onRestoreInstanceState(mState);
        }
        mState = null;

        if (mAdapter != null) {
            mAdapter.setAuthors(mAuthorList);
            if (mAdapter.getImagAdatper() != null) {
                mAdapter.getImagAdatper().startDelayPlay();
            }
        }
        if (mCmd.equals("getvideolist") || mCmd.equals("getlist")) {
            Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(mSensorEventListener, accelerometerSensor,
                    SensorManager.SENSOR_DELAY_FASTEST);
            JZVideoPlayer.goOnPlayOnResume();
        }
    }

    /**
     * Stops the carousel's delayed play. onResume starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null && mAdapter.getImagAdatper() != null) {
            mAdapter.getImagAdatper().cancelDelayPlay();
        }
    }

    /**
     * Unregisters the sensor listener only when one was created, but pauses playback for every
     * command.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
        JZVideoPlayer.goOnPlayOnPause();
    }

    /**
     * Only the last created helper is cancelled. All video players are released together with the
     * view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        JZVideoPlayer.releaseAllVideos();
    }

    /**
     * Dispatches on the command, and position carries TOP_FLAG or a getvod index. Each list branch
     * sets mPage and mTotal on success, shows the footer end text when no page remains, merges the
     * rows and shows the empty view when there are none. On failure the message goes to the footer
     * and the pull header, and the reload view appears only when nothing is shown yet.
     */
    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        // Answers are dropped once the most recent helper has been cancelled, which is what
        // onDestroyView does.
        if (mHttpHelper.isCancelled() || mHttpHelper == null) {
            return;
        }
        if (cmd.equals("getdiarylist")) {
            ArrayList<Diary> result = new ArrayList<Diary>();
            ParsedResult value = Parser.parseDiaryList(json, code, result);
            if (value.isSuccess()) {
                mPage = value.page + 1;
                mTotal = value.total;
                if (mPage > mTotal) {
                    // The text reads "no more data".
                    footItem.showEnd("没有更多数据");
                }
                if (result.size() == 0) {
                    Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                } else {
                    // Diaries are turned into News rows so that the same adapter and merge can
                    // show them.
                    mergeList(diaryToNews(result));
                    
                }
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, null);

            } else {
                String message = value.getErrorMessage();
                footItem.showEnd(message);
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, message);

                if (mListData.size() == 0) {
                    showReload(true);
                }
            }
            setLoading(false);
        } else if (cmd.equals("getmypost")) {
            ArrayList<News> result = new ArrayList<News>();
            ArrayList<News> focus = new ArrayList<News>();
            ParsedResult value = Parser.parseNewsList(json, code, result, focus);
            if (value.isSuccess()) {
                mPage = value.page + 1;
                mTotal = value.total;
                if (mPage > mTotal) {
                    footItem.showEnd("没有更多数据");
                }
                mergeList(result);
                if (mListData.size() == 0) {
                    // The hosting activity must be UserInfoActivity here.
                    Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                    ((UserInfoActivity) getActivity()).setEmptyView(UserInfoActivity.MYUPLOAD);
                }
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, null);
            } else {
                String message = value.getErrorMessage();
                footItem.showEnd(message);
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, message);
                // An empty error message keeps the reload view's current text.
                if (!message.equals("")) {
                    mReloadTv.setText(message);
                }
                if (mListData.size() == 0) {
                    showReload(true);
                }
            }
            setLoading(false);
        } else if (cmd.equals("getmycollection")) {
            ArrayList<News> result = new ArrayList<News>();
            // Collections are parsed with no focus list.
            ParsedResult value = Parser.parseNewsList(json, code, result, null);
            if (value.isSuccess()) {
                mPage = value.page + 1;
                mTotal = value.total;
                if (mPage > mTotal) {
                    footItem.showEnd("没有更多数据");
                }
                mergeList(result);
                if (mListData.size() == 0) {
                    Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                    ((UserInfoActivity) getActivity()).setEmptyView(UserInfoActivity.COLLECTION);
                }

                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, null);
            } else {
                String message = value.getErrorMessage();
                footItem.showEnd(message);
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, message);
                if (!message.equals("")) {
                    mReloadTv.setText(message);
                }

                if (mListData.size() == 0) {
                    showReload(true);
                }
            }
            setLoading(false);
        } else if (cmd.equals("getlist")) {
            ArrayList<News> result = new ArrayList<News>();
            ArrayList<News> focus = new ArrayList<News>();
            ParsedResult value = Parser.parseNewsList(json, code, result, focus);
            if (value.isSuccess()) {
                mPage = value.page + 1;
                mTotal = value.total;
                if (mPage > mTotal) {
                    footItem.showEnd("没有更多数据");
                }

                if (result.size() == 0) {
                    Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                } else {
                    resultList = result;
                    for (int i = 0; i < result.size(); i++) {
                        loadVideoInfo(i, result.get(i));
                    }
                }
            } else {
                String message = value.getErrorMessage();
                footItem.showEnd(message);
                // This branch sets only the last-updated label, not the refresh view message used
                // elsewhere.
                mList.getLoadingLayoutProxy().setLastUpdatedLabel(message);
                if (!message.equals("")) {
                    mReloadTv.setText(message);
                }
                if (mListData.size() == 0) {
                    showReload(true);
                }
            }
            setLoading(false);
        } else if (cmd.equals("getvod")) {
            News video = new News();
            // On a failed lookup the item keeps the URL it was parsed with.
            ParsedResult value = Parser.parseVideo(json, code, video);
            if (value.isSuccess()) {
               // position is the index that loadVideoInfo passed as the helper's position. The
               // page is merged when the response for the last index arrives, answered or not.
               resultList.get(position).setUrl(video.getVideourl());
            }else {
                // The reload view appears only when no page is waiting for lookups.
                if (resultList.size()==0) {
                    showReload(true);
                }
            }
            if (position == resultList.size()-1) {
                mergeList(resultList);
            }

        } else if (cmd.equals("getvideolist")) {
            ArrayList<News> result = new ArrayList<News>();
            ArrayList<News> focus = new ArrayList<News>();
            ParsedResult value = Parser.parseNewsList(json, code, result, focus);
            if (value.isSuccess()) {
                if (value.page == 1) {
                    mListFocus.clear();
                    mListFocus.addAll(focus);
                }
                mPage = value.page + 1;
                mTotal = value.total;
                if (mPage > mTotal) {
                    footItem.showEnd("没有更多数据");
                }

                // A missing url on the first item is taken to mean the whole page needs getvod
                // lookups. Such a page is merged when the last getvod answer arrives.
                if (result.size() > 0 && (result.get(0).getUrl() == null ||result.get(0).getUrl().equals(""))) {
                    resultList = result;
                    for (int i = 0; i < result.size(); i++) {
                        loadVideoInfo(i, result.get(i));
                    }
                } else if (result.size() == 0) {
                    Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                } else {
                    mergeList(result);
                }

                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, null);
            } else {
                String message = value.getErrorMessage();
                footItem.showEnd(message);
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, message);
                if (!message.equals("")) {
                    mReloadTv.setText(message);
                }
                
                // Reload is shown only when nothing is shown and no page is waiting for lookups.
                if (mListData.size() == 0 && resultList.size()==0) {
                    showReload(true);
                }
            }
            setLoading(false);
        } else if (cmd.equals("delmypost") || cmd.equals("delcollection")) {

            ParsedResult value = Parser.parseCode(json, code);
            if (value.isSuccess()) {
                mAdapter.notifyDataSetChanged();
                if (mListData.size()==0) {
                    Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                    if (cmd.equals("delmypost")) {
                        ((UserInfoActivity) getActivity()).setEmptyView(UserInfoActivity.MYUPLOAD);
                    } else {
                        ((UserInfoActivity) getActivity()).setEmptyView(UserInfoActivity.COLLECTION);
                    }
                }
            } else {
                Toast.makeText(getActivity(), value.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (cmd.equals("gethomelist")) {
            ArrayList<News> result = new ArrayList<News>();
            ArrayList<News> focus = new ArrayList<News>();
            ParsedResult value = Parser.parseNewsList(json, code, result, focus);
            if (value.isSuccess()) {
                if (isCacheload) {
                    if (value.page == 1) {
                        mAdapter.setFocus(focus);
                        saveReaded(result);
                        MainActivity.instance().updateArrangedNum(0);
                    }
                    mergeList(result);

                    if (mListData.size() == 0) {
                        Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                    }
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, null);
                } else {
                    // Set back to true, so the next pull-down replaces the cached rows with fresh
                    // ones.
                    isCacheload = true;
                    updateNewNum(result);
                }
                mPage = value.page + 1;
                mTotal = value.total;
                if (mPage > mTotal) {
                    footItem.showEnd("没有更多数据");
                }
                // Page 1 of a successful home response is stored in the single cache row that init
                // reads on the next start.
                if (value.page == 1) {
                    saveJson(new NewsJson("111", json));
                }
            } else {
                String message = value.getErrorMessage();
                footItem.showEnd(message);
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, message);
                if (!message.equals("")) {
                    mReloadTv.setText(message);
                }

                if (mListData.size() == 0) {
                    showReload(true);
                }
            }
            setLoading(false);
        } else if (cmd.equals("getnoattention")) {
            ArrayList<Author> result = new ArrayList<Author>();
            ParsedResult value = Parser.parseAuthorList(json, code, result);
            if (value.isSuccess()) {
                if (result.size() > 0) {
                    mAuthorList = result;
                    mAdapter.setAuthors(mAuthorList);
                }
            }
        } else if (cmd.equals("checkattention") || cmd.equals("addattention")) {
            ParsedResult value = Parser.parseCode(json, code);
            if (value.isSuccess()) {
                mAdapter.getUserAdatper().notifyDataSetChanged();
            }
        } else {
            ArrayList<News> result = new ArrayList<News>();
            ArrayList<News> focus = new ArrayList<News>();
            ParsedResult value = Parser.parseNewsList(json, code, result, focus);
            if (value.isSuccess()) {
                if (position == TOP_FLAG) {
                    if (result.size() > 0) {
                        mTopNews = result.get(0);
                        mTopNews.setIsTop(1);
                    } else {
                        mTopNews = null;
                    }
                } else {
                    mPage = value.page + 1;
                    mTotal = value.total;
                    if (mPage > mTotal) {
                        footItem.showEnd("没有更多数据");
                    }
                    mergeList(result);

                    if (mListData.size() == 0) {
                        Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
                    }
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, null);
                }

            } else {
                if (position != TOP_FLAG) {
                    String message = value.getErrorMessage();
                    footItem.showEnd(message);
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.PULL_FROM_START, message);
                    if (!message.equals("")) {
                        mReloadTv.setText(message);
                    }

                    if (mListData.size() == 0) {
                        showReload(true);
                    }
                }
            }
            setLoading(false);
        }
    }

    /**
     * Replaces the whole read-id table with the ids of the given page. These are the ids
     * updateNewNum later checks against.
     */
    private static void saveReaded(ArrayList<News> result) {
        mDB.delete(OldNews.class, null);
        for (News news : result) {
            mDB.insert(new OldNews(news.getId()));
        }
    }

    /**
     * Counts the rows whose id has no stored read record, and sends that count to the host's
     * badge. Single quotes are doubled so the id can sit inside the quoted literal: O'Brien
     * becomes 'O''Brien'. If 12 of 15 ids are stored, the badge shows 3.
     */
    private void updateNewNum(ArrayList<News> result) {
        int num = 0;
        for (News news : result) {
            String id = String.valueOf(news.getId()).replace("'", "''");
            OldNews oldNews = mDB.queryBean(OldNews.class, "id='" + id + "'");
            if (oldNews == null) {
                num++;
            }
        }
        MainActivity.instance().updateArrangedNum(num);
    }

    /**
     * Keeps one cache row: it inserts when the row is missing and updates it otherwise. Database
     * errors are logged and do not reach the caller.
     */
    private void saveJson(NewsJson newsJson) {
        try {
            if (mDB.queryBean(NewsJson.class, "id='" + 111 + "'") == null) {
                mDB.insert(newsJson);
            } else {
                mDB.update(newsJson, "id='" + 111 + "'");
            }

        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.e(TAG, "error in saveRecord " + e.getMessage());
        }

    }

    /**
     * Converts item by item, keeping the order.
     */
    private ArrayList<News> diaryToNews(ArrayList<Diary> diaryList) {
        ArrayList<News> result = new ArrayList<News>();
        for (Diary diary : diaryList) {
            result.add(diary.toNews());
        }
        return result;
    }

    /**
     * Without an attached activity no adapter is built, and mAdapter keeps its previous value.
     */
    protected void setListData(ArrayList<News> list, ArrayList<News> listFocus) {
        FragmentActivity ctx = getActivity();
        if (ctx != null) {
            mAdapter = new NewsListAdapter(ctx, mList, list, listFocus, this, mViewType, mCmd, this, this);
            mList.setAdapter(mAdapter);
            mList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replace mode clears the rows first. Append mode adds at the end and notifies mDayAdapter
     * instead of the main adapter when it is set.
     */
    protected void mergeList(ArrayList<News> result) {
        if (mPullingDown) { //clear
            mListData.clear();
            mListData.addAll(filterScheduleList(result));
            // The top item is prepended only on a replace: the TOP_FLAG request is sent before the
            // list's and answered first. It is never added on an append.
            if (mTopNews != null) {
                this.mListData.add(0, mTopNews);
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else { //add
            mListData.addAll(filterScheduleList(result));
            if (mDayAdapter != null) {
                mDayAdapter.notifyDataSetChanged();
            } else if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Changes items in place and returns the same list. Only getlivelist rewrites link items as
     * live items, so that openNews sends them to the player.
     */
    private ArrayList<News> filterScheduleList(ArrayList<News> list) {
        for (int i = 0; i < list.size(); i++) {
            News news = list.get(i);
            if (mCmd.equals("getlivelist")) {
                if (news.getType() == News.TYPE_LINK) {
                    news.setType(News.TYPE_LIVE);
                }
            }
        }
        return list;
    }

    /**
     * Callbacks for loaded news and news clicks. This class declares them but does not implement
     * them.
     */
    public interface NewsLoaderListener {
        public void onNewsLoaded(ArrayList<News> news);

        public void onNewsClick(News news);
    }

    /**
     * Called from outside. It forces page-1 replace mode and pull-from-start, which also
     * re-enables pulling on lists where init had turned it off, and then starts the refresh.
     */
    @Override
    public void loadNews() {
        mPullingDown = true;
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mList.setRefreshing();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // In select mode a pull does nothing. If a first load is already running, only the mode
        // flag is set and that load's answer ends the refresh.
        if (!isShowSelect) {
            mPullingDown = true;
            if (!mIsLoading) {
                loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When no page remains, the refresh completion is posted to the list rather than called
        // directly, so it runs after this callback returns.
        if (mPage <= mTotal) {
            mPullingDown = false;
            loadFromServer(mPage, PAGE_SIZE);
        } else {
            mList.post(new Runnable() {

                @Override
                public void run() {
                    mList.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Reads the outer mPage and mTotal only in its constructor. Later changes to the footer come
     * from showEnd and showProgressBar calls.
     */
    class PullToRefreshFootItem {
        private ProgressBar mProgressBar;
        private TextView mEndTextView;
        private TextView mLoadingText;
        /**
         * Written nowhere in the class.
         */
        private boolean isLoading = true;

        public PullToRefreshFootItem(View parent) {

            mProgressBar = (ProgressBar) parent.findViewById(R.id.rv_with_footer_loading_progress);
            mEndTextView = (TextView) parent.findViewById(R.id.rv_with_footer_loading_end);
            mLoadingText = (TextView) parent.findViewById(R.id.rv_with_footer_loading_load);
            if (mPage > mTotal) {
                showEnd("没有更多数据");
            }

        }

        /**
         * Shows the spinner, plus the text when it is non-empty, and hides the end text.
         */
        public void showProgressBar(CharSequence load) {
            mEndTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(load)) {
                mLoadingText.setVisibility(View.VISIBLE);
                mLoadingText.setText(load);

            } else {
                mLoadingText.setVisibility(View.GONE);
            }
        }

        /**
         * Hides the spinner and loading text. An empty text keeps the end view's previous wording.
         */
        public void showEnd(CharSequence end) {
            mEndTextView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(end)) {
                mEndTextView.setText(end);
            }

        }

    }

    /**
     * Keeps the saved scroll state so that init skips the cache and loadListData or onResume can
     * restore the position.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }

    /**
     * Also keeps the state in mState, so returning without recreating the view restores the same
     * position.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mList != null) {
            if (mList.getRefreshableView() != null) {
                mState = mList.getRefreshableView().onSaveInstanceState();
                outState.putParcelable(LIST_STATE, mState);
            }
        }
    }

    /**
     * In select mode a tap toggles the row's check, keeps mDeleteListData and the host's delete
     * button in step, and redraws. Otherwise the item is opened and the scroll position saved for
     * the return.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       
        ListView list = mList.getRefreshableView();
        
        boolean isShow= mAdapter.isShowSelet();
        if (isShow) {
            // One is subtracted because the pull header is counted as the row ahead of the data.
            // The open branch below asks the list's own adapter, which counts header rows itself.
            News item = mListData.get(position-1);
            boolean isChecked = item.isChecked();
            if (isChecked) {
                item.setChecked(false);
                mDeleteListData.remove(item);
                setDeleteBt();
            } else {
                item.setChecked(true);
                mDeleteListData.add(item);
                setDeleteBt();
            }
            mAdapter.notifyDataSetChanged();
        } else {
            News news = (News) list.getAdapter().getItem(position);
            openNews(getActivity(), news, mCmd, mId);
            // Saved after opening, so onResume restores this position when the user comes back.
            mState = list.onSaveInstanceState();
        }
    }

    @Override
    public void onImageClick(News news) {
        openNews(getActivity(), news, mCmd, mId);
    }

    @Override
    public void onAttenClick(String uid) {

        if (App.instance().getUser_2().isLogined()) {
            genUserApi("addattention", String.valueOf(uid));
        } else {
            showLoginDialog();
        }

    }

    /**
     * A dialog that is still open is dismissed first, so only one login dialog exists at a time.
     */
    public void showLoginDialog() {
        if (this.mLoginDialog != null) {
            this.mLoginDialog.dismiss();
        }
        this.mLoginDialog = LoginFragment.newInstance();

        this.mLoginDialog.show(getActivity().getSupportFragmentManager(), "login");
    }

    /**
     * Opens the author's page using the item's uid and source name.
     */
    @Override
    public void onTextClick(News news) {
        MainActivity2.action(getActivity(), "getotheruser", news.getUid(), news.getFrom());
    }

    /**
     * Does nothing when no row is checked. The dialog asks the user to confirm deleting this many
     * items. On OK, delNews walks the list before it is cleared, and the host's delete button is
     * reset.
     */
    public void delNewsAsk() {
        if (mDeleteListData.size() > 0) {
            String content = "您确定要删除这" + mDeleteListData.size() + "条新闻吗？";
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_ok) {
                        delNews(mDeleteListData);
                        mDeleteListData.clear();
                        UserInfoActivity.instance().setDeleteBtContent(false, 0);
                    }
                }
            };
            FlashAlert.showAsk(getActivity(), content, null, null, 0, listener, null);
        }
       
    }

    /**
     * Same flow as delNewsAsk, but for collection entries.
     */
    public void delCollectionAsk() {
        if (mDeleteListData.size() > 0) {
        String content = "您确定要删除这" + mDeleteListData.size() + "条新闻吗？";
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_ok) {
                    delCollection(mDeleteListData);
                    mDeleteListData.clear();
                    UserInfoActivity.instance().setDeleteBtContent(false, 0);

                }
            }
        };
        FlashAlert.showAsk(getActivity(), content, null, null, 0, listener, null);
       }
    }

    /**
     * Skipped while a first load is running. Otherwise each row is removed locally and one request
     * is sent per item, each one replacing mHttpHelper.
     */
    private void delNews(ArrayList<News> news) {
        if (!isLoading()) {
            for (News item : news) {
                mListData.remove(item);
                String cmd = "delmypost";
                mHttpHelper = new HttpHelper(cmd, NewsListFragment.this, null, null, 0);
                String url = Protocol.genUserApiUrl(cmd, item.getId(), null);
                mHttpHelper.request(url);
            }
        }
    }

    /**
     * Same as delNews, using the delcollection command.
     */
    private void delCollection(ArrayList<News> news) {
        if (!isLoading()) {
            for (News item : news) {
                mListData.remove(item);
                String cmd = "delcollection";
                mHttpHelper = new HttpHelper(cmd, NewsListFragment.this, null, null, 0);
                String url = Protocol.genUserApiUrl(cmd, item.getId(), null);
                mHttpHelper.request(url);
            }
        }
    }

    /**
     * Enables the host's delete button and shows the count while any row is checked. Otherwise it
     * disables the button and shows zero.
     */
    private void setDeleteBt() {
        if (mDeleteListData.size() > 0) {
            UserInfoActivity.instance().setDeleteBtContent(true, mDeleteListData.size());
        } else {
            UserInfoActivity.instance().setDeleteBtContent(false, 0);
        }
    }

    /**
     * Marks the item read and starts the screen for its type. A null item or an unlisted type
     * opens nothing. The command and id are passed on so the target screen can reach the same list
     * context.
     */
    public static void openNews(FragmentActivity context, News news, String cmd, String id) {
        if (news != null) {
            news.setReaded(1);
            switch (news.getType()) {
            case News.TYPE_VIDEO:
                PlayerActivity2.action(context, news, cmd, id);
                break;
            case News.TYPE_ARTICLE:
            case News.TYPE_LINK:
            case News.TYPE_AD:
            case News.TYPE_SUBJECT:
            case News.TYPE_WEB:
            case News.TYPE_VIDEO_LIST:
            case News.TYPE_CONTENT_DIARY:
                MainActivity2.action(context, cmd, news, id);
                break;
            case News.TYPE_LIVE:
                if (news.getId().equals("b653f05fafa40205")) {
                    PlayerActivity2.action(context, news,cmd,id);
                } else {
                    PlayerActivity2.action(context, news,cmd,id);
                }
                break;
            case News.TYPE_ALBUM:
                AlbumActivity.action(context, news);
                break;
            case News.TYPE_AUDIO:
                MusicPlayerActivity.action(context, news,cmd,id);
                break;
            case News.TYPE_MAGMA:
                GIFActivity.action(context, news);
                break;
            default:
                break;
            }
        }
    }

    public NewsListAdapter getAdapter() {
        return mAdapter;
    }
    /**
     * Returns the live backing list, not a copy.
     */
    public ArrayList<News> getListData(){
        return mListData;
    }
    /**
     * Returns the live selection list, not a copy.
     */
    public ArrayList<News> getDeleteListData(){
        return mDeleteListData;
    }
    /**
     * Sets only the pull-down guard. Whether rows show checks is decided by the adapter's
     * isShowSelet.
     */
    public void setShowSelect(boolean isShow) {
        this.isShowSelect = isShow;
    }

   

}
