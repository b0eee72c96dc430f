/*
 * Shows a swipeable pager of images for one News item, each page loading the item's picture URL
 * inside a WebView. action launches the screen with the News as an extra. onCreate binds the
 * views, restores the saved page index and starts a single server request. onHttpFinished parses
 * the reply into the page list and a MatchResult, then installs the adapter and builds one radio
 * indicator per page. The info overlay hides itself three seconds after the last page change or
 * touch, through a delayed message 0 on mHandler. mIsLoading stops a second request from starting
 * while one is still running.
 */
package com.tallania.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.MsgHandler;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.MatchResult;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import java.util.ArrayList;

import org.fenvedor.library.net.Connectivity;

@SuppressWarnings("deprecation")
public class GIFActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        MsgHandler.MsgListener, View.OnTouchListener, HttpHelper.HttpListener {
    private static final String TAG = GIFActivity.class.getSimpleName();

    /**
     * Bundle key for the current pager index, written in onSaveInstanceState and read back in
     * onCreate.
     */
    private static final String STATE_POSITION = "pos";

    /**
     * The News must survive the Intent as a Parcelable, because onCreate reads it with
     * getParcelableExtra and finishes the screen at once if it is null.
     */
    public static void action(Context context, News news) {
        App.instance().setNew(false);

        Intent intent;
        intent = new Intent(context, GIFActivity.class);
        intent.putExtra("news", news);
        context.startActivity(intent);
    }

