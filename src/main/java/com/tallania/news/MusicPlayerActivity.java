/*
 * Plays one audio item from a news feed, with a seek bar and start/stop buttons, and shows its
 * title, author, description and lyrics in one scroll view. Below the player it lists related
 * items, ads and paged comments. initView binds listeners, builds the player and calls initData,
 * which reads the News from the launching Intent and fires several HttpHelper requests. Every
 * response returns through onHttpFinished, which picks a branch by command string and fills the
 * matching part of the screen. Follow, collect and like state live in boolean fields updated from
 * those responses, and a Handler-posted runnable moves the seek bar while the lifecycle methods
 * pause, resume and stop playback.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.adapter.AdListAdapter;
import com.tallania.news.adapter.CommentListAdapter;
import com.tallania.news.adapter.CommentReplayListAdapter;
import com.tallania.news.adapter.NewsListAdapter1;
import com.tallania.news.comment.CommentReplayActivity;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Util;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Comment;
import com.tallania.news.model.Diary;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;
import com.tallania.news.model.User;
import com.tallania.news.player.MusicPlayer;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
import com.tallania.news.share.WeiboShareActivity;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.ListViewForScrollView;
import com.tallania.news.view.VideoEnabledWebView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

/**
 * Implements the image-click, item-click, view-click, media-completion and HTTP callbacks itself,
 * so this one instance receives all of them and tells them apart by view id or command string.
 */
