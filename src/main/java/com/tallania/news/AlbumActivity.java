/*
 * Shows one news item's photo album as a swipeable pager, with author details, a caption line and
 * buttons for liking, collecting, sharing and commenting. The News object arrives as an intent
 * extra, and onCreate wires the views, reads that extra and then fires HTTP requests through
 * HttpHelper. Every reply returns to onHttpFinished, which branches on the command string the
 * request was created with. Each request method replaces the shared httpHelper field. Likes are
 * also stored in the local database so the like button's state comes from there on the next visit,
 * and a static pointer exposes the live activity between onCreate and onDestroy.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tallania.news.comment.CommentActivity;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Comment;
import com.tallania.news.model.MyLove;
import com.tallania.news.model.News;
import com.tallania.news.model.News.Photo;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
import com.tallania.news.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.db.DBHelper;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class AlbumActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		HttpHelper.HttpListener {
	private final static String TAG = "AlbumActivity";

	private View mAuthor_info, information;
	private CircleImageView mAuthorLogo;
	private TextView tv_title, tv_reload, mAuthorName;
	private HttpHelper httpHelper;
	private View image_back;
	private ViewPager albumImageBrowser;

	private ImageView mBtnCollect, mBtnLove;
	private boolean mIsLoading;
	private News mNews;
	private LoginFragment mLoginDialog;
	private DBHelper mDB;
	private final static String STATE_POSITION = "pos";

	private static AlbumActivity sAlbumActivity;
	/**
	 * Puts the item under the "news" key, which initData reads back with getParcelableExtra.
	 */
	public static void action(Context cxt, News news) {
		App.instance().setNew(false);
		Intent it = new Intent(cxt, AlbumActivity.class);
		it.putExtra("news", news);
		cxt.startActivity(it);
	}

	/**
	 * Returns null before the first onCreate and after onDestroy clears the pointer.
	 */
	public static AlbumActivity instance() {
		return sAlbumActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any other setup so instance() already works during the rest of creation.
		sAlbumActivity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album);
		// mDB must be assigned before checkLove runs below, because checkLove queries it.
		mDB = App.instance().getmDB();
		// initControls has to run before initData, since initData writes into the author logo and
		// name views that initControls looks up.
		initControls();
		initData();

		int pagerPosition = 0;
		// 判断上次保存的状态
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		albumImageBrowser.setCurrentItem(pagerPosition);
		albumImageBrowser.setOnPageChangeListener(this);

		showReload(false);
		checkLove();

		// Collection status is per user, so it is only asked for when logged in; onUserLogined
		// asks again after a later login.
		if (App.instance().getUser_2().isLogined()) {
			checkCollect(mNews.getId());
		}

		loadFromServer();

		// The client built here is connected in onStart and disconnected in onStop.
		mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	public int getLayoutId() {
		// Returns 0 because the layout is set directly with setContentView in onCreate.
		return 0;
	}

	@Override
	public void initView() {
	}

	private void initData() {
		mNews = getIntent().getParcelableExtra("news");
		if (mNews == null) {
			finish();
			return;
		}

		String authorName = mNews.getFrom();
		// The intent's author name and logo are shown only when both are non-empty strings;
		// otherwise the views keep their layout defaults.
		if (!authorName.equals("") && !mNews.getAuthorLogo().equals("")) {
			Glide.with(this).load(mNews.getAuthorLogo()).apply(new RequestOptions().error(R.drawable.icon_user)).into(mAuthorLogo);

			mAuthorName.setText(authorName);
		}

		// When the item has an author id (non-zero) but no logo URL, the author is fetched from
		// the server; the "getotheruser" branch of onHttpFinished then fills the views through
		// setAuthorInfo.
		if (mNews.getUid() != 0 && mNews.getAuthorLogo().equals("")) {
			loadAuthorInfo(String.valueOf(mNews.getUid()));
		}
	}

	private View album_toolbar;
	private ImageView mBtnShare;
	private View mReloadBt;
	private TextView mTitle;
	private ImageView mPost_comment;
	private View mViewReload;
	private ImageView mBtnComment;

	private void initControls() {
		mAuthor_info = findViewById(R.id.author_info);
		mAuthorName = (TextView) findViewById(R.id.author_name);
		mAuthorLogo = (CircleImageView) findViewById(R.id.author_logo);
		album_toolbar = findViewById(R.id.album_toolbar);
		image_back = findViewById(R.id.image_back);
		// tv_title and mTitle point at the same TextView.
		tv_title = mTitle = (TextView) findViewById(R.id.album_title);
		tv_reload = (TextView) findViewById(R.id.reload_tv);
		information = findViewById(com.yalantis.ucrop.R.id.info);

		// These two fade animations are shared by toggleControllers for both the info panel and
		// the toolbar.
		hidAnim = AnimationUtils.loadAnimation(this, com.luck.picture.lib.R.anim.fade_out);
		showAnim = AnimationUtils.loadAnimation(this, com.luck.picture.lib.R.anim.fade_in);

		albumImageBrowser = (ViewPager) findViewById(R.id.album_image_browser);
		mBtnCollect = (ImageView) findViewById(R.id.btn_collect);
		mBtnLove = (ImageView) findViewById(R.id.btn_love);
		mBtnShare = (ImageView) findViewById(R.id.btn_share);
		mBtnComment = (ImageView) findViewById(R.id.btn_comment);
		mPost_comment = (ImageView) findViewById(R.id.post_comment);

		findViewById(com.luck.picture.lib.R.id.loading);
		mViewReload = findViewById(R.id.reload_layout);
		mReloadBt = findViewById(R.id.reload_bt);

		image_back.setOnClickListener(this);
		mReloadBt.setOnClickListener(this);
		mAuthor_info.setOnClickListener(this);

		mBtnLove.setOnClickListener(this);
		mBtnShare.setOnClickListener(this);
		mBtnCollect.setOnClickListener(this);
		mBtnComment.setOnClickListener(this);
		mPost_comment.setOnClickListener(this);

		mTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.author_info:
			// Opens the author's user page with the item's uid and source name.
			MainActivity2.action(AlbumActivity.this, "getotheruser", mNews.getUid(), mNews.getFrom());
			break;
		case R.id.post_comment:
			if (App.instance().getUser_2().isLogined()) {
				Comment comment = new Comment();
				comment.setResid(mNews.getId());
				// The dialog hands back the same Comment, so replyTo.getResid() is this item's id
				// and the comment is posted with parent_id "0".
				FlashAlert.showPostCommentDialog(AlbumActivity.this, comment, new FlashAlert.OnPostComment() {
					@Override
					public void onSend(String content, Comment replyTo) {
						postComment(replyTo.getResid(), "0", content);
					}
				});
			} else {
				showLoginDialog();
			}
			break;
		case R.id.btn_share:
			Share.shareNews(AlbumActivity.this, mNews, true);
			break;

		case R.id.btn_love:
			// mLoved comes from the local database in checkLove or from a successful "postlove"
			// reply, so a second tap only shows the toast and sends nothing.
			if (mLoved) {
				Toast.makeText(AlbumActivity.this, "已赞", Toast.LENGTH_SHORT).show();
				return;
			}
			love(mNews.getId());

			break;
		case R.id.btn_collect:
			if (App.instance().getUser_2().isLogined()) {
				// isCollection selects the command: "addcollection" when not yet collected,
				// "delcollection" otherwise.
				if (!isCollection) {
					collect("addcollection", mNews.getId());
				} else {
					collect("delcollection", mNews.getId());
				}
			} else {
				showLoginDialog();
			}
			break;

		case R.id.btn_comment:
			CommentActivity.action(this, mNews.getId());
			break;

		case R.id.reload_bt:
			// The reload panel is hidden before the request so it only reappears if the new load
			// fails with no photos.
			if (Connectivity.isConnected(AlbumActivity.this)) {
				showReload(false);
				loadFromServer();
			} else {
				Utils.notifyNoNetwork(this);
			}

		default:
			break;
		}
	}

	/**
	 * Any earlier dialog is dismissed first so only one login dialog is on screen.
	 */
	public void showLoginDialog() {
		if (mLoginDialog != null)
			mLoginDialog.dismiss();

		mLoginDialog = LoginFragment.newInstance();
		mLoginDialog.show(getSupportFragmentManager(), "login");
	}

	/**
	 * Called after a login succeeds; collection status was skipped in onCreate while logged out,
	 * so it is checked here.
	 */
	public void onUserLogined() {// 用户登录回调
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

		checkCollect(mNews.getId());
	}

	/**
	 * Starts true because the info panel and toolbar are visible when the layout loads.
	 */
	private boolean mControlsShown = true;
	private boolean isCollection = false;
	private Animation hidAnim, showAnim;

	// Toggles the title/info panel and toolbar on photo tap
	private void toggleControllers() {
		// INVISIBLE rather than GONE keeps the panels' layout space, so the pager does not resize
		// when they hide.
		if (mControlsShown) {
			mControlsShown = false;
			information.startAnimation(hidAnim);
			album_toolbar.startAnimation(hidAnim);
			information.setVisibility(View.INVISIBLE);
			album_toolbar.setVisibility(View.INVISIBLE);
		} else {
			mControlsShown = true;
			information.startAnimation(showAnim);
			album_toolbar.setAnimation(showAnim);
			information.setVisibility(View.VISIBLE);
			album_toolbar.setVisibility(View.VISIBLE);
		}
	}

	protected void loadAuthorInfo(String authorid) {
		final String mode = "getotheruser";
		// The mode string is also the command that onHttpFinished branches on.
		httpHelper = new HttpHelper(mode, this, null, null, 0);

		String path = Protocol.genApiUrlServer(mode, authorid, null);
		DEBUG.e(TAG, "loadFromServer: " + mode + " " + path);
		httpHelper.request(path);
	}

	private void postComment(String id, String toUid, String comment) {
		final String mode = "postcomment";
		// The request carries the comment text and a parent_id; callers in this class always pass
		// "0".
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("parent_id", toUid));

		httpHelper = new HttpHelper(mode, this, params, null, 0);
		String path = Protocol.genUserApiUrl(mode, id, null);
		httpHelper.request(path);
		DEBUG.e(TAG, "genUserApi: " + mode + " ***" + path);
	}

	private void loadFromServer() {
		// Guards against overlapping album loads; mIsLoading is cleared at the end of
		// onHttpFinished after any reply the current helper has not cancelled.
		if (isLoading()) {
			return;
		}

		setLoading(true);
		final String mode = "getalbum";
		httpHelper = new HttpHelper(mode, this, null, null, 0);

		// The item id and its numeric type are passed as the two URL arguments, e.g. type 3
		// becomes the string "3".
		String classid = mNews.getId();
		String tclassid = mNews.getType() + "";
		String path = Protocol.genApiUrlServer(mode, classid, tclassid);
		httpHelper.request(path);

		DEBUG.e(TAG, "loadFromServer: " + mode + " ***" + path);
	}

	private void collect(String type, String id) {
		// type serves both as the API mode and as the command seen in onHttpFinished.
		httpHelper = new HttpHelper(type, this, null, null, 0);
		String path = Protocol.genUserApiUrl(type, id, null);
		httpHelper.request(path);
		DEBUG.e(TAG, "Collect: " + type + " ***" + path);
	}

	private void checkCollect(String id) {
		String mode = "checkcollection";
		httpHelper = new HttpHelper(mode, this, null, null, 0);
		String path = Protocol.genUserApiUrl(mode, id, null);
		httpHelper.request(path);
		DEBUG.e(TAG, "checkCollect: " + mode + " ***" + path);
	}

	private boolean mLoved;

	private void checkLove() {
		// A stored MyLove row with this item's id means the item was liked on this device, which
		// selects the pressed icon.
		mDB.openDBHelper();
		if (mDB.queryBean(MyLove.class, "id='" + mNews.getId() + "'") != null) {
			mBtnLove.setImageResource(R.drawable.digup_tabbar_pressed);
			mLoved = true;
		} else {
			mLoved = false;
			mBtnLove.setImageResource(R.drawable.icon_digup_album_normal);
		}
	}

	/**
	 * Sent without a login check; the reply is handled by the "postlove" branch.
	 */
	public void love(String id) {
		String mode = "postlove";
		httpHelper = new HttpHelper(mode, this, null, null, 0);
		String path = Protocol.genUserApiUrl(mode, id, null);
		httpHelper.request(path);
	}

	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {
		// Reads the httpHelper field, which holds whichever helper was created most recently, not
		// necessarily the one that produced this reply.
		if (!httpHelper.isCancelled()) {
			if (cmd.equals("getotheruser")) {
				Author author = new Author();
				Parser.ParsedResult result = Parser.parseAuthor(json, code, author);
				if (result.isSuccess()) {
					setAuthorInfo(author);
				}
			} else if (cmd.equals("checkcollection")
					|| cmd.equals("addcollection")) {
				Parser.ParsedResult result = Parser.parseCode(json, code);
				// An already-exists error is treated as collected, so adding an item twice still
				// shows the pressed icon and the success toast.
				if (result.isSuccess() || result.code == ErrorMessage.E_COLLENTION_EXISTS) {
					if (cmd.equals("addcollection")) {
						Toast.makeText(AlbumActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
					}
					mBtnCollect.setImageResource(R.drawable.icon_collect_pressed);
					isCollection = true;
				} else {
					// Any other result, including a failed status check, resets the button to not
					// collected.
					mBtnCollect.setImageResource(R.drawable.icon_collect_album_normal);
					isCollection = false;
					String err = result.getErrorMessage();
				}
			} else if (cmd.equals("delcollection")) {
				Parser.ParsedResult result = Parser.parseCode(json, code);
				if (result.isSuccess()) {
					isCollection = false;
					mBtnCollect.setImageResource(R.drawable.icon_collect_album_normal);
					Toast.makeText(AlbumActivity.this, "取消收藏", Toast.LENGTH_SHORT).show();
				} else {
					String err = result.getErrorMessage();
				}
			} else if (cmd.equals("postcomment")) {
				Comment comment = new Comment();
				Parser.ParsedResult result = Parser.parseComment(json, code, comment);
				if (result.isSuccess()) {
					// On success the comment list for this item is opened so the new comment can
					// be seen.
					CommentActivity.action(this, mNews.getId());
				} else {
					String err = result.getErrorMessage();
					if (!err.equals("")) {
						Toast.makeText(AlbumActivity.this, err, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (cmd.equals("postlove")) {
				Parser.ParsedResult result = Parser.parseCode(json, code);
				if (result.isSuccess()) {
					mLoved = true;
					// Saving the MyLove row lets checkLove restore the pressed state next time
					// this album opens.
					saveRecord(new MyLove(mNews.getId()));
					Toast.makeText(AlbumActivity.this, "已赞", Toast.LENGTH_SHORT).show();
					mBtnLove.setImageResource(R.drawable.digup_tabbar_pressed);
				} else {
					mBtnLove.setImageResource(R.drawable.icon_digup_album_normal);
					mLoved = false;
					String err = result.getErrorMessage();
					if (!err.equals("")) {
						Toast.makeText(AlbumActivity.this, err, Toast.LENGTH_SHORT).show();
					}
				}

			} else {

				ArrayList<News> newses = new ArrayList<News>();
				// This branch handles "getalbum" and any other command; the parser fills mNews in
				// place with the album's photos.
				Parser.ParsedResult result = Parser.parseAlbumDetail(json, code, mNews);
				if (result.isSuccess()) {
					setListData(mNews);
				} else {
					String err = result.getErrorMessage();
					if (!err.equals("")) {
						tv_reload.setText(err);
						tv_reload.setText(err);
					}
					// The reload panel appears only when there are no photos yet, so a failed
					// refresh leaves already loaded photos on screen.
					if (mNews.getPhotos().size() == 0)
						showReload(true);
				}
			}

			// Runs after every reply handled here, not only album replies.
			setLoading(false);
		}
	}

	/**
	 * Insert errors are logged and swallowed; the button stays pressed for this screen, but
	 * checkLove will not find a record later.
	 */
	private void saveRecord(Object obj) {
		try {
			mDB.insert(obj);
		} catch (Exception e) {
			e.printStackTrace();
			DEBUG.e(TAG, "error in saveRecord " + e.getMessage());
		}
	}

	private void setAuthorInfo(Author author) {
		Glide.with(this).load(author.getImage()).apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user)).into(mAuthorLogo);
		mAuthorName.setText(author.getName());
	}

	/**
	 * A fresh adapter is built on each successful album load, and the caption starts at the first
	 * photo as "1/N".
	 */
	protected void setListData(News news) {
		ArrayList<News> newses = new ArrayList<News>();

		ArrayList<Photo> photos = news.getPhotos();
		ImagePagerAdapter adapter = new ImagePagerAdapter(news);
		albumImageBrowser.setAdapter(adapter);

		if (photos.size() > 0) {
			Photo photo = photos.get(0);
			setTitle(1, photos.size(), photo.getTitle());
		}
	}

	/**
	 * Example: position 3, size 12, title "Sea" gives "3/12 Sea"; start is 1, so "3" gets the mid
	 * text size and "/12 Sea" the normal size. From position 10 on, start is 2 so both digits get
	 * the mid size.
	 */
	private void setTitle(int position, int size, String title) {
		String txt = position + "/" + size + " " + title;

		int start = 1;
		if (position > 9) {
			start = 2;
		}
		int end = txt.length();

		SpannableString ss = new SpannableString(txt);
		ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size_mid)), 0, start,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.text_size)), start, end,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		tv_title.setText(ss);
		// The title scrolls (see initControls), so it is reset to the top for each new caption.
		tv_title.scrollTo(0, 0);

	}

	/**
	 * Empty, so setLoading only changes the flag and shows no indicator.
	 */
	private void showLoading(boolean show) {

	}

	private void showReload(boolean show) {
		mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	private boolean isLoading() {
		return mIsLoading;
	}

	private void setLoading(boolean loading) {
		mIsLoading = loading;
		showLoading(loading);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the current page under "pos", which onCreate reads back when the activity is
		// recreated.
		outState.putInt(STATE_POSITION, albumImageBrowser.getCurrentItem());
	}

	/**
	 * Supplies one zoomable page per photo; the page view itself is the key object the pager
	 * tracks.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<Photo> photos = new ArrayList<Photo>();
		private LayoutInflater inflater;

		ImagePagerAdapter() {
			inflater = getLayoutInflater();
		}

		public ImagePagerAdapter(News news) {
			// Uses the News object's own photo list, so the page count follows news.getPhotos().
			photos = news.getPhotos();
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object instantiateItem(final ViewGroup view, int position) {
			// Inflated without attaching so that it can be added to the pager explicitly below.
			View imageLayout = inflater.inflate(R.layout.pager_album, view, false);
			PhotoView paletteImage = (PhotoView) imageLayout.findViewById(R.id.album_image);
			final View spinner = imageLayout.findViewById(R.id.img_loading);

			// Minimum scale 1.0 stops the photo from being zoomed out smaller than its fitted
			// size.
			final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(paletteImage);
			photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoViewAttacher.setMinimumScale(1.0f);

			final Photo photo = photos.get(position);
			photoViewAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					toggleControllers();
				}
			});

			// Taps outside the photo's bounds also toggle the controls, matching taps on the
			// photo.
			photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					toggleControllers();
				}
			});

			// A custom target shows the page spinner while loading and hides it when the image or
			// error drawable is set; update() makes the attacher recompute its zoom for the new
			// drawable.
			Glide.with(AlbumActivity.this).load(photo.getImg()).apply(new RequestOptions().error(R.drawable.default_loading_big)).into(new DrawableImageViewTarget(paletteImage) {
				@Override
				public void onLoadStarted(Drawable placeholder) {
					super.onLoadStarted(placeholder);
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					if (photoViewAttacher != null) {
						photoViewAttacher.update();
						spinner.setVisibility(View.GONE);
					}
				}

				@Override
				public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
					super.onResourceReady(resource, transition);
					if (photoViewAttacher != null) {
						photoViewAttacher.update();
						spinner.setVisibility(View.GONE);
					}
				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	private GoogleApiClient mClient;

	/**
	 * Describes this screen for the app-indexing calls in onStart and onStop.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("Album Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object).setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The client is connected before the view action is started, and in onStop the action is
		// ended before disconnecting.
		mClient.connect();
		AppIndex.AppIndexApi.start(mClient, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(mClient, getIndexApiAction());
		mClient.disconnect();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static pointer so instance() does not return a destroyed activity.
		sAlbumActivity = null;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		Photo photo = mNews.getPhotos().get(position);
		// Pager positions start at 0 while the caption counts from 1.
		setTitle(position + 1, mNews.getPhotos().size(), photo.getTitle());

	}

	@Override
	public void finish() {
		super.finish();

		// Closes with a fade-out and no enter animation for the screen below.
		overridePendingTransition(0, com.luck.picture.lib.R.anim.fade_out);
	}
}
