/*
 * Shows one news article on a scrolling screen. The screen holds a web view for the body, a header
 * with author, title, date and counts, and buttons for like, collect, follow, share, text size and
 * jumping to comments, followed by ad, recommendation and comment lists. init reads the News,
 * command and id that newInstance put in the arguments and sets up the web view. It then starts
 * requests for follow and collect state, the article body, recommendations, the first comment page
 * and ads. Each request goes through an HttpHelper whose result returns to onHttpFinished, which
 * dispatches on the command string to update views and state such as mLoved, isCollection, mPage
 * and the list data.
 */
package com.tallania.news.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.App;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.AdListAdapter;
import com.tallania.news.adapter.CommentListAdapter;
import com.tallania.news.adapter.CommentReplayListAdapter;
import com.tallania.news.adapter.NewsListAdapter1;
import com.tallania.news.comment.CommentFragment;
import com.tallania.news.comment.CommentReplayActivity;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.MyWebViewClient;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Comment;
import com.tallania.news.model.Diary;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
import com.tallania.news.share.WeiboShareActivity;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.ListViewForScrollView;
import com.tallania.news.view.VideoEnabledWebChromeClient;
import com.tallania.news.view.VideoEnabledWebView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

/**
 * The fragment is itself the listener handed to HttpHelper, the comment dialog, the buttons and
 * the news list adapter, so every one of those callbacks lands in this instance.
 */