public class MusicPlayerActivity extends BaseActivity implements NewsListAdapter1.onImageClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener, MediaPlayer.OnCompletionListener,
        HttpHelper.HttpListener {

    private final String TAG = "MusicPlayerActivity";
    // ------------------------------common
    protected static final int DEFAULT_PAGE = 1;
    protected static final int PAGE_SIZE = 10;
    /**
     * Milliseconds between seek bar refreshes made by mPublishRunnable.
     */
    private static final long TIME_UPDATE = 500;
    /**
     * Layout styles understood by NewsListAdapter1; mViewType keeps VIEW_NORMAL in this class and
     * is passed to the adapter in setListData.
     */
    public static final int VIEW_NORMAL = 0;
    public static final int VIEW_BY_DAY_LEFT = 1;
    public static final int VIEW_BY_DAY_TOP = 2;
    public static final int VIEW_WIDE_THUMB = 3;
    /**
     * Extra key written by action() and read back by initData().
     */
    private static final String KEY_NEWS = "news";
    /**
     * Set in initView and cleared in onDestroy, so instance() returns null when no such screen is
     * alive.
     */
    private static MusicPlayerActivity sMusicPlayerActivity;
    /**
     * Next comment page to request; each successful getcomment response sets it to the returned
     * page plus one.
     */
    protected int mPage = DEFAULT_PAGE;
    /**
     * Compared with mPage to decide whether the load-more button stays visible.
     */
    protected int mTotal = 0;
    protected ArrayList<News> mListData = new ArrayList<News>();
    protected ArrayList<Comment> mCommentList = new ArrayList<Comment>();
    protected ArrayList<News> mListFocus = new ArrayList<News>();
    private boolean mIsLoading;
    private HttpHelper mHttpHelper;
    /**
     * Feed command and key from the launching Intent; they choose the related-list request and are
     * passed on when a related item is opened.
     */
    private String mCmd;
    private String mId;
    private int mViewType = VIEW_NORMAL;
    /**
     * The item being played; Parser.parseAudio fills this same object when the audio details
     * arrive, and showMusic then reads it.
     */
    private News mNews;
    private NewsListAdapter1 mAdapter;
    private DBHelper mDB;
    protected ArrayList<News> mAdList = new ArrayList<News>();
    /**
     * True once this item is liked, either found in the local database or after a successful
     * postlove; a tap then only shows a toast instead of a request.
     */
    private boolean mbLoved;
    /**
     * Set by the start/stop buttons and cleared on completion; onPause leaves it unchanged, so
     * onResume restarts playback that was running before.
     */
    private boolean isPlaying = false;
    private CommentListAdapter commentAdapter;

    @BindView(R.id.music_scroll)
    ScrollView mScrollView;

    @BindView(R.id.list_loading_view)
    View mViewLoading;
    @BindView(R.id.reload_layout)
    View mViewReload;
    @BindView(R.id.list)
    ListViewForScrollView mList;
    @BindView(R.id.comment_list)
    ListViewForScrollView mComment_ListView;
    @BindView(R.id.ad_list)
    ListViewForScrollView mAd_ListView;
    // ------------------------音乐播放控件-------------
    @BindView(R.id.music_progress)
    SeekBar mMusicProgress;
    @BindView(R.id.music_name)
    TextView mMusicName;
    @BindView(R.id.music_name1)
    TextView mMusicName1;
    @BindView(R.id.music_from)
    TextView mMusic_author;
    @BindView(R.id.music_date)
    TextView mMusic_date;
    @BindView(R.id.music_reder)
    TextView mMusic_reder;
    @BindView(R.id.stopButton)
    ImageButton mStopButton;
    @BindView(R.id.startButton)
    ImageButton mStartButton;
    @BindView(R.id.titlebar_bt)
    ImageButton mTitlebar_bt;

    @BindView(R.id.current_time)
    TextView mCurrent_time;
    @BindView(R.id.music_time)
    TextView mMusic_time;
    @BindView(R.id.music_desc)
    TextView mMusic_desc;
    @BindView(R.id.author_info)
    View mAuthor_info;
    @BindView(R.id.author_logo)
    CircleImageView mAuthorLogo;
    @BindView(R.id.author_img)
    ImageView mMusic_img;
    @BindView(R.id.author_name)
    TextView mAuthorName;
    @BindView(R.id.btn_attention)
    TextView mbtnAttention;
    @BindView(R.id.author_desc)
    VideoEnabledWebView mAuthro_desc;
    @BindView(R.id.music_lrc)
    VideoEnabledWebView mWebView_lrc;

    @BindView(R.id.btn_comment)
    ImageView mbtnComment;
    @BindView(R.id.btn_share)
    ImageView mBtn_share;
    @BindView(R.id.btn_love)
    ImageView mBtn_love;
    @BindView(R.id.btn_collect)
    ImageView mbtnCollect;

    @BindView(R.id.reload_bt)
    View mReloadBt;
    @BindView(R.id.reload_tv)
    TextView mReloadTv;
    @BindView(R.id.titlebar_text)
    TextView mTitlebar_text;

    @BindView(R.id.shareToWeixin)
    LinearLayout mbtnShareWeixin;
    @BindView(R.id.shareToQQ)
    LinearLayout mbtnShareQQ;
    @BindView(R.id.shareToSina)
    LinearLayout mbtnShareSina;
    @BindView(R.id.shareMore)
    LinearLayout mbtnShareMore;
    @BindView(R.id.comment_loadmore)
    TextView mLoadmoreBt;
    @BindView(R.id.comment_empty)
    TextView comment_empty;
    @BindView(R.id.tuijian)
    TextView tuijian;
    @BindView(R.id.pinglun)
    TextView pinglun;
    @BindView(R.id.post_comment)
    ImageView mPostCommentBt;

    /**
     * Created on the main thread, so mPublishRunnable runs there and may touch the views.
     */
    Handler handler = new Handler();

    private LoginFragment mLoginDialog;
    private MusicPlayer player;
    /**
     * Mirror the server's collect and follow state and decide whether a tap sends the add or the
     * delete command.
     */
    private boolean isCollection = false;
    private boolean isAttention = false;
    // scroll position remembered when the finger is lifted
    private int offsetY = 0;

    /**
     * Starts this screen with the item, feed command and key packed as extras under the keys
     * initData reads back.
     */
    public static void action(Context activity, News news, String cmd, String id) {
        Intent intent = new Intent(activity, MusicPlayerActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_NEWS, news);
        bundle.putString("cmd", cmd);
        bundle.putString("keyid", id);
        intent.putExtras(bundle);

        activity.startActivity(intent);
    }

    /**
     * Returns the live screen, or null before initView or after onDestroy.
     */
    public static MusicPlayerActivity instance() {
        return sMusicPlayerActivity;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_musicplayer;
    }

    @Override
    public void initView() {
        // Stored first so instance() works for code reached from the requests started below.
        sMusicPlayerActivity = this;
        mDB = App.instance().getmDB();

        setContentView(R.layout.activity_musicplayer);

        initWebView(mAuthro_desc);
        initWebView(mWebView_lrc);

        mAuthor_info.setOnClickListener(this);
        mbtnAttention.setOnClickListener(this);
        mTitlebar_bt.setOnClickListener(this);
        mStopButton.setOnClickListener(this);
        mStartButton.setOnClickListener(this);
        mTitlebar_bt.setOnClickListener(this);
        mbtnComment.setOnClickListener(this);
        mBtn_share.setOnClickListener(this);

        mbtnShareWeixin.setOnClickListener(this);
        mbtnShareQQ.setOnClickListener(this);
        mbtnShareSina.setOnClickListener(this);
        mbtnShareMore.setOnClickListener(this);

        mBtn_love.setOnClickListener(this);
        mbtnCollect.setOnClickListener(this);
        mReloadBt.setOnClickListener(this);
        mLoadmoreBt.setOnClickListener(this);
        comment_empty.setOnClickListener(this);
        mPostCommentBt.setOnClickListener(this);

        // Records the scroll offset on each finger lift so the comment button can jump back there;
        // returning false leaves the touch to the ScrollView, so scrolling still works.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        offsetY = mScrollView.getScrollY();//滑动的距离
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The player is built before initData because the audio response calls showMusic, which
        // hands the URL to it; the completion listener resets the controls when the track ends.
        player = new MusicPlayer(mMusicProgress, mMusic_time);
        player.mediaPlayer.setOnCompletionListener(this);
        mMusicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.author_info:
                // Opens the author's user page with the item's author id and source name.
                MainActivity2.action(this, "getotheruser", mNews.getUid(), mNews.getFrom());
                break;
            case R.id.btn_attention:
                // Follow and unfollow need a login; which command is sent depends on the last
                // known follow state.
                if (App.instance().getUser_2().isLogined()) {
                    if (isAttention)
                        genUserApi("delattention", (String.valueOf(mNews.getUid())));
                    else
                        genUserApi("addattention", (String.valueOf(mNews.getUid())));
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.comment_empty:
            case R.id.post_comment:
                if (App.instance().getUser_2().isLogined()) {
                    // A new top-level comment: parent id "0" and the current item as its resource.
                    Comment comment = new Comment();
                    comment.setResid(mNews.getId());
                    comment.setParent_id("0");
                    FlashAlert.showPostCommentDialog(MusicPlayerActivity.this, comment,
                            new FlashAlert.OnPostComment() {
                                @Override
                                public void onSend(String message, Comment comment) {
                                    postComment(comment.getResid(), "0", message);
                                }
                            });
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.comment_loadmore:
                // mPage already points past the last page loaded, and once the first page has
                // merged mPullingDown is false, so this result is appended.
                genGetComments(mNews.getId(), mPage, PAGE_SIZE);
                break;
            case R.id.stopButton:
                // Pausing also removes the pending progress update, so the seek bar stops moving.
                mStopButton.setVisibility(View.INVISIBLE);
                mStartButton.setVisibility(View.VISIBLE);
                player.pause();
                isPlaying = false;
                handler.removeCallbacks(mPublishRunnable);
                break;
            case R.id.startButton:
                mStartButton.setVisibility(View.INVISIBLE);
                mStopButton.setVisibility(View.VISIBLE);
                player.play();
                isPlaying = true;
                // Posting the runnable restarts the progress loop, which stops rescheduling itself
                // once playback is not running.
                handler.post(mPublishRunnable);
                break;
            case R.id.shareToWeixin:
                Share.shareWX(MusicPlayerActivity.this, App.instance().mWeixin, mNews, Share.getShareurl(mNews),
                        false);
                break;
            case R.id.shareToSina:
                WeiboShareActivity.action(MusicPlayerActivity.this, mNews);
                break;
            case R.id.shareToQQ:
                Share.shareToQQ(MusicPlayerActivity.this, mNews, Share.getShareurl(mNews), App.instance()
                        .mTencent);
                break;
            case R.id.shareMore:
            case R.id.btn_share:
                Share.shareNews(MusicPlayerActivity.this, mNews, true);
                break;
            case R.id.titlebar_bt:
                finish();
                break;
            case R.id.btn_love:
                // Liking needs no login; a local like record blocks a second request.
                if (mbLoved) {
                    Toast.makeText(MusicPlayerActivity.this, "已赞", Toast.LENGTH_SHORT).show();
                } else {
                    genUserApi("postlove", mNews.getId());
                }
                break;
            case R.id.btn_collect:
                if (App.instance().getUser_2().isLogined()) {
                    if (isCollection)
                        genUserApi("delcollection", mNews.getId());
                    else
                        genUserApi("addcollection", mNews.getId());
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.btn_comment:
                // Toggles between the comment header and the last remembered offset: with the
                // header at 3000 and a scroll of 1500, 1500 > 1000 so the view returns to offsetY;
                // at a scroll of 500 it jumps to 3000.
                int y = pinglun.getTop();
                int currentY = mScrollView.getScrollY();
                if (currentY > (y - 2000)) {
                    mScrollView.smoothScrollTo(0, offsetY);
                } else {
                    mScrollView.smoothScrollTo(0, y);
                }
                break;
            case R.id.reload_bt:
                // Reload reruns the whole of initData, but only when a network is available.
                if (Connectivity.isConnected(MusicPlayerActivity.this))
                    initData();
                else
                    Utils.notifyNoNetwork(MusicPlayerActivity.this);
                break;
            default:
                break;
        }

    }

    /**
     * Prepares a web view for static HTML: no cache, no scroll bars, no zoom, and JavaScript on.
     */
    private void initWebView(VideoEnabledWebView webView) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
    }

    /**
     * Changes the text size of the lyrics view only.
     */
    private void setWebTextSize(WebSettings.TextSize size) {
        WebSettings settings = mWebView_lrc.getSettings();
        settings.setTextSize(size);
    }

    /**
     * Also called by the reload button; each run re-reads the Intent, sets mPullingDown so the
     * first comment page replaces the list, and fires the same requests again.
     */
    private void initData() {
        Intent intent = getIntent();
        mCmd = intent.getStringExtra("cmd");
        mId = intent.getStringExtra("keyid");
        mNews = intent.getParcelableExtra(KEY_NEWS);

        User user = App.instance().getUser_2();
        // Collect and follow state are only queried for a logged-in user; otherwise both fields
        // keep their last values.
        if (user != null && user.isLogined()) {
            genUserApi("checkcollection", mNews.getId());
            genUserApi("checkattention", String.valueOf(mNews.getUid()));
            // The follow button is hidden when the author is the logged-in user.
            if (Integer.valueOf(user.getUid()) == mNews.getUid()) {
                mbtnAttention.setVisibility(View.GONE);
            }
        }
        // Author details are fetched only when the item has an author id but no logo; when a
        // source name and a logo are both present they are shown straight from the item.
        if (mNews.getUid() != 0 && mNews.getAuthorLogo().equals("")) {
            loadAuthorInfo(String.valueOf(mNews.getUid()));
        }

        String from = mNews.getFrom();
        if (!from.equals("") && !mNews.getAuthorLogo().equals("")) {
            Glide.with(this).load(mNews.getAuthorLogo())
            .apply(new RequestOptions().error(R.drawable.icon_user))
            .into(mAuthorLogo);
            mAuthorName.setText(from);
        }

        loadMusicInfo();
        loadFromServer();
        mPullingDown = true;
        genGetComments(mNews.getId(), 1, PAGE_SIZE);

        loadAdLink();
        // The loading view stays until the audio or related-list response succeeds; a failed audio
        // response shows the reload view instead.
        setLoading(true);
        showReload(false);
        // Like state comes from the local database, not the server.
        checkLove();
    }

    /**
     * Requests another user's profile; the response fills the author row through setAuthorInfo.
     */
    protected void loadAuthorInfo(String authorId) {
        String cmd = "getotheruser";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genApiUrlServer(cmd, authorId, null);
        DEBUG.e(TAG, "loadFromServer: " + cmd + " " + url);
        mHttpHelper.request(url);
    }

    /**
     * Loads the first six related items for the feed command, defaulting to gethomelist when none
     * was given.
     */
    private void loadFromServer() {
        if (mCmd == null || mCmd.equals("")) {
            mCmd = "gethomelist";
        }
        String url = Protocol.genPageUrl(mCmd, mId, 1, 6);
        // The collection feed needs the user page URL without a key, and the user's own posts get
        // no related list at all.
        if (mCmd.equals("getmycollection")) {
            url = Protocol.genUserPageUrl(mCmd, null, 1, 6);
        } else if (mCmd.equals("getmypost")) {
            return;
        }

        mHttpHelper = new HttpHelper(mCmd, this, null, null, 0);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadFromServer: " + mCmd + "****" + url);
    }

    /**
     * Sends the item's id and type; the response comes back under getaudio and starts playback
     * setup in showMusic.
     */
    private void loadMusicInfo() {
        String cmd = "getaudio";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);

        String id = mNews.getId();
        String url = Protocol.genApiUrlServer(cmd, id, mNews.getType() + "");
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadMusicInfo: " + cmd + "****" + url);
    }

    /**
     * Builds a user-API request for one command on one id; onHttpFinished dispatches on that
     * command name, so a new command needs a matching branch there.
     */
    private void genUserApi(String cmd, String id) {
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, id, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "Collect: " + cmd + " ***" + url);
    }

    /**
     * Requests one page of comments for the item; mergeCommentList decides whether the page
     * replaces or extends the list.
     */
    private void genGetComments(String id, int page, int size) {
        String cmd = "getcomment";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserPageUrl(cmd, id, page, size);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "Collect: " + cmd + " ***" + url);
    }

    /**
     * Fetches the first ten ad links for the ad list under the comments.
     */
    private void loadAdLink() {
        String cmd = "getadlink";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genPageUrl(cmd, null, 1, 10);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "loadAdLink:505 " + url);
    }

    /**
     * Sends the text and parent id as form parameters; a parent id of "0" posts a top-level
     * comment.
     */
    private void postComment(String resid, String parentId, String content) {

        String cmd = "postcomment";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("comment", content));
        params.add(new BasicNameValuePair("parent_id", parentId));

        mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
        String url = Protocol.genUserApiUrl(cmd, resid, null);

        mHttpHelper.request(url);
        DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
    }

    // ---------------------------------------------------------------------
    // 登陆
    // ---------------------------------------------------------------------

    public void showLoginDialog() {
        // Any open dialog is dismissed first, so at most one login dialog is held.
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(getSupportFragmentManager(), "login");
    }

    /**
     * After login only the collection state is re-checked; follow state is not.
     */
    public void onUserLogined() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
        genUserApi("checkcollection", mNews.getId());
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        if (isFinishing()) {
            return;
        }

        if (cmd.equals("getotheruser")) { // 获取用户信息
            Author author = new Author();
            Parser.ParsedResult value = Parser.parseAuthor(json, code, author);
            if (value.isSuccess()) {
                setAuthorInfo(author);
            }
        } else if (cmd.equals("getaudio")) {// 获取音乐信息
            Parser.ParsedResult value = Parser.parseAudio(json, code, mNews);
            if (value.isSuccess()) {
                showMusic(mNews);
                setLoading(false);
            } else {
                showReload(true);
            }
        } else if (cmd.equals("getcomment")) {// 获取评论
            ArrayList<Comment> comments = new ArrayList<Comment>();
            Parser.ParsedResult value = Parser.parseCommentList(json, code, comments);
            if (value.isSuccess()) {
                pinglun.setVisibility(View.VISIBLE);
                // With page 2 returned and a total of 3, mPage becomes 3 and 3 > 3 is false, so
                // load-more stays; after page 3, mPage is 4 and the button hides.
                mPage = value.page + 1;
                mTotal = value.total;
                mergeCommentList(comments);
                if (mPage > mTotal) {
                    mLoadmoreBt.setVisibility(View.GONE);
                } else {
                    mLoadmoreBt.setVisibility(View.VISIBLE);
                }
            } else {
                // On failure the header and the empty prompt both show, so the prompt can still be
                // tapped to post.
                pinglun.setVisibility(View.VISIBLE);
                comment_empty.setVisibility(View.VISIBLE);
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (cmd.equals("postcomment")) {// 发布评论
            Comment comment = new Comment();
            Parser.ParsedResult value = Parser.parseComment(json, code, comment);
            if (value.isSuccess()) {
                // The new comment goes to the top, where the scroll below brings the user.
                mCommentList.add(0, comment);
                // Until a comment page has loaded there is no adapter, so the list is built here.
                if (commentAdapter == null) {
                    setCommentList(mCommentList);
                } else {
                    commentAdapter.notifyDataSetChanged();
                }

                if (mCommentList.size() > 0) {
                    comment_empty.setVisibility(View.GONE);
                }
                int y = pinglun.getTop();
                mScrollView.smoothScrollTo(0, y);
            } else {
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (cmd.equals("postcomlove")) {// 评论点赞
            // A comment like only reports failures; success changes nothing here.
            Parser.ParsedResult value = Parser.parseCode(json, code);
            if (!value.isSuccess()) {
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (cmd.equals("postlove")) {// 新闻点赞
            Parser.ParsedResult value = Parser.parseCode(json, code);
            if (value.isSuccess()) {
                // A successful like is saved locally, so checkLove finds it on the next visit.
                mbLoved = true;
                saveRecord(new MyLove(mNews.getId()));
                Toast.makeText(MusicPlayerActivity.this, "已赞", Toast.LENGTH_SHORT).show();
                mBtn_love.setImageResource(R.drawable.digup_tabbar_pressed);
            } else {
                mBtn_love.setImageResource(R.drawable.digup_tabbar_normal);
                mbLoved = false;
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    // Like errors are written into the reload text rather than a toast.
                    mReloadTv.setText(message);
                }
            }
        } else if (cmd.equals("checkattention") || cmd.equals("addattention")) {// 检查关注和增加关注
            Parser.ParsedResult value = Parser.parseCode(json, code);
            // An "already followed" error counts as followed, so the button matches the server
            // either way.
            if (value.isSuccess() || value.code == ErrorMessage.E_ATTENTION_EXISTS) {
                setAttentionBt(true);
                isAttention = true;
            } else {
                isAttention = false;
                setAttentionBt(false);
            }
        } else if (cmd.equals("delattention")) {// 删除关注
            Parser.ParsedResult value = Parser.parseCode(json, code);
            // An "already not followed" error counts as unfollowed; any other failure leaves the
            // state unchanged.
            if (value.isSuccess() || value.code == ErrorMessage.E_ATTENTION_NULL) {
                isAttention = false;
                setAttentionBt(false);
            }
        } else if (cmd.equals("checkcollection") || cmd.equals("addcollection")) {// 检查收藏和增加收藏
            Parser.ParsedResult value = Parser.parseCode(json, code);
            // An "already collected" error counts as collected; the success toast only shows for
            // an add, not a check.
            if (value.isSuccess() || value.code == ErrorMessage.E_COLLENTION_EXISTS) {
                if (cmd.equals("addcollection"))
                    Toast.makeText(MusicPlayerActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                mbtnCollect.setImageResource(R.drawable.icon_collect_pressed);
                isCollection = true;
            } else {
                mbtnCollect.setImageResource(R.drawable.icon_collect_normal);
                isCollection = false;
                value.getErrorMessage();
            }
        } else if (cmd.equals("delcollection")) {// 删除收藏
            Parser.ParsedResult value = Parser.parseCode(json, code);
            if (value.isSuccess()) {
                isCollection = false;
                mbtnCollect.setImageResource(R.drawable.icon_collect_normal);
                Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
            } else {
                value.getErrorMessage();
            }
        } else if (cmd.equals("getadlink")) {// 获取广告
            ArrayList<News> result = new ArrayList<News>();
            Parser.ParsedResult value = Parser.parseNewsList(json, code, result, null);
            // The ad list is only built when at least one ad came back.
            if (value.isSuccess() && result.size() > 0) {
                setAdList(result);
            }
        } else if (cmd.equals("getdiarylist")) {// 获取日记列表
            ArrayList<Diary> result = new ArrayList<Diary>();
            // Diary entries are converted into News so the same adapter can show them.
            Parser.ParsedResult value = Parser.parseDiaryList(json, code, result);
            if (value.isSuccess()) {
                setListData(diaryToNews(result));
            } else {
                value.getErrorMessage();
                mReloadTv.setText("加载失败");
                // The reload view only shows when there is no item to fall back on.
                if (mNews == null)
                    showReload(true);
            }
        } else {
            // 获取新闻列表
            ArrayList<News> result = new ArrayList<News>();
            // Reached by any command not matched above, which here is the related-list request
            // from loadFromServer.
            ArrayList<News> focus = new ArrayList<News>();
            Parser.ParsedResult value = Parser.parseNewsList(json, code, result, focus);
            if (value.isSuccess()) {
                setListData(result);
                setLoading(false);
            } else {
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    mReloadTv.setText(message);
                }
                // The reload view only shows when no related items were loaded before.
                if (mListData.size() == 0) {
                    showReload(true);
                }
            }
        }

        // Runs after every response, so the related-list header appears as soon as mListData has
        // items.
        if (mListData.size() == 0) {
            tuijian.setVisibility(View.GONE);
        } else {
            tuijian.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The placeholder shows while the image loads and the same icon replaces it on error.
     */
    private void setAuthorInfo(Author author) {
        Glide.with(MusicPlayerActivity.this).load(author.getImage())
        .apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user))
        .into(mAuthorLogo);
        mAuthorName.setText(author.getName());
    }

    /**
     * Keeps the diary order, one News per entry.
     */
    private ArrayList<News> diaryToNews(ArrayList<Diary> diaryList) {
        ArrayList<News> result = new ArrayList<News>();
        for (Diary diary : diaryList) {
            result.add(diary.toNews());
        }
        return result;
    }

    /**
     * Switches the follow button between the "followed" grey style and the "follow" button style.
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
     * Called once parseAudio has filled the item; fills the player header, passes the audio URL to
     * the player and loads the HTML description and lyrics.
     */
    private void showMusic(News news) {
        mTitlebar_text.setText("正在播放");
        mMusic_date.setText(Utils.getShortestDateString(news.getDate()));
        mMusic_reder.setText(news.getVisit() + "播放");

        mMusicName.setText(news.getTitle());
        mMusicName1.setText(news.getTitle());
        player.playUrl(news.getVideourl());

        String desc = Utils.stripHTMLTag(news.getDesc());
        // An empty description hides its text view rather than leaving a blank line.
        if (desc == null || desc.equals(""))
            mMusic_desc.setVisibility(View.GONE);
        else
            mMusic_desc.setText(desc);

        mMusic_author.setText(news.getAuthorName());
        Glide.with(this).load(mNews.getAuthorLogo()).into(mMusic_img);

        // Both web views use the same HTML wrapper at font size 18.
        int fontSize = 18;
        String author_desc = Utils.getHtml("", "", "", news.getAuthorDesc(), fontSize);
        String lrc = Utils.getHtml("", "", "", news.getLrc(), fontSize);
        mAuthro_desc.loadDataWithBaseURL(null, author_desc, "text/html", "utf-8", null);
        mWebView_lrc.loadDataWithBaseURL(null, lrc, "text/html", "utf-8", null);

        // Scrolls to the top so the player is in view after the details load.
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Replaces the list and builds a new adapter on each call instead of notifying the old one.
     */
    protected void setListData(ArrayList<News> list) {
        mListData = list;
        mAdapter = new NewsListAdapter1(this, null, mListData, null, this, mViewType, mCmd, null);
        mList.setAdapter(mAdapter);
        mList.setVisibility(View.VISIBLE);
        mList.setOnItemClickListener(this);
    }

    /**
     * True until the first comment page has merged; tells mergeCommentList whether to replace or
     * append.
     */
    private boolean mPullingDown = true;

    /**
     * The first page clears the list and builds the adapter, and later pages append and notify it;
     * the empty prompt is only decided on the first page.
     */
    protected void mergeCommentList(ArrayList<Comment> comments) {
        if (mPullingDown) {
            if (comments.size() == 0)
                comment_empty.setVisibility(View.VISIBLE);
            else
                comment_empty.setVisibility(View.GONE);

            mCommentList.clear();
            mCommentList.addAll(comments);
            setCommentList(mCommentList);
            mPullingDown = false;
        } else {
            mCommentList.addAll(comments);
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the comment adapter and its handlers; every handler reads mCommentList, so later
     * appends are seen by position.
     */
    private void setCommentList(ArrayList<Comment> comments) {
        mCommentList = comments;
        commentAdapter = new CommentListAdapter(MusicPlayerActivity.this, mCommentList);
        mComment_ListView.setAdapter(commentAdapter);
        mComment_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the reply screen for the tapped comment, indexed by its list position.
                CommentReplayActivity.action(MusicPlayerActivity.this, mCommentList.get(position));
            }
        });
        commentAdapter.setPostLoveListener(new CommentReplayListAdapter.onPostLoveListener() {
            @Override
            public void onPostLove(Comment comment, int position) {
                // Sends a like for the comment; only a failure is reported back, through
                // onHttpFinished.
                genUserApi("postcomlove", comment.getId());
                commentAdapter.notifyDataSetChanged();
            }
        });
        commentAdapter.setOnLogoClickListener(new CommentReplayListAdapter.onLogoClickListener() {
            @Override
            public void onLogoClick(Comment comment) {
                // Opens the commenter's user page; the comment's uid string must parse as an
                // integer.
                MainActivity2.action(MusicPlayerActivity.this, "getotheruser", Integer.valueOf(comment.getUid()),
                        comment.getName());
            }
        });
    }

    /**
     * The click handler reads mAdList by position, so the field must be the list given to the
     * adapter.
     */
    private void setAdList(ArrayList<News> result) {
        mAdList = result;
        ListAdapter listAdapter = new AdListAdapter(this, result);
        mAd_ListView.setAdapter(listAdapter);
        mAd_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsListFragment.openNews(MusicPlayerActivity.this, mAdList.get(position), null, null);
            }
        });
    }

    /**
     * Resets the controls to the start state and stops the progress loop when the track ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mStopButton.setVisibility(View.INVISIBLE);
        mStartButton.setVisibility(View.VISIBLE);
        mMusicProgress.setProgress(0);
        mCurrent_time.setText("00:00");
        isPlaying = false;
        handler.removeCallbacks(mPublishRunnable);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the tapped related item with the same feed command and key.
        NewsListFragment.openNews(this, mListData.get(position), mCmd, mId);
    }

    /**
     * Looks up a like record for this item id in the local database and sets the button and
     * mbLoved from it.
     */
    private void checkLove() {
        mDB.openDBHelper();
        // quotes are doubled so the id cannot break out of the SQL literal
        String safeId = String.valueOf(mNews.getId()).replace("'", "''");
        MyLove loveNews = mDB.queryBean(MyLove.class, "id='" + safeId + "'");
        if (loveNews != null) {
            mBtn_love.setImageResource(R.drawable.digup_tabbar_pressed);
            mbLoved = true;
        } else {
            mbLoved = false;
            mBtn_love.setImageResource(R.drawable.digup_tabbar_normal);
        }
    }

    /**
     * Insert errors are printed and swallowed, so a failed save only means the like is not
     * remembered locally.
     */
    private void saveRecord(Object bean) {
        try {
            mDB.openDBHelper();
            mDB.insert(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageClick(News news) {
        NewsListFragment.openNews(this, news, mCmd, mId);
    }

    /**
     * INVISIBLE keeps the loading view's space in the layout.
     */
    public void showLoading(boolean loading) {
        mViewLoading.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean reload) {
        mViewReload.setVisibility(reload ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Keeps the loading flag and the loading view in step.
     */
    protected void setLoading(boolean loading) {
        mIsLoading = loading;
        showLoading(loading);
    }

    protected boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Restarts playback and the progress loop only when isPlaying was true before the pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            if (isPlaying) {
                player.play();
                handler.post(mPublishRunnable);
                mStartButton.setVisibility(View.INVISIBLE);
                mStopButton.setVisibility(View.VISIBLE);
            } else {
                mStartButton.setVisibility(View.VISIBLE);
                mStopButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Pauses and stops the progress loop, but keeps isPlaying, so onResume knows to restart.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (player != null) {
            player.pause();
            handler.removeCallbacks(mPublishRunnable);
            mStartButton.setVisibility(View.VISIBLE);
            mStopButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The current request is cancelled before teardown; the runnable reads player, so its
     * callbacks are removed before player is set to null.
     */
    @Override
    protected void onDestroy() {
        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        super.onDestroy();
        if (player != null) {
            player.stop();
            handler.removeCallbacks(mPublishRunnable);
            player = null;
        }
        mMusicProgress = null;
        sMusicPlayerActivity = null;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    /**
     * Refreshes the seek bar and the time text, then reschedules itself every 500 ms while audio
     * plays and the bar is not pressed; once either fails it stops, and must be posted again.
     */
    private Runnable mPublishRunnable = new Runnable() {
        public void run() {
            if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()
                    && !mMusicProgress.isPressed()) {
                int position = player.mediaPlayer.getCurrentPosition();
                int duration = player.mediaPlayer.getDuration();
                // A zero duration before the track is ready skips the update but keeps the loop
                // alive.
                if (duration > 0) {
                    // With a bar max of 100, a position of 30000 ms and a duration of 120000 ms,
                    // the bar moves to 25.
                    long pos = mMusicProgress.getMax() * position / duration;
                    mMusicProgress.setProgress((int) pos);
                    mCurrent_time.setText(Util.stringForTime(position));
                }
                handler.postDelayed(this, TIME_UPDATE);
            }
        }
    };

    /**
     * Turns seek bar drags into a playback position and pauses the progress loop while the bar is
     * held.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds from the last progress change.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress_, boolean fromUser) {
            // convert the bar position into a playback position in milliseconds
            this.progress = progress_ * player.mediaPlayer.getDuration() / seekBar.getMax();
            // With a bar max of 100 and a 200000 ms track, dragging to 25 gives 50000 ms, shown as
            // the current time while dragging; setProgress calls from the runnable land here too.
            mCurrent_time.setText(Util.stringForTime(this.progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Stops the loop so it does not move the thumb under the finger.
            handler.removeCallbacks(mPublishRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last computed position and restarts the progress loop.
            player.mediaPlayer.seekTo(progress);
            handler.post(mPublishRunnable);
        }
    }

}
