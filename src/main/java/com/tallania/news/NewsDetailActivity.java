/*
 * Shows one news article in an activity, with its web content, author, like, favourite and follow
 * state, related-article list, ads and a paged comment list. initView reads the News and the list
 * command from the intent extras, sets up the web view, then starts several HTTP requests. Every
 * request method builds a new HttpHelper in mHttpHelper with this activity as listener, and each
 * reply comes back through onHttpFinished, which branches on the command string. Button taps in
 * onClick either send more requests or change the scroll and web text size. A local DBHelper
 * record remembers articles already liked.
 */
package com.tallania.news;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.adapter.AdListAdapter;
import com.tallania.news.adapter.CommentListAdapter;
import com.tallania.news.adapter.CommentReplayListAdapter;
import com.tallania.news.adapter.NewsListAdapter1;
import com.tallania.news.comment.CommentFragment;
import com.tallania.news.comment.CommentReplayActivity;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.MyWebViewClient;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Comment;
import com.tallania.news.model.Diary;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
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
 * 详情页面
 */

public class NewsDetailActivity extends BaseActivity implements HttpHelper.HttpListener, FlashAlert.OnPostComment, View.OnClickListener, android.widget.AdapterView.OnItemClickListener, NewsListAdapter1.onImageClickListener {

    /**
     * First page used when the related-article list is requested from loadData.
     */
    protected static final int DEFAULT_PAGE = 1;
    /**
     * Page size for every comment request, both the first page and each load-more page.
     */
    protected static final int PAGE_SIZE = 10;
    private static final String TAG = "NewsDetailFragment";

    // UI references.
    @BindView(R.id.reload_tv)
    TextView mReloadTv;
    @BindView(R.id.reload_bt)
    View mReloadBt;
    @BindView(R.id.reload_layout)
    View mViewReload;
    @BindView(R.id.list_loading_view)
    View mViewLoading;


    @BindView(R.id.web_news)
    VideoEnabledWebView mWebView;

    @BindView(R.id.author_logo)
    CircleImageView mAuthorLogo;
    @BindView(R.id.author_name)
    TextView mAuthorName;


    @BindView(R.id.comment_empty)
    TextView comment_empty;
    @BindView(R.id.comment_list)
    ListViewForScrollView mComment_ListView;
    @BindView(R.id.author_info)
    View mAuthor_info;

    @BindView(R.id.titlebar_bt)
    ImageButton mTitlebar_bt;
    @BindView(R.id.titlebar_text)
    TextView mTitlebar_text;
    @BindView(R.id.ad_list)
    ListViewForScrollView mAd_ListView;
    /**
     * Set in initView and cleared in onDestroy, so instance() returns null before the view is set
     * up and after destroy.
     */
    private static NewsDetailActivity sNewsDetailActivity = null;

    public static void newInstance(News news, String keyid, String cmd) {

    }

    public static NewsDetailActivity instance() {
        return sNewsDetailActivity;
    }

    /**
     * Replaced by a new helper on every request, so it refers only to the most recent request;
     * onHttpFinished and onDestroy both act on that one.
     */
    protected HttpHelper mHttpHelper;

    // 当前请求的页码
    protected int mPage = 1;

    // 总共页数
    protected int mTotal = 0;


    @Override
    public int getLayoutId() {
        return R.layout.activity_article;
    }

    //全屏时视频加载view

    private VideoEnabledWebChromeClient mChromeClient = null;
    /**
     * Related list from the last list reply; its size, together with mDiaryList, decides whether
     * the recommended header is shown.
     */
    private ArrayList<News> mListData = new ArrayList<News>();
    protected ArrayList<Comment> mCommentList = new ArrayList<>();
    private ArrayList<News> mAdList = new ArrayList<News>();
    private ArrayList<Diary> mDiaryList = new ArrayList<Diary>();

    private CommentFragment commentFragment;

    /**
     * True when a local MyLove record exists for this article or a postlove request succeeded;
     * while true, a tap on the like button only shows a toast.
     */
    private boolean mLoved;  //是否已赞

    @BindView(R.id.visitTv)
    TextView mVisitTv;       //阅读量

    @BindView(R.id.loveTv)
    TextView mLoveTv;        //点赞量