public class NewsDetailFragment extends BaseFragment implements HttpHelper.HttpListener, FlashAlert.OnPostComment, View.OnClickListener,
        AdapterView.OnItemClickListener, NewsListAdapter1.onImageClickListener{

    private final static String TAG = "NewsDetailFragment";

    /**
     * mPage starts from DEFAULT_PAGE, while the comment requests below pass 10 as their page size
     * directly.
     */
    protected static final int PAGE_SIZE = 10;
    protected static final int DEFAULT_PAGE = 1;

    /**
     * Each request method builds a new helper and stores it here, replacing the previous
     * reference. onHttpFinished and onDestroyView therefore act on the most recently started
     * request.
     */
    protected HttpHelper mHttpHelper;
    /**
     * The article being shown, read from the "news" argument in init. The detail, like, comment,
     * collect and follow requests all use its id or uid.
     */
    private News mNews;

    @BindView(R.id.ad_list)
    ListViewForScrollView mAd_ListView;

    @BindView(R.id.list)
    ListViewForScrollView mList;

    @BindView(R.id.comment_list)
    ListViewForScrollView mComment_ListView;

    @BindView(R.id.author_info)
    View mAuthor_info;
    @BindView(R.id.author_logo)
    CircleImageView mAuthorLogo;

    @BindView(R.id.author_name)
    TextView mAuthorName;

    @BindView(R.id.title)
    TextView mTitleTv;
    @BindView(R.id.date)
    TextView mDateTv;

    @BindView(R.id.visitTv)
    TextView mVisitTv;// 阅读量
    @BindView(R.id.loveTv)
    TextView mLoveTv;// 赞

    @BindView(R.id.btn_size)
    ImageView mbtnSize;
    @BindView(R.id.btn_attention)
    TextView mbtnAttention;// 关注
    @BindView(R.id.btn_collect)
    ImageView mbtnCollect;// 收藏
    @BindView(R.id.btn_comment)
    ImageView mbtnComment;// 评论 滑到评论区
    @BindView(R.id.btn_share)
    View mbtnShare;// 分享
    @BindView(R.id.btn_love)
    ImageView mbtnLove;// 点赞


    @BindView(R.id.shareToWeixin)
    LinearLayout mbtnShareWeixin;
    @BindView(R.id.shareToQQ)
    LinearLayout mbtnShareQQ;
    @BindView(R.id.shareToSina)
    LinearLayout mbtnShareSina;
    @BindView(R.id.shareMore)
    LinearLayout mbtnShareMore;

    @BindView(R.id.reload_bt)
    View mReloadBt;
    @BindView(R.id.reload_tv)
    TextView mReloadTv;
    @BindView(R.id.post_comment)
    ImageView mPostCommentBt;

    @BindView(R.id.comment_empty)
    TextView comment_empty;

    @BindView(R.id.comment_loadmore)
    TextView mLoadmoreBt;

    @BindView(R.id.news_scroll)
    ScrollView mScrollView;

    @BindView(R.id.list_loading_view)
    View mViewLoading;
    @BindView(R.id.reload_layout)
    View mViewReload;

    /**
     * Next comment page to request, set to the returned page plus one after each successful
     * comment load and used by the load-more button.
     */
    protected int mPage = DEFAULT_PAGE;
    /**
     * Total reported with the last comment page, compared against mPage to decide whether
     * load-more stays visible.
     */
    protected int mTotal = 0;
    /**
     * Set true in init and cleared by a detail or list result, with the loading overlay following
     * it through setLoading.
     */
    private boolean mIsLoading;

    /**
     * List command for the recommendations. When empty, loadFromServer(int, int) fills it in
     * before the first request.
     */
    private String mCmd;
    private String mId;

    /**
     * Holds the live instance from init until onDestroyView or onDestroy clears it, and is read
     * through instance().
     */
    private static NewsDetailFragment sNewsDetailFragment = null;

    @BindView(R.id.web_news)
    VideoEnabledWebView mWebView;//webview

    @BindView(R.id.nonVideoLayout)
    View noneVideoView;

    @BindView(R.id.video_layout)
    ViewGroup videoView;

    @BindView(R.id.web_progressBar)
    ProgressBar mWebProgressBar;

    /**
     * Built in initWebView from the non-video layout, the video container and the progress bar, so
     * the chrome client can switch between them.
     */
    private VideoEnabledWebChromeClient mChromeClient = null;

    /**
     * mListData and mDiaryList are also checked at the end of onHttpFinished to decide whether the
     * recommendation header is shown.
     */
    private ArrayList<News> mListData = new ArrayList<News>();// 推荐列表
    protected ArrayList<Comment> mCommentList = new ArrayList<Comment>();// 评论列表数据
    private ArrayList<News> mAdList = new ArrayList<News>();// 广告列表
    private ArrayList<Diary> mDiaryList = new ArrayList<Diary>();// 获取日记列表
    private CommentListAdapter commentAdapter;// 评论列表

    private DBHelper mDB;

    /**
     * True once this article is liked, either from a stored MyLove row found in showNews or from a
     * successful like request. While true, the like button only shows a toast.
     */
    private boolean mLoved;
    /**
     * Chooses between the add and delete collection commands on the collect button. It is set only
     * from the server replies.
     */
    private boolean isCollection = false;// 是否已收藏
    /**
     * True until the first successful comment page arrives. That page replaces the list and builds
     * the adapter, and later pages append. Nothing in this class sets it back to true.
     */
    private boolean mPullingDown = true;

    /**
     * At most one login dialog is kept, and showLoginDialog dismisses any earlier one before
     * showing a new one.
     */
    private LoginFragment mLoginDialog;
    private CommentFragment commentFragment;

    @BindView(R.id.pinglun)
    TextView pinglun;
    @BindView(R.id.tuijian)
    TextView tuijian;

    /**
     * The bundle keys "news", "cmd" and "keyid" must match the ones init reads back.
     */
    public static NewsDetailFragment newInstance(News news, String keyId, String cmd) {
        NewsDetailFragment f = new NewsDetailFragment();
        Bundle b = new Bundle();
        b.putParcelable("news", news);
        b.putString("cmd", cmd);
        b.putString("keyid", keyId);
        f.setArguments(b);
        return f;
    }

    /**
     * Returns null before init has run and after the view or the fragment is destroyed.
     */
    public static NewsDetailFragment instance() {
        return sNewsDetailFragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_news_detail;
    }

    @Override
    protected void init() {
        // Registering here makes the instance reachable, for example for onUserLogined, as soon as
        // the view is bound.
        sNewsDetailFragment = this;
        mDB = App.instance().getmDB();

        mbtnShare.setVisibility(View.VISIBLE);

        // 初始化webview
        initWebView();

        // The arguments are read after initWebView, but before anything that uses mNews.
        mNews = getArguments().getParcelable("news");
        mId = getArguments().getString("keyid");
        mCmd = getArguments().getString("cmd");

        setLoading(true);

        showReload(false);

        // Follow and collect state are queried only for a logged-in user. onUserLogined repeats
        // both checks after a later login.
        if (App.instance().getUser_2().isLogined()) {
            // 判断是否收藏和关注
            genUserApi("checkcollection", mNews.getId());
            genUserApi("checkattention", String.valueOf(mNews.getUid()));
        }

        // 加载内容和推荐
        loadData();

        // Starts at page 1 with 10 comments. The reply sets mPage so that load-more continues from
        // page 2.
        genGetComments(mNews.getId(), 1, 10);

        loadAdLink();

        // 点击事件
        mAuthor_info.setOnClickListener(this);

        mbtnLove.setOnClickListener(this);
        mbtnCollect.setOnClickListener(this);

        mbtnShare.setOnClickListener(this);

        mbtnShareWeixin.setOnClickListener(this);
        mbtnShareQQ.setOnClickListener(this);
        mbtnShareSina.setOnClickListener(this);
        mbtnShareMore.setOnClickListener(this);

        mbtnComment.setOnClickListener(this);

        mbtnAttention.setOnClickListener(this);
        mbtnSize.setOnClickListener(this);

        mReloadBt.setOnClickListener(this);
        mPostCommentBt.setOnClickListener(this);
        comment_empty.setOnClickListener(this);

        mLoadmoreBt.setOnClickListener(this);

        // Remembers where the user lifted the finger, and the comment button uses that position to
        // jump back. Returning false leaves the touch to the ScrollView, so scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // 抬起手指时记录滚动位置
                    case MotionEvent.ACTION_UP:
                        offsetY = mScrollView.getScrollY();
                        break;
                }
                return false;
            }
        });

        mScrollView.smoothScrollTo(0, 0);
    }

    // 初始化webview
    private void initWebView() {
        // Scroll bars are hidden on the web view itself. The surrounding ScrollView does the
        // scrolling.
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);

        WebSettings wvs = mWebView.getSettings();

        // With LOAD_NO_CACHE the web view does not use cached copies of the resources in the
        // article HTML. JavaScript is enabled for the content.
        wvs.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wvs.setJavaScriptEnabled(true);// 支持js

        wvs.setSupportZoom(false);// 是否支持缩放
        wvs.setBuiltInZoomControls(false);// 是否使用缩放控件
        // With wide view port off and overview mode on, the article is laid out to the screen
        // width instead of a desktop-width page.
        wvs.setUseWideViewPort(false);

        wvs.setDisplayZoomControls(false);//隐藏原声缩放控件
        wvs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        wvs.setLoadWithOverviewMode(true);
        wvs.setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT > 11) {
        }

        // The chrome client has to be set before showNews loads HTML, so that embedded video can
        // take over the video layout.
        mChromeClient = new VideoEnabledWebChromeClient(noneVideoView, videoView, mWebProgressBar);
        mWebView.setWebChromeClient(mChromeClient);
    }

    private int offsetY = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.author_info:
                // Opens the author's profile with the article's uid and source name.
                MainActivity2.action(getActivity(), "getotheruser", mNews.getUid(), mNews.getFrom());
                break;

            case R.id.btn_attention:
                if (App.instance().getUser_2().isLogined()) {
                    // Follow state is read back from the button text set by setAttentionBt. The
                    // "已关注" literal must stay identical in both places or the toggle always adds.
                    if (mbtnAttention.getText().toString().equals("已关注")) {
                        genUserApi("delattention", String.valueOf(mNews.getUid()));
                    } else {
                        genUserApi("addattention", String.valueOf(mNews.getUid()));
                    }
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.comment_empty:
            case R.id.post_comment:
                if (App.instance().getUser_2().isLogined()) {
                    // A new top-level comment uses the article id as resid and "0" as parent.
                    // onSend later reads resid back from this object.
                    Comment c = new Comment();
                    c.setResid(mNews.getId());
                    c.setParent_id("0");
                    FlashAlert.showPostCommentDialog(getActivity(), c, this);
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.comment_loadmore:
                // Requests the page stored in mPage by the last comment reply. For example, after
                // page 1 mPage is 2.
                genGetComments(mNews.getId(), mPage, 10);
                break;

            case R.id.shareToWeixin:
                Share.shareWX(getActivity(), App.instance().mWeixin, mNews, Share.getShareurl(mNews), false);
                break;

            case R.id.shareToSina:
                WeiboShareActivity.action(getActivity(), mNews);
                break;

            case R.id.shareToQQ:
                Share.shareToQQ(getActivity(), mNews, Share.getShareurl(mNews), App.instance().mTencent);
                break;

            case R.id.shareMore:
            case R.id.btn_share:
                // The toolbar share and "more" buttons both open the general share sheet. The
                // other share rows go straight to one service.
                Share.shareNews(getActivity(), getNews(), true);
                break;

            case R.id.btn_love: // 点赞
                if (mLoved) {// 已点过赞
                    Toast.makeText(getActivity(), "已赞", Toast.LENGTH_SHORT).show();
                } else {
                    love(mNews.getId());
                }
                break;

            case R.id.btn_collect: // 收藏
                if (App.instance().getUser_2().isLogined()) {
                    if (isCollection) { // 取消收藏
                        genUserApi("delcollection", mNews.getId());
                    } else { // 添加收藏
                        genUserApi("addcollection", mNews.getId());
                    }
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.btn_comment:
                // If the view is already within 1500 pixels above the comment header or below it,
                // the button scrolls back to the last finger-up position. Otherwise it scrolls to
                // the header. For example, with top=3000 and scrollY=2000, 2000 > 1500, so the
                // view returns to offsetY.
                int top = pinglun.getTop();
                int currentTop = mScrollView.getScrollY();

                if (currentTop > top - 1500) {
                    mScrollView.smoothScrollTo(0, offsetY);

                } else {
                    mScrollView.smoothScrollTo(0, top);

                }
                break;

            case R.id.btn_size:
                // Cycles NORMAL, LARGER, LARGEST and back to NORMAL. Any other current size also
                // goes to NORMAL.
                if (mWebView.getSettings().getTextSize() == WebSettings.TextSize.NORMAL) {
                    setWebTextSize(WebSettings.TextSize.LARGER);
                } else if (mWebView.getSettings().getTextSize() == WebSettings.TextSize.LARGER) {
                    setWebTextSize(WebSettings.TextSize.LARGEST);
                } else {
                    setWebTextSize(WebSettings.TextSize.NORMAL);
                }
                break;

            case R.id.reload_bt:
                // Reload fetches only the article body again, not the lists.
                if (Connectivity.isConnected(getActivity())) {
                    showReload(false);
                    loadFromServer();
                } else {
                    Utils.notifyNoNetwork(getActivity());
                }
                break;

            default:
                break;
        }
    }

    private void loadData() {
        String content = mNews.getContent();

        // When the article came without content, the body is fetched and rendered in the reply.
        // Otherwise showNews renders at once and only the recommendation list (page 1, 6 items) is
        // requested.
        if (content == null || content.equals("")) {
            loadFromServer();
            loadFromServer(1, 6);
        } else {
            loadFromServer(1, 6);
            showNews();
        }
    }

    /**
     * 获取新闻内容
     */
    private void loadFromServer() {
        if (!isLoading()) {
        }

        // Fetches the full article by id and type. The reply is handled in the "getdetail" branch
        // of onHttpFinished.
        String cmd = "getdetail";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genApiUrlServer(cmd, mNews.getId(), mNews.getType() + "");
        mHttpHelper.request(url);

        DEBUG.e(TAG, "loadFromServer: " + cmd + " ***" + url);
    }

    /**
     * 获取推荐列表
     *
     * @param page
     * @param size
     */
    protected void loadFromServer(int page, int size) {
        // An empty command falls back to "getnewslist", or to "gethomelist" when the id is empty
        // too. For example, cmd "" with id "" requests the home list.
        if (mCmd == null || mCmd.equals("")) {
            mCmd = "getnewslist";// 此处默认为新闻
            if (mId == null || mId.equals("")) {//当id为空的时候，默认获取首页推荐的内容
                mCmd = "gethomelist";
            }
        }

        mHttpHelper = new HttpHelper(mCmd, this, null, null, 0);

        String url = Protocol.genPageUrl(mCmd, mId, page, size);

        // "getmycollection" uses the user page URL without an id. "getmypost" returns before any
        // request, so no list reply arrives.
        if (mCmd.equals("getmycollection")) {
            url = Protocol.genUserPageUrl(mCmd, null, page, size);

        } else if (mCmd.equals("getmypost")) {
            return;
        }

        DEBUG.e(TAG, "loadFromServer:323 " + mCmd + "***" + url);

        mHttpHelper.request(url);
    }

    /**
     * 点赞
     *
     * @param aid
     */
    public void love(String aid) {
        // The reply goes to the "postlove" branch, which updates the count, the icon and the local
        // MyLove record.
        String cmd = "postlove";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, aid, null);
        mHttpHelper.request(url);
    }

    /*发表评论*/
    private void postComment(String aid, String pid, String cmt) {
        // The text and parent id travel to HttpHelper as name-value pairs. The article id goes in
        // the URL.
        String cmd = "postcomment";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("comment", cmt));
        params.add(new BasicNameValuePair("parent_id", pid));

        mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
        String url = Protocol.genUserApiUrl(cmd, aid, null);
        mHttpHelper.request(url);

        DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
    }

    /*获取评论列表*/
    private void genGetComments(String aid, int page, int page_size) {
        // Uses the user page URL with the article id. Both the first load and load-more go through
        // here.
        String cmd = "getcomment";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserPageUrl(cmd, aid, page, page_size);
        mHttpHelper.request(url);

        DEBUG.e(TAG, "Collect: " + cmd + " ***" + url);
    }

    /**
     * Shared by the follow, collect and comment-like commands. The command string alone picks the
     * branch in onHttpFinished.
     */
    private void genUserApi(String cmd, String aid) {
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, aid, null);
        mHttpHelper.request(url);

        DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
    }

    /*获取广告链接*/
    private void loadAdLink() {
        // Asks for page 1 with 10 ads. Success replaces the ad list adapter.
        String cmd = "getadlink";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genPageUrl(cmd, null, 1, 10);
        mHttpHelper.request(url);

        DEBUG.e(TAG, "loadAdLink:505 " + url);
    }

    public void showLoginDialog() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }

        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(getActivity().getSupportFragmentManager(), "login");
    }

    /**
     * Closes and forgets the login dialog, then queries collect and follow state again, since the
     * user was unknown in init.
     */
    public void onUserLogined() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
        genUserApi("checkcollection", mNews.getId());
        genUserApi("checkattention", String.valueOf(mNews.getUid()));
    }

    private void showNews() {
        News n = mNews;
        // The like and visit counts appear only when the article carries them. The views keep
        // their layout visibility otherwise.
        if (mNews.getLove() != null) {
            mLoveTv.setText("点赞：" + mNews.getLove());
            mLoveTv.setVisibility(View.VISIBLE);
        }

        if (mNews.getVisit() != null) {
            mVisitTv.setText("阅读：" + mNews.getVisit());
            mVisitTv.setVisibility(View.VISIBLE);
        }

        int fontSize = 20;

        // A stored MyLove row with this article id restores the liked state. Quotes in the id are
        // doubled so the id stays inside the SQL literal.
        if (mDB.queryBean(MyLove.class, "id='" + escapeSqlLiteral(mNews.getId()) + "'") != null) {
            mbtnLove.setImageResource(R.drawable.digup_tabbar_pressed);
            mLoved = true;
        }

        String from = n.getFrom();
        // An empty source falls back to the app's TV_name string for the author line.
        if (from.equals("")) {
            from = getString(R.string.TV_name);
        }

        Glide.with(getActivity()).load(mNews.getAuthorLogo()).apply(new RequestOptions().error(R.drawable.icon_user)).into(mAuthorLogo);

        mTitleTv.setText(n.getTitle());
        mAuthorName.setText(from);
        mDateTv.setText(Utils.getShortestDateString(n.getDate()));

        // Wraps the content into a page at font size 20 and loads it with no base URL, as UTF-8
        // HTML.
        String html = Utils.getHtml(null, null, null, n.getContent(), fontSize);
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

        // The client is set on every render, replacing any previous one, and it is given the
        // progress bar.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView, mWebProgressBar));
        User user = App.instance().getUser_2();
        // Hides the follow button when the logged-in user's uid, parsed as an integer, equals the
        // article's uid.
        if (user != null && user.isLogined() && Integer.valueOf(user.getUid()) == mNews.getUid()) {
            mbtnAttention.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Calls the web view's own onResume by reflection on API 11 and up. Lookup or call
        // failures are only printed, and the fragment still resumes.
        if (mWebView != null && Build.VERSION.SDK_INT >= 11)
            try {
                mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        super.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // Pauses the web view's processing by reflection while the fragment is not visible. Errors
        // are printed and do not stop onPause.
        if (mWebView != null && Build.VERSION.SDK_INT >= 11)
            try {
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        super.onPause();
    }

    @Override
    public void onDetach() {
        // Destroys the web view once the fragment leaves its activity. After this the view must
        // not be used.
        super.onDetach();

        if (this.mWebView != null) {
            this.mWebView.reload();
            this.mWebView.destroy();
        }
    }


    @Override
    public void onDestroyView() {
        // Cancelling marks the stored helper, so its late reply skips all view updates through the
        // isCancelled check in onHttpFinished.
        if (mHttpHelper != null)
            mHttpHelper.cancel(true);

        super.onDestroyView();

        // Clearing after the view is gone keeps instance() from handing out a fragment whose views
        // no longer exist.
        sNewsDetailFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sNewsDetailFragment = null;

    }

    protected boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Keeps the flag and the overlay in step, and is the only place in this class that writes
     * mIsLoading.
     */
    protected void setLoading(boolean is) {
        mIsLoading = is;
        showLoading(mIsLoading);
    }

    public void showLoading(boolean is) {
        mViewLoading.setVisibility(is ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean is) {
        mViewReload.setVisibility(is ? View.VISIBLE : View.INVISIBLE);
    }

    /*响应请求*/
    @Override
    public void onHttpFinished(String cmd, String result, int code, int position) {
        // Every branch checks the most recently stored helper. The string comparisons must match
        // the command names used when the requests were built.
        if (!mHttpHelper.isCancelled()) {
            if (cmd.equals("getdetail")) {
                // Parsing is given mNews, and on success showNews renders from mNews.
                Parser.ParsedResult parsed = Parser.parseContent(result, code, mNews);
                if (parsed.isSuccess()) {
                    showNews();
                    setLoading(false);
                } else {
                    String msg = parsed.getErrorMessage();
                    if (!msg.equals("")) {
                        mReloadTv.setText(msg);
                    }

                    // On failure the reload panel appears only when there is still no body to
                    // show, so an article that arrived with content stays visible.
                    if (TextUtils.isEmpty(mNews.getContent())) {
                        showReload(true);
                    }
                    setLoading(false);
                }
            } else if (cmd.equals("getcomment")) {
                ArrayList<Comment> commentList = new ArrayList<Comment>();
                Parser.ParsedResult parsed = Parser.parseCommentList(result, code, commentList);

                if (parsed.isSuccess()) {
                    pinglun.setVisibility(View.VISIBLE);
                    // For example, a reply for page 1 with total 3 sets mPage to 2 and keeps
                    // load-more visible. After page 3, mPage is 4 > 3 and the button is hidden.
                    mPage = parsed.page + 1;
                    mTotal = parsed.total;

                    mergeCommentList(commentList);

                    if (mPage > mTotal) {
                        mLoadmoreBt.setVisibility(View.GONE);
                    } else {
                        mLoadmoreBt.setVisibility(View.VISIBLE);
                    }
                } else {
                    pinglun.setVisibility(View.VISIBLE);
                    comment_empty.setVisibility(View.VISIBLE);
                    // The list gets its adapter now, so a comment posted next shows in it.
                    setCommentList(mCommentList);
                    String msg = parsed.getErrorMessage();
                    if (!msg.equals("")) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (cmd.equals("postcomment")) {
                Comment c = new Comment();
                Parser.ParsedResult parsed = Parser.parseComment(result, code, c);
                if (parsed.isSuccess()) {
                    // The new comment goes to the top of the shared list, so the adapter, which
                    // holds the same list, shows it after the notify.
                    mCommentList.add(0, c);
                    commentAdapter.notifyDataSetChanged();
                    if (mCommentList.size() > 0) {
                        comment_empty.setVisibility(View.GONE);
                    }
                    // 滑动到评论，让新添加的评论显示出来
                    mScrollView.smoothScrollTo(0, pinglun.getTop());

                } else {
                    String msg = parsed.getErrorMessage();
                    if (!msg.equals("")) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (cmd.equals("postcomlove")) { // 评论点赞回调

                // A comment like is not rolled back here. Only a non-empty error message is shown.
                Parser.ParsedResult parsed = Parser.parseCode(result, code);
                if (!parsed.isSuccess()) {
                    String msg = parsed.getErrorMessage();
                    if (!msg.equals("")) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (cmd.equals("postlove")) { // 点赞回调

                Parser.ParsedResult parsed = Parser.parseCode(result, code);
                // Failure clears mLoved and the pressed icon, so the user can try again.
                if (parsed.isSuccess()) {
                    mLoved = true;
                    // The count shown is the server value plus one (0 when none was loaded),
                    // updated locally only. A count of 10000 or more comes from getLove()
                    // abbreviated (e.g. "1.2万") and stays as shown. mLoved then blocks a second
                    // request from this screen.
                    String love = mNews.getLove() == null ? "0" : mNews.getLove();
                    mLoveTv.setText("点赞：" + (TextUtils.isDigitsOnly(love) ? Utils.getNumString(Integer.valueOf(love) + 1) : love));

                    MyLove l = new MyLove(mNews.getId());
                    saveRecord(l);

                    Toast.makeText(getActivity(), "已赞", Toast.LENGTH_SHORT).show();
                    mbtnLove.setImageResource(R.drawable.digup_tabbar_pressed);
                } else {
                    mbtnLove.setImageResource(R.drawable.digup_tabbar_normal);
                    mLoved = false;
                    String msg = parsed.getErrorMessage();
                    if (!msg.equals("")) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (cmd.equals("checkattention") || cmd.equals("addattention")) {
                Parser.ParsedResult parsed = Parser.parseCode(result, code);
                // An "already followed" code counts as followed, so a check and a repeat add both
                // leave the button in the followed state.
                if (parsed.isSuccess() || parsed.code == ErrorMessage.E_ATTENTION_EXISTS) {
                    setAttentionBt(true);// 已关注
                } else {
                    setAttentionBt(false);// 关注
                }
            } else if (cmd.equals("delattention")) {
                Parser.ParsedResult parsed = Parser.parseCode(result, code);
                // An "already not followed" code also resets the button. Other failures leave it
                // unchanged.
                if (parsed.isSuccess() || parsed.code == ErrorMessage.E_ATTENTION_NULL) {
                    setAttentionBt(false);// 关注
                }
            } else if (cmd.equals("checkcollection") || cmd.equals("addcollection")) {
                Parser.ParsedResult parsed = Parser.parseCode(result, code);
                if (parsed.isSuccess() || parsed.code == ErrorMessage.E_COLLENTION_EXISTS) {
                    // Both a check and an add mark the article collected, but only an add shows
                    // the success toast.
                    if (cmd.equals("addcollection")) {
                        Toast.makeText(getActivity(), "收藏成功", Toast.LENGTH_SHORT).show();
                    }
                    mbtnCollect.setImageResource(R.drawable.icon_collect_pressed);
                    isCollection = true;
                } else {
                    mbtnCollect.setImageResource(R.drawable.icon_collect_normal);
                    isCollection = false;
                    parsed.getErrorMessage();
                }
            } else if (cmd.equals("delcollection")) {
                Parser.ParsedResult parsed = Parser.parseCode(result, code);
                // On failure isCollection and the icon stay as they were.
                if (parsed.isSuccess()) {
                    isCollection = false;
                    mbtnCollect.setImageResource(R.drawable.icon_collect_normal);
                    Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                } else {
                    parsed.getErrorMessage();
                }
            } else if (cmd.equals("getdiarylist")) {
                ArrayList<Diary> list = new ArrayList<Diary>();
                Parser.ParsedResult parsed = Parser.parseDiaryList(result, code, list);
                // Diary replies are turned into News rows so the same recommendation adapter can
                // show them.
                if (parsed.isSuccess()) {
                    mDiaryList = list;

                    setListData(diaryToNews(list), cmd);

                    setLoading(false);
                } else {
                    parsed.getErrorMessage();
                    mReloadTv.setText("加载失败");

                    // The reload panel appears here only when there is no article at all.
                    if (mNews == null) {
                        showReload(true);
                    }
                }
            } else if (cmd.equals("getadlink")) {
                ArrayList<News> list = new ArrayList<News>();
                Parser.ParsedResult parsed = Parser.parseNewsList(result, code, list, null);
                if (parsed.isSuccess()) {
                    setAdList(list);
                }
            } else {
                // Any other command is a recommendation list. It is parsed with a separate ad
                // list, and on success its rows replace mListData.
                ArrayList<News> list = new ArrayList<News>();
                ArrayList<News> list_ad = new ArrayList<News>();
                Parser.ParsedResult parsed = Parser.parseNewsList(result, code, list, list_ad);
                if (parsed.isSuccess()) {
                    mListData = list;

                    setListData(list, cmd);

                    setLoading(false);
                } else {
                    parsed.getErrorMessage();
                    mReloadTv.setText("加载失败");

                    if (mNews == null) {
                        showReload(true);
                    }
                }
            }

            // The recommendation header is hidden only when both the news and the diary
            // recommendations are empty.
            if (mListData.size() == 0 && mDiaryList.size() == 0) {
                tuijian.setVisibility(View.GONE);
            } else {
                tuijian.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Sets the background, text colour and label for the two follow states. onClick reads the
     * label back to choose between add and delete.
     */
    private void setAttentionBt(boolean isAtten) {
        if (isAtten) {
            mbtnAttention.setBackgroundResource(R.color.common_bg);
            mbtnAttention.setTextColor(getActivity().getResources().getColor(R.color.common_text_gray));
            mbtnAttention.setText("已关注");
        } else {
            mbtnAttention.setBackgroundResource(R.drawable.logout_btn);
            mbtnAttention.setTextColor(getActivity().getResources().getColor(R.color.common_text_white));
            mbtnAttention.setText("关注");
        }
    }

    /**
     * Keeps the input order, and an empty list gives an empty result.
     */
    private ArrayList<News> diaryToNews(ArrayList<Diary> list) {
        ArrayList<News> result = new ArrayList<News>();
        for (Diary diary : list) {
            result.add(diary.toNews());
        }
        return result;
    }

    /**
     * 更新新闻评论
     *
     * @param listItems
     */
    protected void mergeCommentList(ArrayList<Comment> listItems) {
        // First load: shows or hides the empty prompt by the page size, replaces the contents and
        // rebuilds the adapter. Later pages only append and notify an existing adapter.
        if (mPullingDown) { // 下拉刷新
            if (listItems.size() == 0) {
                comment_empty.setVisibility(View.VISIBLE);
            } else {
                comment_empty.setVisibility(View.GONE);
            }
            mCommentList.clear();
            mCommentList.addAll(listItems);
            setCommentList(mCommentList);
            mPullingDown = false;
        } else {
            mCommentList.addAll(listItems);
            if (commentAdapter != null)
                commentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置评论
     *
     * @param data
     */
    private void setCommentList(ArrayList<Comment> data) {
        // Builds a new adapter each time over the given list. Passing mCommentList keeps the same
        // list shared with postcomment and mergeCommentList.
        mCommentList = data;
        commentAdapter = new CommentListAdapter(getActivity(), mCommentList);
        mComment_ListView.setAdapter(commentAdapter);

        mComment_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCommentList directly, which works because the adapter
                // shows that same list in order.
                CommentReplayActivity.action(getActivity(), mCommentList.get(position));
                DEBUG.e("setCommentList", "第" + position + "个");
            }
        });

        commentAdapter.setPostLoveListener(new CommentReplayListAdapter.onPostLoveListener() {
            @Override
            public void onPostLove(Comment c, int position) {
                // Sends the like request and refreshes the rows at once, without waiting for the
                // reply.
                genUserApi("postcomlove", c.getId());
                commentAdapter.notifyDataSetChanged();
            }
        });

        // 点击用户头像
        commentAdapter.setOnLogoClickListener(new CommentReplayListAdapter.onLogoClickListener() {
            @Override
            public void onLogoClick(Comment c) {
                MainActivity2.action(getActivity(), "getotheruser", Integer.valueOf(c.getUid()), c.getName());
            }
        });
    }

    /**
     * 广告
     *
     * @param data
     */
    private void setAdList(ArrayList<News> data) {
        // Ad rows open as ordinary articles with no command or id, so the opened detail falls back
        // to the default list command.
        mAdList = data;
        AdListAdapter adapter = new AdListAdapter(getActivity(), data);
        mAd_ListView.setAdapter(adapter);
        mAd_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开新闻详情
                NewsListFragment.openNews(getActivity(), mAdList.get(position), null, null);
            }
        });
    }

    /**
     * 相关推荐
     *
     * @param list
     * @param cmd
     */
    protected void setListData(ArrayList<News> list, String cmd) {
        // Each call builds a new adapter, so a second reply replaces the rows instead of adding to
        // them.
        listAdapter = new NewsListAdapter1(getActivity(), null, list, null, this, 0, cmd, null);
        mList.setAdapter(listAdapter);
        mList.setVisibility(View.VISIBLE);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row opens with this screen's command and id, so the next detail
                // screen loads the same recommendation source.
                News news = (News) mList.getAdapter().getItem(position);
                NewsListFragment.openNews(getActivity(), news, mCmd, mId);
            }
        });
    }

    private NewsListAdapter1 listAdapter;

    /**
     * Treats the clicked row as a Diary and opens its News form with the current command and id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Diary d = (Diary) mList.getAdapter().getItem(position);
        // 打开日记详情
        NewsListFragment.openNews(getActivity(), d.toNews(), mCmd, mId);
    }

    /**
     * Called by NewsListAdapter1 for image taps, and opens the article the same way a row click
     * does.
     */
    @Override
    public void onImageClick(News news) {
        // 打开新闻详情
        NewsListFragment.openNews(getActivity(), news, mCmd, mId);
    }

    /**
     * The share buttons read the article through here.
     */
    public News getNews() {
        return mNews;
    }

    private void setWebTextSize(WebSettings.TextSize size) {
        mWebView.getSettings().setTextSize(size);
    }

    /*点赞保存数据库*/
    private void saveRecord(Object bean) {
        // Insert errors are caught and logged, so a like still shows even if its record cannot be
        // stored. In that case the next visit will not restore the liked state.
        try {
            mDB.insert(bean);

        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.e(TAG, "error in saveRecord " + e.getMessage());
        }
    }

    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote for use inside a quoted SQL literal. For example, a'b becomes
        // a''b. Null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private void remove(Class<?> clazz, String where) {
        // Opens the database helper before deleting rows that match the where clause. Any failure
        // is logged and not thrown.
        try {
            mDB.openDBHelper();
            mDB.delete(clazz, where);
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.e(TAG, "remove failed " + e.getMessage());
        }
    }

    /**
     * Called by the post-comment dialog with the typed text. It posts a top-level comment ("0"
     * parent) on the resid set when the dialog was opened.
     */
    @Override
    public void onSend(String cmt, Comment c) {
        postComment(c.getResid(), "0", cmt);
    }
}
