/*
 * Plays one news video and shows its details: title, date, description, author, comments, ad links
 * and a list of related videos. Callers start the activity through the static action methods,
 * which pack the News item, cmd and keyid into intent extras. initView calls initData, which reads
 * the extras and starts several HTTP requests: video details when needed, author, related list,
 * first comment page and ads. Every response comes back through onHttpFinished, which dispatches
 * on the cmd string. mNews is the item currently shown; picking a related item replaces it and
 * reloads in place. JZVideoPlayer static calls in onResume, onPause, onDestroy and onBackPressed
 * tie playback to the activity lifecycle.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.adapter.AdListAdapter;
import com.tallania.news.adapter.CommentListAdapter;
import com.tallania.news.adapter.CommentReplayListAdapter;
import com.tallania.news.adapter.NewsListAdapter1;
import com.tallania.news.comment.CommentFragment;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Comment;
import com.tallania.news.model.Diary;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;
import com.tallania.news.model.User;
import com.tallania.news.player.VideoInfo;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.ListViewForScrollView;
import com.tallania.news.view.VideoEnabledWebChromeClient;
import com.tallania.news.view.VideoEnabledWebView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

/**
 * 
 * @Description  - 播放器界面
 */
public class PlayerActivity2 extends BaseActivity implements View.OnClickListener,
		HttpHelper.HttpListener, AdapterView.OnItemClickListener,
		NewsListAdapter1.onImageClickListener {

	private static final String TAG = "PlayerActivity2";

	/**
	 * Video player view; startPlay calls setUp and then clicks its start button, and the retry
	 * button clicks that start button again.
	 */
	@BindView(R.id.jc)
	JZVideoPlayerStandard mPlayer;
	/**
	 * Hidden by the player state listener while a video plays and shown again when playback
	 * completes.
	 */
	@BindView(R.id.shareLayout)
	LinearLayout mShareLayout;
	/**
	 * Scrolls the whole detail page; its scroll offset on each touch-up is stored in offsetY for
	 * the comment button.
	 */
	@BindView(R.id.video_scroll)
	ScrollView mScrollView;
	@BindView(R.id.video_title) 
	TextView mTitleTv;
	@BindView(R.id.video_time)
	TextView video_time;
	@BindView(R.id.video_visit)
	TextView mVideoVisit;
	@BindView(R.id.video_love)
	TextView mVideoLove;
	@BindView(R.id.video_desc)
	TextView video_desc;

	/**
	 * Renders the HTML description that setInfo builds; its settings are applied in initWebView.
	 */
	@BindView(R.id.video_desc_webview)
	VideoEnabledWebView mDescWebView;

	@BindView(R.id.author_logo)
	CircleImageView mAuthorLogo;

	@BindView(R.id.author_name)
	TextView mAuthorName;

	@BindView(R.id.author_info)
	View mAuthor_info;

	@BindView(R.id.author_ly)
	View mAuthor_ly;

	/**
	 * Comment list; its adapter is created in setCommentList and shares mCommentList.
	 */
	@BindView(R.id.comment_list)
	ListViewForScrollView mComment_ListView;

	/**
	 * Ad link list, filled by setAdList when the getadlink response arrives.
	 */
	@BindView(R.id.ad_list)
	ListViewForScrollView mAd_ListView;

	/**
	 * Related video list, filled by setListData; tapping a row replaces the current video in this
	 * same activity.
	 */
	@BindView(R.id.list)
	ListViewForScrollView mList;

	/**
	 * Replay button, shown by the state listener when playback completes.
	 */
	@BindView(R.id.retryBt)
	ImageView mRetryBt;

	@BindView(R.id.paly_backBt)
	ImageButton mBackBt;

	@BindView(R.id.shareToWeixin)
	ImageView mbtnShareWeixin;

	@BindView(R.id.shareToQQ)
	ImageView mbtnShareQQ;

	@BindView(R.id.shareToFriend)
	ImageView mbtnShareToFriend;

	@BindView(R.id.shareToQzone)
	ImageView mbtnShareQzone;

	@BindView(R.id.btn_comment)
	ImageView mbtnComment;

	/**
	 * Follow button; setAttentionBt swaps its text and colours, and setInfo hides it when the
	 * logged-in user uploaded this video.
	 */
	@BindView(R.id.btn_attention)
	TextView mbtnAttention;

	/**
	 * Shown when the first comment page is empty or fails to load; tapping it opens the
	 * post-comment dialog.
	 */
	@BindView(R.id.comment_empty)
	TextView comment_empty;

	@BindView(R.id.post_comment)
	ImageView mPostCommentBt;

	/**
	 * Comment section header; its top edge is the scroll target for the comment button and after
	 * posting.
	 */
	@BindView(R.id.pinglun)
	TextView pinglun;

	/**
	 * Related-list header, shown together with divider only while mListData is non-empty.
	 */
	@BindView(R.id.tuijian)
	TextView tuijian;

	/**
	 * Container with id comment_fragment, into which a CommentFragment is added when a comment row
	 * is tapped.
	 */
	@BindView(R.id.comment_fragment)
	FrameLayout mFrameLayout;

	/**
	 * Requests the comment page held in mPage; hidden once mPage exceeds mTotal.
	 */
	@BindView(R.id.comment_loadmore)
	TextView mLoadmoreBt;

	/**
	 * Details block that rotateArrow shows and hides.
	 */
	@BindView(R.id.info_ly)
	LinearLayout info_ly;

	/**
	 * Arrow that rotateArrow spins to show whether the details block is open.
	 */
	@BindView(R.id.btn_hide)
	ImageView btn_hide;

	@BindView(R.id.btn_size)
	ImageView btn_size;

	@BindView(R.id.btn_share)
	ImageView btn_share;

	/**
	 * Like button; its icon follows mbLoved.
	 */
	@BindView(R.id.btn_love)
	ImageView btn_love;

	@BindView(R.id.btn_collect)
	ImageView btn_Collect;

	// 重新加载布局
	@BindView(R.id.reload_layout)
	View mViewReload;
	// 加载中布局
	@BindView(R.id.list_loading_view)
	View mViewLoading;

	// 重新加载按钮
	@BindView(R.id.reload_bt)
	View mReloadBt;

	/**
	 * Receives server error messages from the like, diary list and news list responses.
	 */
	@BindView(R.id.reload_tv)
	TextView mReloadTv;

	@BindView(R.id.divider)
	View divider;

	/**
	 * Extra keys; initData reads the News back under KEY_NEWS.
	 */
	private static final String KEY_VIDEO_INFO = "videoinfo";
	private static final String KEY_NEWS = "news";
	private static final String KEY_NEWS_SATIC= "staticnews";

	/**
	 * Ad items; replaced by setAdList and indexed by position when an ad row is tapped.
	 */
	protected ArrayList<News> mAdList = new ArrayList<News>();
	/**
	 * Comment data that the comment adapter holds; posted comments are inserted at index 0, so the
	 * adapter must be notified or rebuilt after each change.
	 */
	protected ArrayList<Comment> mCommentList = new ArrayList<Comment>();
	private CommentFragment commentFragment;
	private CommentListAdapter commentAdapter;
	/**
	 * Item currently shown; openNews replaces it, getvod responses are parsed into it, and
	 * onDestroy clears it.
	 */
	private News mNews;
	/**
	 * Position from the VideoPlayListPos extra; saved and restored with the instance state.
	 */
	private int position;
	/**
	 * Related videos after filterScheduleList; row positions index into it.
	 */
	protected ArrayList<News> mListData = new ArrayList<News>();// 列表数据集合
	private HttpHelper mHttpHelper;
	/**
	 * Key id and list command from the extras; loadFromServer defaults mCmd to gethomelist when it
	 * is null or empty.
	 */
	private String mId;
	private String mCmd;

	/**
	 * True once this item is liked, read from the local MyLove table or set after a successful
	 * postlove; while true, another like request is not sent.
	 */
	private boolean mbLoved;
	private boolean mIsLoading;
	private NewsListAdapter1 mAdapter;
	/**
	 * Saved and restored with the instance state.
	 */
	private long mMediacurrentTime = 0;

	private LoginFragment mLoginDialog;
	private VideoEnabledWebChromeClient mChromeClient = null;
	/**
	 * True while info_ly is hidden; passed to rotateArrow, which flips it.
	 */
	private boolean mInfoHidden = false;
	/**
	 * isCollection and isAttention decide whether a tap sends the add or the del command, and the
	 * server responses update them.
	 */
	private boolean isCollection = false;
	private boolean isAttention = false;
	/**
	 * Comment paging: mPage starts at 1 and becomes the returned page plus 1 after each load, and
	 * mTotal is the returned total page count.
	 */
	protected static final int DEFAULT_PAGE = 1;
	protected static final int PAGE_SIZE = 10;// 每页显示
	protected int mPage = DEFAULT_PAGE;// 当前页
	protected int mTotal = 0;
	/**
	 * Local database from the application object, used by checkLove and saveRecord.
	 */
	private DBHelper mDB;
	/**
	 * True until the first comment page is merged; that page replaces the list and builds the
	 * adapter, and later pages are appended.
	 */
	private boolean mPullingDown = true;
	/**
	 * Last activity that ran initView; set there and cleared in onDestroy, so instance() returns
	 * null outside that span.
	 */
	private static PlayerActivity2 sPlayerActivity2;

	/**
	 * Accelerometer listener from the player library; registered in onResume and unregistered in
	 * onPause so the player can switch to fullscreen on rotation.
	 */
	SensorManager mSensorManager;
	JZVideoPlayer.JZAutoFullscreenListener mSensorEventListener;
	/**
	 * Scroll offset at the user's last touch-up, used to return from the comment section.
	 */
	private  int offsetY = 0;
	/**
	 * 打开详情页
	 * 
	 * @param activity
	 * @param news
	 *            新闻对象
	 * @param cmd
	 *            接口
	 * @param id
	 */
	public static void action(Context activity, News news, String cmd,
			String id) {
		// Clears a flag on the application object before the detail page is launched.
		App.instance().setNew(false);
		// 如果有视频地址
		if (!TextUtils.isEmpty(news.getVideourl())) {
			VideoInfo vi = new VideoInfo();
			vi.setUrl(news.getVideourl());
			vi.setTitle(news.getTitle());
			vi.setImage(news.getPicurl());
			if (news.getType() == News.TYPE_LIVE) {// 直播视频
				vi.setFlags(1);// 标记为直播
			}
			PlayerActivity2.action(activity, vi, news, cmd, id);
		} else {
			// Without a video URL, only the News, cmd and keyid are sent; the extras class loader
			// is set so the News parcelable can be read back.
			Intent intent = new Intent(activity, PlayerActivity2.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(KEY_NEWS, news);
			intent.setExtrasClassLoader(News.class.getClassLoader());
			bundle.putString("cmd", cmd);
			bundle.putString("keyid", id);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * 开始播放视频,进入详情
	 * 
	 * @param activity
	 * @param news
	 * @param cmd
	 * @param id
	 */
	public static void action(Context activity, VideoInfo vi,
							  News news, String cmd, String id) {
		// Both overloads put cmd and keyid under the same keys, which initData reads.
		Intent intent = new Intent(activity, PlayerActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putString("cmd", cmd);
		bundle.putString("keyid", id);
		bundle.putSerializable(KEY_VIDEO_INFO, vi);
		bundle.putParcelable(KEY_NEWS, news);// 将序列化数据加入Bundle
        intent.putExtras(bundle);// 将Bundle加入intent中
		activity.startActivity(intent);
	}



	public static PlayerActivity2 instance() {
		return sPlayerActivity2;
	}



	@Override
	public int getLayoutId() {
		return R.layout.activity_player2;
	}

	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the keys that onSaveInstanceState writes; the News is stored under the key
		// "VideoInfo".
		mMediacurrentTime = savedInstanceState.getLong("mMediacurrentTime");
		mNews = savedInstanceState.getParcelable("VideoInfo");
		position = savedInstanceState.getInt("position", 0);
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Persists playback time, current item and list position so onRestoreInstanceState can
		// read them back.
		outState.putLong("mMediacurrentTime", mMediacurrentTime);
		outState.putParcelable("VideoInfo", mNews);
		outState.putInt("position",position);
		super.onSaveInstanceState(outState);	
	}

	/**
	 * Sets the static instance, then the database before initData, because initData can reach
	 * checkLove through setInfo, and checkLove opens mDB.
	 */
	@Override
	public void initView() {

		sPlayerActivity2 = this;

		mDB = App.instance().getmDB();

		initData();

		initWebView();

		mAuthor_info.setOnClickListener(this);
		mbtnAttention.setOnClickListener(this);
		mReloadBt.setOnClickListener(this);
		mBackBt.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_love.setOnClickListener(this);
		btn_Collect.setOnClickListener(this);
		mTitleTv.setOnClickListener(this);
		mRetryBt.setOnClickListener(this);
		mbtnShareWeixin.setOnClickListener(this);
		mbtnShareQQ.setOnClickListener(this);
		mbtnShareToFriend.setOnClickListener(this);
		mbtnShareQzone.setOnClickListener(this);
		mbtnComment.setOnClickListener(this);
		comment_empty.setOnClickListener(this);
		mLoadmoreBt.setOnClickListener(this);
		mPostCommentBt.setOnClickListener(this);
		// Stores the scroll offset on each finger lift; returning false lets the ScrollView still
		// handle the touch.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:

						offsetY = mScrollView.getScrollY();
						break;
				}
				return false;
			}
		});
		// onResume uses mSensorManager, so it has to be assigned here before the first resume.
		mSensorManager = (SensorManager) this.getSystemService(this.SENSOR_SERVICE);
		mSensorEventListener =  new JZVideoPlayer.JZAutoFullscreenListener();

		// Starts at the top with the details block open and the size button hidden.
		mScrollView.smoothScrollTo(0,0);

		info_ly.setVisibility(View.VISIBLE);
		btn_size.setVisibility(View.GONE);
	}

	/**
	 * Reads the extras and starts all the requests for the page; the reload button runs it again.
	 */
	private void initData() {


		// 打开播放列表所在位置
		Intent intent = getIntent();
		position = intent.getIntExtra("VideoPlayListPos", 0);
		mCmd = intent.getStringExtra("cmd");
		mId = intent.getStringExtra("keyid");
		// From here on mNews is dereferenced, so the intent must carry a News under KEY_NEWS.
		mNews = intent.getParcelableExtra(KEY_NEWS);

		// 显示loading
		setLoading(true);
		// 隐藏错误重新加载
		showReload(false);
		// Full details are fetched through getvod when the URL is null or empty or the visit count
		// is an empty string; otherwise playback starts at once with the data passed in.
		if (mNews.getVideourl() == null || "".equals(mNews.getVideourl()) ||  "".equals(mNews.getVisit())) {
			loadVideoInfo();
		}
		else {
			startPlay();
			setInfo(mNews);
			}

		// The author is fetched only for a nonzero uid whose logo is an empty string.
		if (mNews.getUid() != 0 && mNews.getAuthorLogo().equals("")) {
			loadAuthorInfo(String.valueOf(mNews.getUid()));
		}
		// The related list, the first comment page and the ads are requested on every run,
		// whichever branch ran above.
		loadFromServer();
		genGetComments(mNews.getId(),DEFAULT_PAGE,PAGE_SIZE);
		loadAdLink();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the author's user page in MainActivity2 by uid and display name.
		case R.id.author_info:
			MainActivity2.action(this, "getotheruser", mNews.getUid(), mNews.getFrom());
			break;
		// Following needs a login; isAttention chooses delattention or addattention, and the
		// response updates the button.
		case R.id.btn_attention:
			if (App.instance().getUser_2().isLogined()) {
				if (isAttention) {
					genUserApi("delattention", String.valueOf(mNews.getUid()));
				} else {
					genUserApi("addattention", String.valueOf(mNews.getUid()));
				}
			} else {
				showLoginDialog();
			}
			break;
		// Both the empty-comment label and the post button open the dialog for a top-level
		// comment: resid is this item's id and parent id is "0".
		case R.id.comment_empty:
		case R.id.post_comment:
			if (App.instance().getUser_2().isLogined()) {
				final Comment comment = new Comment();
				comment.setResid(mNews.getId());
				comment.setParent_id("0");
				FlashAlert.showPostCommentDialog(this, comment,
						new FlashAlert.OnPostComment() {
							@Override
							public void onSend(String value, Comment comment) {
								postComment(comment.getResid(), "0", value);
							}
						});
			} else {
				showLoginDialog();
			}
			break;
		// mPage already holds the next page number that the last comment response set.
		case R.id.comment_loadmore:
			genGetComments(mNews.getId(), mPage, PAGE_SIZE);
			break;
		// The two WeChat buttons differ only in the final boolean that is passed to Share.shareWX.
		case R.id.shareToWeixin:
			Share.shareWX(this,App.instance().mWeixin, mNews, Share.getShareurl(mNews),false);
			break;
		case R.id.shareToQQ:
			Share.shareToQQ(this, mNews, Share.getShareurl(mNews), App.instance().mTencent);
			break;
		case R.id.shareToFriend:
			Share.shareWX(this,App.instance().mWeixin, mNews, Share.getShareurl(mNews),true);
			break;
		case R.id.shareToQzone:
			Share.shareToQzone(this, mNews, Share.getShareurl(mNews), App.instance().mTencent);
			break;
		// Replays by clicking the player's start button again.
		case R.id.retryBt:
			mPlayer.startButton.performClick();
			break;
		case R.id.paly_backBt:
			onBackPressed();
			break;
		// Tapping the title toggles the details block and spins the arrow.
		case R.id.video_title:
			rotateArrow(btn_hide,mInfoHidden);
			break;
		case R.id.btn_share:
			doShare();
			break;
		// A like request is sent only while mbLoved is false; otherwise a toast says the item is
		// already liked.
		case R.id.btn_love:
			if (mbLoved) {
				Toast.makeText(PlayerActivity2.this, "已赞",
						Toast.LENGTH_SHORT).show();
			} else {
				love(mNews.getId());
			}
			break;
		// Collecting needs a login; isCollection chooses delcollection or addcollection.
		case R.id.btn_collect:
			if (App.instance().getUser_2().isLogined()) {
				if (isCollection) {
					genUserApi("delcollection", mNews.getId());
				} else {
					genUserApi("addcollection", mNews.getId());
				}
			} else {
				showLoginDialog();
			}
			break;

		// Toggles between the comments and the reading position. If the page is already within 800
		// px above the header or past it, it scrolls back to offsetY; otherwise it scrolls to the
		// header. Example: header top 2000 and scrollY 1500 is above 1200, so it returns to
		// offsetY; scrollY 500 scrolls to 2000.
		case R.id.btn_comment:
			int y = pinglun.getTop();
			int currentY = mScrollView.getScrollY();
			if ( currentY > y -800){
				mScrollView.smoothScrollTo(0,offsetY);

			}
			else  {
				mScrollView.smoothScrollTo(0,y);
			}
				break;

		// Reloads the whole page only when connected; otherwise it shows the no-network notice.
		case R.id.reload_bt:
			if (org.fenvedor.library.net.Connectivity.isConnected(this)) {
				showReload(false);
				setLoading(true);
				initData();
			} else {
				Utils.notifyNoNetwork(this);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Any open login dialog is dismissed before a new one is shown, so only one is on screen.
	 */
	public void showLoginDialog() {
		if (mLoginDialog != null)
			mLoginDialog.dismiss();
		mLoginDialog = LoginFragment.newInstance();
		mLoginDialog.show(getSupportFragmentManager(), "login");
	}

	/**
	 * After login, closes the dialog and asks the server again whether this item is collected.
	 */
	public void onUserLogined() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}
		// 检索当前视频是否已收藏
		genUserApi("checkcollection", mNews.getId());
	}

	/**
	 * The hidden argument is the current state: true means the info block is hidden. Each call flips
	 * mInfoHidden. setFillAfter keeps the arrow at its final angle.
	 */
	public void rotateArrow(ImageView arrow, boolean hidden) {
		// Spins around the arrow's centre. Example: hidden true shows info_ly and turns the arrow
		// from -180° to 0°; hidden false hides it and turns it from 0° to -180°.
		float pivotX = arrow.getWidth() / 2f;
		float pivotY = arrow.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (hidden) {
			info_ly.setVisibility(View.VISIBLE);
			fromDegrees = -180f;
			toDegrees = 0f;
			mInfoHidden = false;
		} else {
			info_ly.setVisibility(View.GONE);
			fromDegrees = 0f;
			toDegrees = -180f;
			mInfoHidden = true;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				pivotX, pivotY);
		animation.setDuration(200);
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}

	/**
	 * Fills the detail views from news, then starts the collection and follow checks and the local
	 * like check.
	 */
	private void setInfo(News news) {
		mTitleTv.setText(news.getTitle());

		// The date line appears only when the date string is non-empty, with a suffix that marks
		// it as the publish time.
		if (news.getDateString() != null && !news.getDateString().equals("")) {
			video_time.setText(Utils.getShortestDateString(news.getDate()) + "发布");
			video_time.setVisibility(View.VISIBLE);
		} else {
			video_time.setVisibility(View.GONE);
		}

		// The emptiness test uses the tag-stripped text, so a description made only of tags hides
		// the label; otherwise the raw HTML is wrapped by Utils.getHtml and loaded into the web
		// view.
		String newsDesc = Utils.stripHTMLTag(news.getDesc());
		if (newsDesc == null || newsDesc.equals("")) {
			video_desc.setVisibility(View.GONE);
		} else {
			String html = Utils.getHtml(null, null, null, news.getDesc(), 20);
			DEBUG.e(TAG, html);
			mDescWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",
					null);
		}

		// The play count label is shown only when a visit count is present.
		if (news.getVisit() != null && !news.getVisit().equals("")) {
			mVideoVisit.setText(mNews.getVisit() + "次播放");
		} else {
			mVideoVisit.setVisibility(View.GONE);
		}

		if (news.getLove() != null && !news.getLove().equals("")) {
			mVideoLove.setVisibility(View.GONE);
			mVideoLove.setText("点赞：" + mNews.getLove());
		} else {
			mVideoLove.setVisibility(View.GONE);
		}

		// Live items hide the author row and the play count; other items load the author logo,
		// with the user icon as the fallback on error, when the source name is non-empty.
		if (news.getType() == News.TYPE_LIVE) {
			mAuthor_ly.setVisibility(View.GONE);
			mVideoVisit.setVisibility(View.GONE);
		} else {
			String from = news.getFrom();
			if (!from.equals("")) {
				Glide.with(this).load(mNews.getAuthorLogo()).apply(new RequestOptions().error(R.drawable.icon_user)).into(mAuthorLogo);
				mAuthorName.setText(from);
			}
		}

		// For a logged-in user the collection and follow states are queried, and their responses
		// set the two buttons; a uid that equals the uploader's hides the follow button.
		User user = App.instance().getUser_2();
		if (user != null && user.isLogined()) {
			genUserApi("checkcollection", mNews.getId());
			genUserApi("checkattention", String.valueOf(mNews.getUid()));
			if (Integer.valueOf(user.getUid()) == mNews.getUid()) {
				mbtnAttention.setVisibility(View.GONE);
			}
		}
		checkLove();

	}

	@SuppressWarnings("deprecation")
	private void initWebView() {
		mDescWebView.setVerticalScrollBarEnabled(false);
		mDescWebView.setHorizontalScrollBarEnabled(false);
		WebSettings settings = mDescWebView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setUseWideViewPort(false);
		settings.setDisplayZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setLoadWithOverviewMode(true);
		settings.setLoadsImagesAutomatically(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//注册listener，第一个参数是listener，第二个参数是Sensor，第三个参数是刷新的时间。
		Sensor accelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Registration here pairs with the unregister in onPause.
		mSensorManager.registerListener(mSensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		// Resumes the player library's paused video.
		JZVideoPlayer.goOnPlayOnResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors the registration in onResume and pauses playback.
		mSensorManager.unregisterListener(mSensorEventListener);
		JZVideoPlayer.goOnPlayOnPause();
	}

	@Override
	protected void onDestroy() {

		// mHttpHelper holds the most recently started request, and that request is the one
		// cancelled; then all videos are released and the static instance is cleared.
		if (mHttpHelper != null)
			mHttpHelper.cancel(true);
		super.onDestroy();
		mNews = null;
		JZVideoPlayer.releaseAllVideos();
		sPlayerActivity2 = null;

	}

	/**
	 * INVISIBLE keeps the view's layout space while it is hidden.
	 */
	public void showLoading(boolean loading) {
		mViewLoading.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
	}

	private void showReload(boolean reload) {
		mViewReload.setVisibility(reload ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Records the loading state and toggles the loading view in one call.
	 */
	protected void setLoading(boolean loading) {
		mIsLoading = loading;
		showLoading(loading);
	}

	/**
	 * The response arrives as getotheruser and fills the author row through setAuthorInfo.
	 */
	protected void loadAuthorInfo(String authorId) {
		String cmd = "getotheruser";
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genApiUrlServer(cmd, authorId, null);
		DEBUG.e(TAG, "loadFromServer: " + cmd + " " + url);
		mHttpHelper.request(url);

	}

	/**
	 * Builds the first related-list page (page 1, size 6) with a URL builder chosen by mCmd.
	 * getmypost sends no request at all. The response is handled by the matching branch of
	 * onHttpFinished, or by its final news-list branch.
	 */
	private void loadFromServer() {
		String url = null;
		if (mCmd == null || mCmd.equals("")) {
			mCmd = "gethomelist";
		}
		if (mCmd.equals("getlist")) {
			if (mId != null && mId.equals("382611")) {
				// 加载最近播放视频列表
				url = Protocol.genVideoPageUrl(mCmd, mId, 1, 6);
			}
		} else if (mCmd.equals("getmycollection")) {
			// 我的收藏列表
			url = Protocol.genUserPageUrl(mCmd, null, 1, 6);
		} else if (mCmd.equals("getmypost")) {
			// No related list is requested for this command.
			return;
		} else {
			url = Protocol.genPageUrl(mCmd, mId, 1, 6);

		}
		mHttpHelper = new HttpHelper(mCmd, this, null, null, 0);
		mHttpHelper.request(url);
		DEBUG.e(TAG, "loadFromServer: " + mCmd + "****" + url);
	}

	/**
	 * Requests full details for mNews by id and type; for that specific key id a different URL
	 * builder is used. The response is parsed into mNews in place.
	 */
	private void loadVideoInfo() {
		String cmd = "getvod";
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String id = mNews.getId();
		String url = Protocol.genApiUrlServer(cmd, id,
				"" + mNews.getType());
		if (mId != null && mId.equals("382611")) {
			url = Protocol.genVideoUrl(cmd, id,
					"" + mNews.getType());
		}
		mHttpHelper.request(url);
		DEBUG.e(TAG, "loadVideoInfo:487 "+url);
	}

	/**
	 * Requests one comment page for item id; the response updates mPage and mTotal.
	 */
	private void genGetComments(String id, int page, int size) {
		String cmd = "getcomment";
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genUserApiUrl(cmd, id, null);
		url = Protocol.genUserPageUrl(cmd, id, page, size);
		mHttpHelper.request(url);
		DEBUG.e(TAG, "Collect: " + cmd + " ***" + url);
	}

	/**
	 * Sends the comment text and parent id as POST parameters; the created comment in the response
	 * is inserted at the top of the list.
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

	/**
	 * Requests the first ten ad links; they are shown by setAdList.
	 */
	private void loadAdLink() {
		String cmd = "getadlink";
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genPageUrl(cmd, null, 1, 10);
		mHttpHelper.request(url);
		DEBUG.e(TAG, "loadAdLink:505 "+url);
	}

	/**
	 * Posts a like for the item; on success onHttpFinished stores a MyLove record so checkLove
	 * finds it later.
	 */
	public void love(String id) {
		String cmd = "postlove";
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genUserApiUrl(cmd, id, null);
		mHttpHelper.request(url);
	}

	/**
	 * Looks the item up in the local MyLove table and sets the icon and mbLoved. Example: id a'b
	 * is queried as id='a''b'.
	 */
	private void checkLove() {
		mDB.openDBHelper();
		String newsId = mNews.getId();
		// 转义单引号，防止SQL注入
		if (mDB.queryBean(MyLove.class, "id='"
				+ (newsId == null ? null : newsId.replace("'", "''")) + "'") != null) {
			btn_love.setImageResource(R.drawable.digup_tabbar_pressed);
			mbLoved = true;
		} else {
			mbLoved = false;
			btn_love.setImageResource(R.drawable.digup_tabbar_normal);
		}
	}

	/**
	 * Shared request for the check, add and delete commands on collection and follow, and for
	 * comment likes; cmd is the key that onHttpFinished dispatches on.
	 */
	private void genUserApi(String cmd, String id) {
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genUserApiUrl(cmd, id, null);
		mHttpHelper.request(url);
		DEBUG.e(TAG, "Collect: " + cmd + " ***" + url);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// 与服务器接口接口
	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {
		if (this.isFinishing())
			return;

		if (cmd.equals("getotheruser")) {
			Author author = new Author();
			Parser.ParsedResult value = Parser.parseAuthor(json, code, author);
			if (value.isSuccess()) {
				setAuthorInfo(author);
			}
		} else if (cmd.equals("getvod")) {
			// Parses into the existing mNews; on success the details are shown and playback
			// starts.
			Parser.ParsedResult value = Parser.parseVideo(json, code, mNews);

			if (value.isSuccess()) {
				// 初始化播放控件
				setInfo(mNews);
				startPlay();
				showLoading(false);
			} else {
				if(mNews == null ){
					showReload(true);
				}
			}
		} else if (cmd.equals("getcomment")) {
			ArrayList<Comment> list = new ArrayList<Comment>();
			Parser.ParsedResult value = Parser.parseCommentList(json, code, list);
			if (value.isSuccess()) {
				pinglun.setVisibility(View.VISIBLE);

				// Example: page 2 of total 3 sets mPage to 3, which is not above 3, so load-more
				// stays visible; page 3 sets mPage to 4 and hides it.
				mPage = value.page +1;
				mTotal = value.total;
				mergeCommentList(list);
				if (mPage > mTotal) {
					mLoadmoreBt.setVisibility(View.GONE);
				} else {
					mLoadmoreBt.setVisibility(View.VISIBLE);
				}

			} else {
				// On failure the header and the empty label are shown, and any server message is
				// shown as a toast.
				pinglun.setVisibility(View.VISIBLE);
				comment_empty.setVisibility(View.VISIBLE);
				String message = value.getErrorMessage();
				if (!message.equals("")) {
					Toast.makeText(PlayerActivity2.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (cmd.equals("postcomment")) {
			Comment comment = new Comment();
			Parser.ParsedResult value = Parser.parseComment(json, code, comment);
			if (value.isSuccess()) {
				// The new comment goes to the top; with no adapter yet the list is built,
				// otherwise the existing adapter is refreshed.
				mCommentList.add(0, comment);
				if (mCommentList.size() > 0) {
					comment_empty.setVisibility(View.GONE);
				}
				// Until a comment page has loaded there is no adapter, so the list is built here.
				if (commentAdapter == null) {
					setCommentList(mCommentList);
				} else {
					commentAdapter.notifyDataSetChanged();
				}
				// Scrolls to the comment header so the new comment is visible.
				int y = pinglun.getTop();
				mScrollView.smoothScrollTo(0, y);
			} else {
				String message = value.getErrorMessage();
				if (!message.equals("")) {
					Toast.makeText(PlayerActivity2.this, message,
							Toast.LENGTH_SHORT).show();

				}
			}
		} else if (cmd.equals("postcomlove")) {
			// Comment likes report only failures, as a toast.
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (!value.isSuccess()) {
				String message = value.getErrorMessage();
				if (!message.equals("")) {
					Toast.makeText(PlayerActivity2.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}

		} else if (cmd.equals("postlove")) {
			// A successful like is saved locally so it survives reopening the item; a failed one
			// resets the icon and shows the server message.
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()) {
				mbLoved = true;
				saveRecord(new MyLove(mNews.getId()));
				Toast.makeText(PlayerActivity2.this, "已赞", Toast.LENGTH_SHORT)
						.show();
				btn_love.setImageResource(R.drawable.digup_tabbar_pressed);
			} else {
				btn_love.setImageResource(R.drawable.digup_tabbar_normal);
				mbLoved = false;
				String message = value.getErrorMessage();
				if (!message.equals("")) {
					mReloadTv.setText(message);
				}
			}
		} else if (cmd.equals("checkattention")
				|| cmd.equals("addattention")) {
			// Check and add share one handling, and the "already following" code counts as
			// following.
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()||value.code == ErrorMessage.E_ATTENTION_EXISTS) {
				setAttentionBt(true);
				isAttention = true;
			} else {
				isAttention = false;
				setAttentionBt(false);
			}
		} else if (cmd.equals("delattention")) {
			Parser.ParsedResult value = Parser.parseCode(json, code);
			// The "not following" code also counts as a successful unfollow; other failures leave
			// the state unchanged.
			if (value.isSuccess()||value.code == ErrorMessage.E_ATTENTION_NULL) {
				isAttention = false;
				setAttentionBt(false);
			}
		} else if (cmd.equals("checkcollection")
				|| cmd.equals("addcollection")) {
			// Check and add share one handling, and the "already collected" code counts as
			// collected; only an add shows the success toast.
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()||value.code == ErrorMessage.E_COLLENTION_EXISTS) {
				if (cmd.equals("addcollection")) {
					Toast.makeText(PlayerActivity2.this, "收藏成功",
							Toast.LENGTH_SHORT).show();
				}
				btn_Collect
						.setImageResource(R.drawable.icon_collect_pressed);
				isCollection = true;
			} else {
				btn_Collect.setImageResource(R.drawable.icon_collect_normal);
				isCollection = false;
				value.getErrorMessage();
			}
		} else if (cmd.equals("delcollection")) {
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()) {
				isCollection = false;
				btn_Collect.setImageResource(R.drawable.icon_collect_normal);
				Toast.makeText(PlayerActivity2.this, "取消收藏",
						Toast.LENGTH_SHORT).show();
			} else {
				value.getErrorMessage();
			}

		} else if (cmd.equals("getdiarylist")) {
			ArrayList<Diary> list = new ArrayList<Diary>();
			Parser.ParsedResult value = Parser.parseDiaryList(json, code, list);
			if (value.isSuccess()) {
				setListData(diaryToNews(list));

			} else {
				String message = value.getErrorMessage();
				if (!message.equals("")) {
					mReloadTv.setText(message);
				}
				if(mNews == null ){
					showReload(true);
				}
			}
		}else if (cmd.equals("getadlink")) {
			// Ad links are parsed as news items and shown in the ad list.
			ArrayList<News> list = new ArrayList<News>();
			Parser.ParsedResult value = Parser.parseNewsList(json, code, list, null);
			if (value.isSuccess()) {
				setAdList(list);
			}
		} else {
			// Any other cmd is treated as a news list response from loadFromServer.
			ArrayList<News> list = new ArrayList<News>();
			ArrayList<News> listFocus = new ArrayList<News>();
			Parser.ParsedResult value = Parser.parseNewsList(json, code, list,
					listFocus);

			if (value.isSuccess()) {

				setListData(list);
			} else {
				String message = value.getErrorMessage();
				if (!message.equals("")) {
					mReloadTv.setText(message);
				}

				if(mNews == null){
					showReload(true);
				}
			}

		}
		// The related header and divider follow mListData, whichever response just arrived.
		if(mListData.size() == 0){
			tuijian.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		else {
			tuijian.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}

		setLoading(false);

	}

	/**
	 * Loads the author avatar, with the user icon as placeholder and error image, and sets the
	 * name.
	 */
	private void setAuthorInfo(Author author) {
		Glide.with(this).load(author.getImage())
				.apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user)).into(mAuthorLogo);
		mAuthorName.setText(author.getName());
	}

	/**
	 * The first call replaces the comments and builds a new adapter; later calls append and notify
	 * the existing adapter.
	 */
	protected void mergeCommentList(ArrayList<Comment> list) {
		if (mPullingDown) {
			if (list.size() == 0) {
				comment_empty.setVisibility(View.VISIBLE);
			} else {
				comment_empty.setVisibility(View.GONE);
			}
			mCommentList.clear();
			mCommentList.addAll(list);
			setCommentList(mCommentList);
			mPullingDown = false;
		} else {
			mCommentList.addAll(list);
			if (commentAdapter != null) {
				commentAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Rebuilds the comment adapter on list and sets up the row click, comment-like and avatar
	 * handlers.
	 */
	private void setCommentList(ArrayList<Comment> list) {
		mCommentList = list;
		commentAdapter = new CommentListAdapter(PlayerActivity2.this,
				mCommentList);
		mComment_ListView.setAdapter(commentAdapter);
		mComment_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A new CommentFragment for the tapped comment is added over the page and pushed
				// on the back stack, so Back removes it.
				if (commentFragment != null) {
					commentFragment = null;
				}
				commentFragment = CommentFragment.newInstance(
						mCommentList.get(position), true);
				FragmentManager mgr = getSupportFragmentManager();
				FragmentTransaction trans = mgr.beginTransaction();
				trans.add(R.id.comment_fragment, commentFragment);
				trans.show(commentFragment);
				trans.addToBackStack(null);
				trans.commit();
				DEBUG.e("setCommentList", "第" + position + "个");
			}
		});

		// Sends a like for the tapped comment and refreshes the rows at once, without waiting for
		// the response.
		commentAdapter.setPostLoveListener(new CommentReplayListAdapter.onPostLoveListener() {
			@Override
			public void onPostLove(Comment comment, int position) {
				// 发送赞
				genUserApi("postcomlove", comment.getId());
				commentAdapter.notifyDataSetChanged();
			}
		});

		commentAdapter.setOnLogoClickListener(new CommentReplayListAdapter.onLogoClickListener() {

			@Override
			public void onLogoClick(Comment comment) {
				// The comment's uid string is parsed to an int to open that user's page.
				MainActivity2.action(PlayerActivity2.this, "getotheruser", Integer.valueOf(comment.getUid()), comment.getName());
			}
		});

	}

	/**
	 * Adds fragment to the comment container without a back stack entry; null does nothing.
	 */
	private void showFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentManager mgr = getSupportFragmentManager();
			FragmentTransaction trans = mgr.beginTransaction();
			trans.add(R.id.comment_fragment, fragment);
			trans.show(fragment);
			trans.commit();
		}
	}

	/**
	 * Replaces the ad list and adapter; tapping a row opens that item through
	 * NewsListFragment.openNews.
	 */
	private void setAdList(ArrayList<News> list) {
		mAdList = list;
		ListAdapter listAdapter = new AdListAdapter(PlayerActivity2.this,
				mAdList);
		mAd_ListView.setAdapter(listAdapter);
		mAd_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NewsListFragment.openNews(PlayerActivity2.this, mAdList.get(position), null,
						null);
			}

		});
	}

	/**
	 * Followed shows a gray "已关注" on the common background; otherwise it shows a white "关注" on the
	 * button drawable.
	 */
	private void setAttentionBt(boolean followed) {
		if (followed) {
			mbtnAttention.setBackgroundResource(R.color.common_bg);
			mbtnAttention.setTextColor(getResources().getColor(
					R.color.common_text_gray));
			mbtnAttention.setText("已关注");
		} else {
			mbtnAttention.setBackgroundResource(R.drawable.logout_btn);
			mbtnAttention.setTextColor(getResources().getColor(
					R.color.common_text_white));
			mbtnAttention.setText("关注");
		}
	}

	/**
	 * Converts each diary with Diary.toNews, keeping the order.
	 */
	private ArrayList<News> diaryToNews(ArrayList<Diary> list) {
		ArrayList<News> filterlist = new ArrayList<News>();
		for (Diary diary : list) {
			filterlist.add(diary.toNews());
		}
		return filterlist;
	}

	/**
	 * Keeps only video and live items in order. Example: [article, video, live] gives [video,
	 * live].
	 */
	private ArrayList<News> filterScheduleList(ArrayList<News> list) {
		ArrayList<News> filterlist = new ArrayList<News>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getType() == News.TYPE_VIDEO
					|| list.get(i).getType() == News.TYPE_LIVE) {
				filterlist.add(list.get(i));
			}
		}
		return filterlist;
	}

	// 设置频道列表新闻数据
	protected void setListData(ArrayList<News> list) {
		// mListData and the adapter are filtered from the same list, so row positions line up with
		// mListData.
		mListData = filterScheduleList(list);
		String cmd;
		// The adapter gets gethomelist for getlist, getlivelist and getvideolist, and mCmd for any
		// other command.
		if (mCmd.equals("getlist")
				|| mCmd.equals("getlivelist")
				|| mCmd.equals("getvideolist")) {
			cmd = "gethomelist";
		} else {
			cmd = mCmd;
		}
		mAdapter = new NewsListAdapter1(this, null, filterScheduleList(list),
				null, this, 0, cmd, null);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes mListData, the filtered list the adapter shows.
		openNews(mListData.get(position));
	}

	@Override
	public void onImageClick(News news) {
		openNews(news);
	}

	/**
	 * Live items already carry a playable URL, so they play at once; other types are fetched again
	 * through getvod, and its response starts playback.
	 */
	private void openNews(News news) {
		mNews = news;
		if (mNews.getType() == News.TYPE_LIVE) {
			setInfo(mNews);
			startPlay();
		} else {
			loadVideoInfo();
		}
	}

	// 开始播放视频
	void startPlay() {
		String url = mNews.getVideourl();
		DEBUG.e(TAG, "startPlay: " + url);
		if (url != null && !url.equals("")) {
			// Releases any video the library is playing before the player is set up again for the
			// new item.
			JZVideoPlayer.releaseAllVideos();
			mPlayer.setShowTitle(false);
			mPlayer
					.setStateListener(new JZVideoPlayerStandard.onStateListener() {
						@Override
						public void onPlaying() {
							if (mShareLayout != null) {
								mShareLayout.setVisibility(View.GONE);
							}
							if (mRetryBt != null) {
								mRetryBt.setVisibility(View.GONE);
							}
						}

						@Override
						public void onComplete() {
							if (mShareLayout != null) {
								mShareLayout.setVisibility(View.VISIBLE);
							}
							if (mRetryBt != null) {
								mRetryBt.setVisibility(View.VISIBLE);
							}
						}
					});
			mPlayer.setUp(url, JZVideoPlayer.SCREEN_WINDOW_NORMAL ,mNews.getTitle());
			Glide.with(this).load(mNews.getPicurl()).into(mPlayer.thumbImageView);

			// Live items are flagged on the player before playback starts.
			if(mNews.getType() == News.TYPE_LIVE ){
				mPlayer.setIsLive(true);
			}

			// Clicking the start button starts playback without waiting for a tap.
			mPlayer.startButton.performClick();

		} else {
			Toast.makeText(this, R.string.err_vod_url, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Shares the current item through Share.shareVideo with mId.
	 */
	private void doShare() {
		if (mNews != null) {
			Share.shareVideo(this,App.instance().mWeixin, mNews, mId,true);
		} else {
			Share.shareVideo(this,App.instance().mWeixin, mNews, mId,true);
		}
	}

	/**
	 * Insert errors are logged and not rethrown, so a failed save leaves only the in-memory like
	 * state.
	 */
	private void saveRecord(Object bean) {
		try {
			mDB.openDBHelper();
			mDB.insert(bean);
		} catch (Exception e) {
			e.printStackTrace();
			DEBUG.e(TAG, "error in saveRecord " + e.getMessage());
		}
	}

	/**
	 * Listener that Tencent.onActivityResultData receives for QQ share results; its callbacks take
	 * no action.
	 */
	public IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes the activity result to the Tencent SDK so the QQ share flow can finish.
		Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);


	}


	@Override
	public void onBackPressed() {
		// When the player does not consume Back itself, videos are released and the activity
		// closes with a slide-out-right animation.
		if (!JZVideoPlayer.backPress()) {
			JZVideoPlayer.releaseAllVideos();
			super.onBackPressed();
			overridePendingTransition(0, R.anim.slide_out_right);

		}
	}

}