    @BindView(R.id.nonVideoLayout)//非全屏时视频加载完成后显示的视频容器
    View noneVideoView;

    @BindView(R.id.video_layout)//全屏时视频加载完成后显示的视频容器
    ViewGroup videoView;

    @BindView(R.id.web_progressBar)
    ProgressBar mWebProgressBar;

    private DBHelper mDB;


    @Override
    public void initView() {
        sNewsDetailActivity = this;
        // Must be set before showNews runs, since showNews queries it for the liked record.
        mDB = App.instance().getmDB();

        mbtnShare.setVisibility(View.VISIBLE);

        // Comes before loadData because showNews loads HTML into the web view.
        initWebView();
        // The extras must hold a non-null "news" entry; nearly every method here reads mNews
        // without a null check.
        mNews = getIntent().getExtras().getParcelable("news");
        mId = getIntent().getExtras().getString("keyid"); //分类ID
        mCmd = getIntent().getExtras().getString("cmd"); //命令
        // The loading view stays up until a getdetail, diary-list or news-list reply calls
        // setLoading(false).
        setLoading(true);
        showReload(false);

        // Favourite and follow state is only asked for when logged in; onUserLogined sends the
        // same two checks after a later login.
        if (App.instance().getUser_2().isLogined()) {

            genUserApi("checkcollection", mNews.getId());
            genUserApi("checkattention", String.valueOf(mNews.getUid()));
        }

        //填充新闻内容
        loadData();
        //获取评论列表
        genGetComments(mNews.getId(), 1, PAGE_SIZE);
        //加载广告
        loadAdLink();

        mAuthor_info.setOnClickListener(this);
        mTitlebar_bt.setOnClickListener(this);
        mbtnLove.setOnClickListener(this);
        mbtnCollect.setOnClickListener(this);
        mbtnShare.setOnClickListener(this);
        mbtnComment.setOnClickListener(this);
        mbtnAttention.setOnClickListener(this);
        mbtnSize.setOnClickListener(this);
        mReloadBt.setOnClickListener(this);
        mPostCommentBt.setOnClickListener(this);
        comment_empty.setOnClickListener(this);
        mLoadmoreBt.setOnClickListener(this);
        // Saves the scroll position when the finger lifts into offsetY, which the comment button
        // uses to jump back. Returning false leaves normal scrolling to the ScrollView.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        offsetY = mScrollView.getScrollY();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mScrollView.smoothScrollTo(0, 0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        // JavaScript is on, the cache is off and all zoom is disabled, so text size changes go
        // only through setWebTextSize.
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);

        if (Build.VERSION.SDK_INT > 11)
        {
        }

        // The chrome client is given the inline video container, the full-screen video container
        // and the progress bar.
        mChromeClient = new VideoEnabledWebChromeClient(noneVideoView, videoView, mWebProgressBar);