    private News mNews;
    private ViewPager mPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean ok = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_web_view);

        Intent intent = getIntent();
        News news = intent.getParcelableExtra("news");
        if (news == null) {
            ok = false;
        }

        if (!ok) {
            finish();
        } else {
            // initControls must run before anything below, since showReload and loadAlbum use the
            // views and mNews it assigns.
            initControls(news);

            int pos = 0;
            if (savedInstanceState != null) {
                pos = savedInstanceState.getInt(STATE_POSITION);
            }

            mPager = (ViewPager) findViewById(R.id.pager);
            mPager.setCurrentItem(pos);
            mPager.setOnPageChangeListener(this);
            mPager.setOnTouchListener(this);

            // Starts the auto-hide timer so the info overlay disappears even if the user never
            // touches the screen.
            hideControllerDelay();
            showReload(false);
            loadAlbum();
        }
    }

    @Override
    public void initView() {

    }

    @Override
    protected void onPause() {
        UT.Page.leave(this, "GIFActivity");
        super.onPause();
    }

    @Override
    protected void onResume() {
        UT.Page.enter(this, "GIFActivity");
        super.onResume();
    }

    private ArrayList<News> mListData;
    private boolean mIsLoading;

    private TextView mName;
    private TextView mDesc;
    private View mInfos;
    private View mHeader;

    private HttpHelper mHttpHelper;

    private View mViewLoading;
    private View mViewReload;

    private RadioGroup mRadioGroup;

    /**
     * Delayed messages sent to this handler come back through handleMessage, which hides the info
     * overlay.
     */
    private MsgHandler mHandler = new MsgHandler(this);

    /**
     * A reply is ignored if its helper was cancelled. A new MatchResult is created before each
     * parse because parseMagmaDetail fills it in. On failure a toast shows the error, and the
     * reload button appears only when no earlier data is on screen.
     */
    @Override
    public void onHttpFinished(String tag, String json, int code, int status) {
        if (!mHttpHelper.isCancelled()) {
            ArrayList<News> list = new ArrayList<News>();
            mMatchResult = new MatchResult();
            Parser.ParsedResult result = Parser.parseMagmaDetail(json, code, list, mMatchResult);
            testData(result, list);
            if (result.isSuccess()) {
                setListData(list);
            } else {
                String error;
                error = result.getErrorMessage();
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();

                if (mListData == null || mListData.size() == 0) {
                    showReload(true);
                }
            }
            // Clears the busy flag and hides the spinner whether parsing succeeded or failed, so
            // the reload button can start a new request.
            setLoading(false);
        }
    }

    private MatchResult mMatchResult;

    /**
     * Only in non-release builds, and only after a failed parse: forces the result code to success
     * and fills in four sample pages plus fixed player names and scores, so the screen can still
     * be exercised.
     */
    @SuppressWarnings("unused")
    protected void testData(Parser.ParsedResult result, ArrayList<News> list) {
        if (!App.RELEASE && !result.isSuccess()) {
            result.code = ErrorMessage.E_OK;
            int max = 4;
            String[] urls = {
                    "http://photocdn.sohu.com/20130208/Img365855275.jpg",
                    "http://images2.fengjing.com/orginPic/20121126/20121126142451355.jpg"
            };
            for (int i = 0; i < max; i++) {
                News news = new News();
                news.setTitle("标题");
                news.setDesc("简介");
                // With two URLs, k is 0, 1 or 2, and 2 folds back to 0. The first URL is therefore
                // picked about two times in three.
                int k = (int) (Math.random() * (urls.length + 1));
                if (k >= urls.length) {
                    k = 0;
                }
                news.setPicurl(urls[k]);
                list.add(news);
            }

            mMatchResult.player1 = "country1";
            mMatchResult.player2 = "country2";
            mMatchResult.score1 = "2";
            mMatchResult.score2 = "0";
        }
    }

    /**
     * Replaces the whole list and adapter on each successful load. The header and indicators are
     * then rebuilt from the same list, so the indicator count always equals getCount.
     */
    protected void setListData(ArrayList<News> list) {
        mListData = list;
        ImageAdapter adapter = new ImageAdapter();
        mPager.setAdapter(adapter);

        showHeader();
        initRadioGroup(list);
    }

    /**
     * Each radio button's id is set to its page index, so onPageSelected can call check(pos)
     * directly. For example, the third page checks the button with id 2.
     */
    private void initRadioGroup(ArrayList<News> list) {
        RadioGroup group = mRadioGroup;
        group.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            RadioButton radio = createRadioButton();
            radio.setId(i);
            group.addView(radio);
            if (i == 0) {
                radio.setChecked(true);
            }
        }
    }

    private RadioButton createRadioButton() {
        RadioButton radio = new RadioButton(this);
        FrameLayout.LayoutParams params;
        // The size is given in raw pixels, 20 by 16, not in density-independent units.
        params = new FrameLayout.LayoutParams(20, 16);
        radio.setLayoutParams(params);
        radio.setButtonDrawable(R.drawable.radio_button_selector);
        return radio;
    }

    private void loadAlbum() {
        loadFromServer();
    }

    /**
     * The tag "getmagma" is both the request tag and the key Protocol uses to build the URL. The
     * news type is turned into a string by concatenation.
     */
    private void loadFromServer() {
        if (!isLoading()) {
            setLoading(true);
            showLoading(true);
            String tag = "getmagma";
            mHttpHelper = new HttpHelper(tag, this, null, null, 0);
            String id = mNews.getId();
            String type = mNews.getType() + "";
            String url = Protocol.genApiUrlServer(tag, id, type);
            mHttpHelper.request(url);
        }
    }

    private void showLoading(boolean show) {
        mViewLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean show) {
        mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Keeps the flag and the spinner in step, so the spinner is visible exactly while a request is
     * marked as running.
     */
    private void setLoading(boolean loading) {
        mIsLoading = loading;
        showLoading(loading);
    }

    private void initControls(News news) {
        mNews = news;

        mInfos = findViewById(R.id.infos);

        mName = (TextView) findViewById(com.yalantis.ucrop.R.id.title);
        mDesc = (TextView) findViewById(R.id.desc);
        mHeader = findViewById(R.id.header);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        mViewLoading = findViewById(com.luck.picture.lib.R.id.loading);

        mViewReload = findViewById(R.id.reload_layout);
        View reload = findViewById(R.id.reload_bt);
        // Retries only when a network connection is available. Otherwise it tells the user there
        // is no network and leaves the reload button showing.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Connectivity.isConnected(GIFActivity.this)) {
                    showReload(false);
                    loadAlbum();
                } else {
                    Utils.notifyNoNetwork(GIFActivity.this);
                }
            }
        });
    }

    /**
     * Fills in the title, description and indicator for page 0 by calling onPageSelected directly,
     * so they show before any swipe. An empty list is skipped because get(0) would throw.
     */
    private void showHeader() {
        mHeader.setVisibility(View.VISIBLE);
        if (mListData.size() > 0) {
            onPageSelected(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Expects pos to be a valid index into mListData. It shows that item's title and description,
     * moves the indicator, and restarts the overlay's hide timer.
     */
    @Override
    public void onPageSelected(int pos) {
        News news = mListData.get(pos);
        mName.setText(news.getTitle());
        mDesc.setText(news.getDesc());
        mRadioGroup.check(pos);

        hideControllerDelay();
    }

    /**
     * Removing pending message 0 first restarts the timer instead of stacking hides. For example,
     * touches at 0 s and 2 s give a single hide at 5 s.
     */
    private void hideControllerDelay() {
        mInfos.setVisibility(View.VISIBLE);

        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    @Override
    public void handleMessage(Message msg) {
        mInfos.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns false so the pager still receives the touch and can swipe. The touch only restarts
     * the overlay timer.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideControllerDelay();
        return false;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Each page is its inflated layout, which also serves as the page key. That is why
     * isViewFromObject compares the view with the object, and why destroyItem removes the object
     * as a view.
     */
    private class ImageAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        ImageAdapter() {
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
            return mListData.size();
        }

        @SuppressLint("NewApi")
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.pager_gif, view, false);
            final WebView webView = (WebView) imageLayout.findViewById(com.yalantis.ucrop.R.id.image);
            final View loading = imageLayout.findViewById(com.luck.picture.lib.R.id.loading);
            News news = mListData.get(position);
            webView.setBackgroundColor(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            String style = "" +
                    "img{ " +
                    "position: absolute; " +
                    "margin: auto; " +
                    "top: 0;" +
                    "left: 0; " +
                    "right: 0; " +
                    "bottom: 0;" +
                    " }";
            String html = "" +
                    "<html><head>" +
                    "<style>" + style + "</style>" +
                    "</head>" +
                    "<center><img src='" + news.getPicurl() + "'/></center>" +
                    "</html>";
            webView.setWebViewClient(new WebViewClient() {

                // Hides the page spinner and applies the transparent background and software layer
                // again after the content has loaded.
                @Override
                public void onPageFinished(WebView view, String url) {
                    loading.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                    webView.setBackgroundColor(0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    loading.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                // Also hides the spinner on a load error, so it does not keep spinning over a
                // blank page.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                        String failingUrl) {
                    loading.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            });
            // The markup is passed straight to loadData with an HTML type and UTF-8 encoding.
            webView.loadData(html, "text/html", "UTF-8");

            ((ViewPager) view).addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * Returning null means the adapter keeps no page state of its own. Only the current index
         * is saved, through the activity's bundle.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