        mWebView.setWebChromeClient(mChromeClient);
    }


    /**
     * Dispatches taps by view id; several branches only send a request, and the visible state
     * changes later in onHttpFinished.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.author_info:

                // Opens the author's user page using the article's uid and source name.
                MainActivity2.action(this, "getotheruser", mNews.getUid(), mNews.getFrom());
                break;

            case R.id.btn_attention:
                if (App.instance().getUser_2().isLogined()) {

                    // The follow state is read back from the button text. It must match the text
                    // set in setAttentionBt exactly, or every tap sends addattention.
                    if (mbtnAttention.getText().toString().equals("已关注")) {
                        //如果已经关注，则删除关注
                        genUserApi("delattention", String.valueOf(mNews.getUid()));

                    } else {
                        //如果没有关注，则添加关注
                        genUserApi("addattention", String.valueOf(mNews.getUid()));

                    }
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.comment_empty:
            case R.id.post_comment:
                //发布新闻评论
                if (App.instance().getUser_2().isLogined()) {
                    // A new top-level comment; onSend is called back by the dialog and posts it
                    // with parent id "0".
                    Comment comment = new Comment();
                    //给评论赋值文章id,用于提交评论时代码容易找评论的文章
                    comment.setResid(mNews.getId());
                    comment.setParent_id("0");
                    FlashAlert.showPostCommentDialog(NewsDetailActivity.this, comment, NewsDetailActivity.this);
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.comment_loadmore:
                // mPage already holds the next page, and mPullingDown is false after the first
                // page, so these results are appended.
                genGetComments(mNews.getId(), mPage, PAGE_SIZE);
                break;
            case R.id.titlebar_bt:
                finish();
                break;

            case R.id.btn_share:


                //发布新闻的分享
                Share.shareNews(this, getNews(), true);
                break;

            // This branch does not check login, unlike the collect and follow branches.
            case R.id.btn_love:
                //发布新闻的赞
                if (mLoved) {
                    Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
                } else {
                    love(mNews.getId());
                }
                break;

            case R.id.btn_collect:
                //发布新闻的收藏
                if (App.instance().getUser_2().isLogined()) {
                    // isCollection reflects the last collection reply, so a tap toggles it on the
                    // server.
                    if (isCollection) {
                        genUserApi("delcollection", mNews.getId());

                    } else {
                        genUserApi("addcollection", mNews.getId());

                    }
                } else {
                    showLoginDialog();
                }
                break;

            case R.id.btn_comment:
                //在评论区和之前的阅读位置之间滚动
                int y = pinglun.getTop();
                int currentY = mScrollView.getScrollY();
                if (currentY > y-1500) {
                    mScrollView.smoothScrollTo(0, offsetY);
                } else {
                    mScrollView.smoothScrollTo(0, y);
                }
                break;
            case R.id.btn_size:

                // Cycles NORMAL to LARGER to LARGEST and back; any other current size also goes to
                // NORMAL.
                if (mWebView.getSettings().getTextSize() == WebSettings.TextSize.NORMAL) {
                    setWebTextSize(WebSettings.TextSize.LARGER);
                } else if (mWebView.getSettings().getTextSize() == WebSettings.TextSize.LARGER) {
                    setWebTextSize(WebSettings.TextSize.LARGEST);
                } else {
                    setWebTextSize(WebSettings.TextSize.NORMAL);
                }
                break;

            // Only the article detail is fetched again; comments and the related list are not.
            case R.id.reload_bt:
                if (Connectivity.isConnected(this)) {
                    showReload(false);
                    loadFromServer();
                } else {
                    Utils.notifyNoNetwork(this);
                }
                return;
        }

    }

    @BindView(R.id.date)
    TextView mDateTv;
    @BindView(R.id.title)
    TextView mTitleTv;
    @BindView(R.id.pinglun)
    TextView pinglun;

    private void loadData() {

        //加载作者信息
        if (mNews.getUid() != 0 && mNews.getAuthorLogo().equals("")) {
            loadAuthorInfo(String.valueOf(mNews.getUid()));
        }
        // Without content the detail is requested and showNews runs when it arrives. Otherwise the
        // article is shown at once. Both paths request six related items.
        if (mNews.getContent() == null || mNews.getContent().equals("")) {
            //填充新闻内容
            loadFromServer();
            loadFromServer(DEFAULT_PAGE, 6);
        } else {
            loadFromServer(DEFAULT_PAGE, 6);
            showNews();
        }
    }

    /**
     * The getotheruser reply is parsed into an Author and passed to setAuthorInfo.
     */
    protected void loadAuthorInfo(String authorId) {

        String cmd = "getotheruser";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genApiUrlServer(cmd, authorId, null);
        DEBUG.e(TAG, "loadFromServer: " + cmd + " " + url);
        mHttpHelper.request(url);

    }

    private void loadFromServer() {

        if (isLoading()) {
        }
        // 加载新闻详情
        String cmd = "getdetail";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String id = mNews.getId();
        String type = mNews.getType() + "";
        // The type is concatenated with "" to turn it into a string. The reply is parsed straight
        // into mNews, which replaces the content showNews reads.
        String url = Protocol.genApiUrlServer(cmd, id, type);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadFromServer: " + cmd + " ***" + url);

    }
    @BindView(R.id.list)
    ListViewForScrollView mList;
    //命令，比如“getnewslist”或者其他
    private String mCmd;
    private String mId;
    private boolean mIsLoading;
    @BindView(R.id.comment_loadmore)
    TextView mLoadmoreBt;

    protected void loadFromServer(int page, int pageSize) {

        // With no command, the list defaults to getnewslist, or to gethomelist when there is also
        // no category id. The chosen value is stored in mCmd and reused by later list clicks.
        if (mCmd == null || mCmd.equals("")) {
            mCmd = "getnewslist";
            if (mId == null || mId.equals("")) {
                //没有id,表示首页
                mCmd = "gethomelist";
            }
        }
        mHttpHelper = new HttpHelper(mCmd, this, null, null, 0);

        String url = Protocol.genPageUrl(mCmd, mId, page, pageSize);
        // getmycollection uses the user page URL without an id. For getmypost no request is sent,
        // so no related list arrives.
        if (mCmd.equals("getmycollection")) {
            url = Protocol.genUserPageUrl(mCmd, null, page, pageSize);
        } else if (mCmd.equals("getmypost")) {
            return;
        }
        DEBUG.e(TAG, "loadFromServer:323 " + mCmd + "***" + url);
        // The reply falls into the final else branch of onHttpFinished, except getdiarylist, which
        // has its own branch.
        mHttpHelper.request(url);
    }

    public void love(String id) {

        String cmd = "postlove";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        // The result is handled in the postlove branch, which updates the count and stores the
        // local record.
        String url = Protocol.genUserApiUrl(cmd, id, null);
        mHttpHelper.request(url);
    }

    private void postComment(String resid, String parentId, String content) {
        String cmd = "postcomment";
        // The comment text and parent id go in the parameter list; the article id goes in the URL.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("comment", content));
        params.add(new BasicNameValuePair("parent_id", parentId));
        mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
        String url = Protocol.genUserApiUrl(cmd, resid, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
    }

    private void genGetComments(String resid, int page, int pageSize) {

        String cmd = "getcomment";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        // Example: the first call asks for page 1 with size 10; after a reply with page 1, load
        // more asks for page 2.
        String url = Protocol.genUserPageUrl(cmd, resid, page, pageSize);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "Collect: " + cmd + " ***" + url);

    }

    /**
     * Shared by the collection and follow checks, add and delete, and comment likes. Each reply is
     * told apart only by the cmd name in onHttpFinished.
     */
    private void genUserApi(String cmd, String id) {

        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, id, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
    }

    private void loadAdLink() {
        String cmd = "getadlink";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        // Asks for the first page of ten ads; the reply is shown by setAdList.
        String url = Protocol.genPageUrl(cmd, null, 1, 10);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadAdLink:505 " + url);
    }

    /**
     * True until the first successful comment page is merged. Later pages are appended, and
     * nothing in this class sets it back to true.
     */
    private boolean mPullingDown = true;

    private LoginFragment mLoginDialog;

    public void showLoginDialog() {
        // Any open dialog is dismissed first, so only one login dialog is tracked.
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(getSupportFragmentManager(), "login");
    }

    /**
     * Drops the login dialog, then asks for the favourite and follow state the same way initView
     * does for a logged-in user.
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
        News news = mNews;
        // The like and view counts are shown only when the article has them; otherwise the views
        // keep their layout state.
        if (mNews.getLove() != null) {
            mLoveTv.setText("点赞：" + mNews.getLove());
            mLoveTv.setVisibility(View.VISIBLE);
        }
        if (mNews.getVisit() != null) {
            mVisitTv.setText("阅读：" + mNews.getVisit());
            mVisitTv.setVisibility(View.VISIBLE);
        }
        // 单引号转义，防止拼接进查询条件时出错
        String escapedId = String.valueOf(mNews.getId()).replace("'", "''");
        // A MyLove row for this id is written by saveRecord after a successful postlove, so the
        // liked icon survives reopening the article.
        if (mDB.queryBean(MyLove.class, "id='" + escapedId + "'") != null) {
            mbtnLove.setImageResource(R.drawable.digup_tabbar_pressed);
            mLoved = true;
        }
        // getFrom must be non-null, because equals is called on it below.
        String from = news.getFrom();
        //show author logo, check and from two images
        if (from.equals("") || mNews.getAuthorLogo().equals("")) {
        } else {
            Glide.with(this).load(mNews.getAuthorLogo())
                    .apply(new RequestOptions()
                            .error(R.drawable.icon_user)
                    ).into(mAuthorLogo);

            mAuthorName.setText(from);
        }
        mTitlebar_text.setText("正在播放");
        mTitleTv.setText(news.getTitle());
        mDateTv.setText(Utils.getShortestDateString(news.getDate()));
        int fontSize = 20;
        // Wraps the article body into a page with a font size of 20, then loads it with no base
        // URL.
        String html = Utils.getHtml(null, null, null, news.getContent(), fontSize);
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        mWebView.setWebViewClient(new MyWebViewClient(mWebView, mWebProgressBar));
        User user = App.instance().getUser_2();

        if (user!=null&&user.isLogined()) {
            // Integer.valueOf throws if the user id is not numeric. The comparison unboxes to int,
            // so values are compared, and the follow button is hidden on one's own article.
            if (Integer.valueOf(user.getUid())==mNews.getUid()) {
                mbtnAttention.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        // Resumes the web view by reflection on API 11 and up; a reflection failure is printed and
        // ignored.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }

        super.onResume();
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {

        // Pauses the web view the same way, before the activity itself pauses.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is reloaded and then destroyed; only the most recent request is cancelled.
        if (mWebView != null) {
            mWebView.reload();
            mWebView.destroy();
        }
        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        // Cleared so instance() stops returning a destroyed activity.
        sNewsDetailActivity = null;
    }


    /**
     * detect isLoading
     *
     * @return true if is loading
     */
    protected boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Keeps the flag and the loading view in step; isLoading reads the flag.
     */
    protected void setLoading(boolean loading) {
        mIsLoading = loading;

        showLoading(loading);
    }

    public void showLoading(boolean show) {
        // INVISIBLE keeps the loading view's layout space.
        mViewLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean show) {
        // show or hide reload button
        mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onHttpFinished(String cmd, String json, int status, int actionId) {

        // Reads the most recently created helper, which onDestroy cancels, so any reply that
        // arrives after destroy is dropped.
        if (mHttpHelper.isCancelled()) {
            return;
        } else if (cmd.equals("getotheruser")) {
            Author author = new Author();
            Parser.ParsedResult result = Parser.parseAuthor(json, status, author);
            if (result.isSuccess()) {
                setAuthorInfo(author);
            }
        } else if (cmd.equals("getdetail")) {

            // The parser fills mNews in place, and showNews then shows the new content.
            Parser.ParsedResult result = Parser.parseContent(json, status, mNews);
            if (result.isSuccess()) {

                //显示新闻
                showNews();


                // hide loading &  check reload button
                setLoading(false);
            } else {
                String error = result.getErrorMessage();
                // A server message replaces the reload text only when it is non-empty. The reload
                // button appears only when there is no content to show.
                if (!error.equals("")) {
                    mReloadTv.setText(error);
                }

                setLoading(false);
                if (TextUtils.isEmpty(mNews.getContent())) {
                    showReload(true);
                }
            }

        } else if (cmd.equals("getcomment")) {

            ArrayList<Comment> list = new ArrayList<>();
            Parser.ParsedResult result = Parser.parseCommentList(json, status, list);
            if (result.isSuccess()) {
                pinglun.setVisibility(View.VISIBLE);
                // Example: the parsed page is 2 and the total is 2, so mPage becomes 3; since 3 >
                // 2, the load-more button is hidden.
                mPage = result.page + 1;
                mTotal = result.total;
                mergeCommentList(list);
                if (mPage > mTotal) {
                    mLoadmoreBt.setVisibility(View.GONE);

                } else {
                    mLoadmoreBt.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure the comment header and the empty-comments text are both shown, and
                // the text can be tapped to post.
                pinglun.setVisibility(View.VISIBLE);
                comment_empty.setVisibility(View.VISIBLE);
                String error = result.getErrorMessage();
                if (!error.equals("")) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }

            }
        } else if (cmd.equals("postcomment")) {

            Comment comment = new Comment();
            Parser.ParsedResult result = Parser.parseComment(json, status, comment);
            if (result.isSuccess()) {
                // The new comment is placed at the top of the list; the adapter is built here if
                // no comment page has loaded yet.
                mCommentList.add(0,comment);
                if (commentAdapter == null) {
                    // 评论列表尚未加载成功时先建立列表
                    setCommentList(mCommentList);
                } else {
                    commentAdapter.notifyDataSetChanged();
                }
                if (mCommentList.size() > 0) {
                    comment_empty.setVisibility(View.GONE);
                }
                int y = pinglun.getTop();
                // Scrolls to the comment header so the new comment is in view.
                mScrollView.smoothScrollTo(0,y);
            } else {
                String error = result.getErrorMessage();
                if (!error.equals("")) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (cmd.equals("postcomlove")) {
            Parser.ParsedResult result = Parser.parseCode(json, status);
            // Success changes nothing here, because the adapter was refreshed when the tap
            // happened; only a failure gives feedback.
            if (result.isSuccess()) {

            } else {
                String error = result.getErrorMessage();
                if (!error.equals("")) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (cmd.equals("postlove")) {
            Parser.ParsedResult result = Parser.parseCode(json, status);
            if (result.isSuccess()) {
                mLoved = true;
                // The count shown is the number loaded with the article plus one (0 when none was
                // loaded); a count in 万 is shown as it is.
                String love = mNews.getLove() == null ? "0" : mNews.getLove();
                mLoveTv.setText("点赞：" + (TextUtils.isDigitsOnly(love) ? Utils.getNumString(Integer.valueOf(love) + 1) : love));
                // Saves the like so later visits mark the button as liked via showNews.
                saveRecord(new MyLove(mNews.getId()));
                Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
                mbtnLove.setImageResource(R.drawable.digup_tabbar_pressed);


            } else {
                // On failure the icon and flag go back to not-liked, so a tap can try again.
                mbtnLove.setImageResource(R.drawable.digup_tabbar_normal);
                mLoved = false;
                String error = result.getErrorMessage();
                if (!error.equals("")) {
                    Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                }
            }


        } else if (cmd.equals("checkattention") || cmd.equals("addattention")) {
            Parser.ParsedResult result = Parser.parseCode(json, status);
            // E_ATTENTION_EXISTS counts as followed, so adding an existing follow still shows the
            // followed state.
            if (result.isSuccess() || result.code == ErrorMessage.E_ATTENTION_EXISTS) {
                setAttentionBt(true);
            } else {
                setAttentionBt(false);
            }


        } else if (cmd.equals("delattention")) {
            Parser.ParsedResult result = Parser.parseCode(json, status);
            // E_ATTENTION_NULL means there was no follow to remove; any other failure leaves the
            // button as it was.
            if (result.isSuccess() || result.code == ErrorMessage.E_ATTENTION_NULL) {
                setAttentionBt(false);
            } else {

            }

        } else if (cmd.equals("checkcollection") || cmd.equals("addcollection")) {
            Parser.ParsedResult result = Parser.parseCode(json, status);
            // E_COLLENTION_EXISTS counts as collected. The toast is shown only for an add, not for
            // the status check.
            if (result.isSuccess() || result.code == ErrorMessage.E_COLLENTION_EXISTS) {
                if (cmd.equals("addcollection")) {
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
                }

                mbtnCollect.setImageResource(R.drawable.icon_collect_pressed);
                isCollection = true;

            } else {
                mbtnCollect.setImageResource(R.drawable.icon_collect_normal);
                isCollection = false;
                String error = result.getErrorMessage();

            }
        } else if (cmd.equals("delcollection")) {
            Parser.ParsedResult result = Parser.parseCode(json, status);
            // A failed delete leaves isCollection and the icon unchanged.
            if (result.isSuccess()) {
                isCollection = false;
                mbtnCollect.setImageResource(R.drawable.icon_collect_normal);
                Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
            } else {

                String error = result.getErrorMessage();

            }

        } else if (cmd.equals("getdiarylist")) {
            ArrayList<Diary> list = new ArrayList<Diary>();
            Parser.ParsedResult result = Parser.parseDiaryList(json, status, list);
            if (result.isSuccess()) {
                // Diaries are converted to News so the same list adapter can show them; mDiaryList
                // is kept for the header check below.
                mDiaryList = list;
                setListData(diaryToNews(list), cmd);
                setLoading(false);
            } else {
                String error = result.getErrorMessage();

                mReloadTv.setText("加载失败");

                setLoading(false);
                if (TextUtils.isEmpty(mNews.getContent())) {
                    showReload(true);
                }
            }
        } else if (cmd.equals("getadlink")) {
            ArrayList<News> list = new ArrayList<News>();
            Parser.ParsedResult result = Parser.parseNewsList(json, status, list, null);
            // A failed ad request leaves the ad list as it was.
            if (result.isSuccess()) {
                setAdList(list);
            } else {

            }
        } else {

            // Any command not matched above is treated as a news list reply, including
            // getnewslist, gethomelist and getmycollection.
            ArrayList<News> list = new ArrayList<News>();
            ArrayList<News> focus = new ArrayList<News>();
            Parser.ParsedResult result = Parser.parseNewsList(json, status, list, focus);
            if (result.isSuccess()) {
                mListData = list;
                setListData(list, cmd);
                setLoading(false);
            } else {
                String error = result.getErrorMessage();

                mReloadTv.setText("加载失败");

                setLoading(false);
                if (TextUtils.isEmpty(mNews.getContent())) {
                    showReload(true);
                }
            }
        }


        // Runs after every reply that is not dropped. The recommended header stays hidden while
        // both the news list and the diary list are empty.
        if (mListData.size() == 0 && mDiaryList.size() == 0) {
            tuijian.setVisibility(View.GONE);
        } else {
            tuijian.setVisibility(View.VISIBLE);
        }
    }


    @BindView(R.id.btn_attention)
    TextView mbtnAttention;

    /**
     * The default user icon is shown while loading and when the image fails.
     */
    private void setAuthorInfo(Author author) {

        Glide.with(this).load(author.getImage())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .placeholder(R.drawable.icon_user)
                        .error(R.drawable.icon_user)
                ).into(mAuthorLogo);

        mAuthorName.setText(author.getName());
    }


    /**
     * The text set here is the state that onClick compares to decide between delete and add.
     */
    private void setAttentionBt(boolean followed) {

        if (followed) {
            mbtnAttention.setBackgroundResource(R.color.common_bg);
            mbtnAttention.setTextColor(getResources().getColor(R.color.common_text_gray));
            mbtnAttention.setText("已关注");
        } else {
            mbtnAttention.setBackgroundResource(R.drawable.logout_btn);
            mbtnAttention.setTextColor(getResources().getColor(R.color.common_text_white));
            mbtnAttention.setText("关注");
        }


    }

    /**
     * Keeps the order of the diaries; an empty list gives an empty result.
     */
    private ArrayList<News> diaryToNews(ArrayList<Diary> list) {

        ArrayList<News> result = new ArrayList<News>();
        for (Diary diary : list) {
            result.add(diary.toNews());
        }
        return result;

    }

    /**
     * 合并列表
     *
     * @param comment
     */
    protected void mergeCommentList(ArrayList<Comment> comment) {

        // The first page replaces the list and shows or hides the empty text; later pages are
        // appended and the adapter is told to refresh if it exists.
        if (mPullingDown) {
            if (comment.size() == 0) {
                comment_empty.setVisibility(View.VISIBLE);
            } else {
                comment_empty.setVisibility(View.GONE);
            }
            mCommentList.clear();
            mCommentList.addAll(comment);
            setCommentList(mCommentList);

            mPullingDown = false;
        } else {
            // append
            mCommentList.addAll(comment);
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }

    }

    private CommentListAdapter commentAdapter;

    /**
     * Builds a new adapter each call. A row tap opens the reply screen for the comment at that
     * position in mCommentList.
     */
    private void setCommentList(ArrayList<Comment> commentList) {
        mCommentList = commentList;
        commentAdapter = new CommentListAdapter(this, mCommentList);
        mComment_ListView.setAdapter(commentAdapter);
        mComment_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommentReplayActivity.action(NewsDetailActivity.this, mCommentList.get(position));
                DEBUG.e("setCommentList", "第" + position + "个");
            }
        });
        commentAdapter.setPostLoveListener(new CommentReplayListAdapter.onPostLoveListener() {
            @Override
            public void onPostLove(Comment comment, int position) {
                // The adapter is refreshed right away, without waiting for the postcomlove reply.
                genUserApi("postcomlove", comment.getId());
                commentAdapter.notifyDataSetChanged();
            }
        });

        commentAdapter.setOnLogoClickListener(new CommentReplayListAdapter.onLogoClickListener() {
            @Override
            public void onLogoClick(Comment comment) {
                // The comment's uid must be numeric, or Integer.valueOf throws.
                MainActivity2.action(NewsDetailActivity.this, "getotheruser", Integer.valueOf(comment.getUid()), comment.getName());

            }
        });
    }

    // 广告列表
    private void setAdList(ArrayList<News> list) {

        // Replaced along with the adapter, so click positions always index the list that is shown.
        mAdList = list;
        AdListAdapter listAdapter = new AdListAdapter(this, list);

        mAd_ListView.setAdapter(listAdapter);
        mAd_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsListFragment.openNews(NewsDetailActivity.this, mAdList.get(position), null, null);
            }
        });
    }

    private NewsListAdapter1 listAdapter;

    protected void setListData(ArrayList<News> listData, String cmd) {

        // Builds a new adapter each call and passes this activity as the image-click listener. A
        // row tap opens the item with the current mCmd and mId.
        listAdapter = new NewsListAdapter1(this, null, listData, null, this, 0, cmd, null);
        mList.setAdapter(listAdapter);
        mList.setVisibility(View.VISIBLE);
        mList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                News news = (News) mList.getAdapter().getItem(position);
                NewsListFragment.openNews(NewsDetailActivity.this, news, mCmd, mId);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Expects the adapter item at this position to be a Diary, which is converted to a News
        // before it is opened.
        Diary diary = (Diary) mList.getAdapter().getItem(position);
        NewsListFragment.openNews(this, diary.toNews(), mCmd, mId);

    }

    @Override
    public void onImageClick(News news) {
        // Called by NewsListAdapter1 when an image in a related item is tapped.
        NewsListFragment.openNews(this, news, mCmd, mId);
    }

    private News mNews;

    /**
     * Used by the share button to share the current article.
     */
    public News getNews() {
        return mNews;
    }

    private void setWebTextSize(WebSettings.TextSize size) {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setTextSize(size);
    }

    /**
     * Insert failures are logged and swallowed; the like is still shown for this visit but is not
     * remembered.
     */
    private void saveRecord(Object bean) {
        try {
            mDB.insert(bean);
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.e(TAG, "error in saveRecord " + e.getMessage());
        }

    }

    /**
     * Opens the helper before deleting; failures are only logged.
     */
    private void remove(Class<?> cl, String where) {
        try {
            mDB.openDBHelper();
            mDB.delete(cl, where);
        } catch (Exception e) {
            e.printStackTrace();
            DEBUG.e(TAG, "remove failed " + e.getMessage());
        }
    }

    @Override
    public void onSend(String value, Comment comment) {
        // Always posts as a top-level comment, whatever parent id the Comment holds.
        postComment(comment.getResid(), "0", value);
    }


    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a slide to the right, including from the
        // title-bar back button.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @BindView(R.id.post_comment)
    ImageView mPostCommentBt;

    //点赞按钮
    @BindView(R.id.btn_love)
    ImageView mbtnLove;

    //评论按钮
    @BindView(R.id.btn_comment)
    ImageView mbtnComment;

    //分享按钮
    @BindView(R.id.btn_share)
    View mbtnShare;

    //收藏按钮
    @BindView(R.id.btn_collect)
    ImageView mbtnCollect;

    //字体大小按钮
    @BindView(R.id.btn_size)
    ImageView mbtnSize;
    @BindView(R.id.news_scroll)
    ScrollView mScrollView;
    /**
     * Set only from the collection replies; decides whether a tap on the collect button adds or
     * deletes.
     */
    private boolean isCollection = false;
    /**
     * Scroll position at the last finger lift; it is 0 until the first touch, so the comment
     * button then returns to the top.
     */
    private int offsetY = 0;
    @BindView(R.id.tuijian)
    TextView tuijian;
}
