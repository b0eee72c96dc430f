/*
 * Hosts the app's main screen, with a home fragment kept in one container and every other tab in a
 * second container driven by the fragment back stack. initView wires the widgets, restores or
 * creates the home fragment, starts the config and user-info requests and then handles the
 * launching intent. Toolbar clicks arrive through onToolbarClick, and the back button unwinds the
 * stack to home before it allows a two-press exit. HTTP replies come back through onHttpFinished
 * and are told apart by their command string. A static reference to the live activity lets static
 * helpers reach it between initView and onDestroy.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.tallania.news.fragments.AuthorListFragment;
import com.tallania.news.fragments.HomeMainFragment2;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.fragments.UserFragment;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.ToolbarMgr;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Category;
import com.tallania.news.model.Config;
import com.tallania.news.model.News;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.tallania.news.service.PushIntentService;
import com.ut.UT;

import java.io.File;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;
import org.fenvedor.upgrade.DownloadUtil;
import org.fenvedor.upgrade.IUpgradeListener;
import org.fenvedor.upgrade.UpgradeManager;

public class MainActivity extends BaseActivity implements HttpHelper.HttpListener, View.OnClickListener {

    public static final String KEY_FIRST_RUN = "first_run";
    private static final String KEY_LAST_CHECK = "last_check";
    public static final String KEY_SPLASH = "splash_url";
    public static final String KEY_SPLASH_VIDEO= "splash_video_url";
    public static final String KEY_SPLASH_VIDEO_path= "splash_video_path";
    public static final String KEY_ID = "keyid";
    public static final String KEY_GOLD = "gold";
    public static final String KEY_NEWS = "news";

    public static final String KEY_CMD = "cmd";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATE = "date";
    public static final String KEY_USER = "user";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CATEGORY_INDEX = "index";
    public static final String KEY_AUTHOR_ID = "authorId";
    public static final String KEY_AUTHOR_NAME = "authorName";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_MATCH_START = "match_start";
    public static final String KEY_MATCH_DESC = "match_desc";

    private static final String TAG = "MainActivity";
    public static final int PORTRAIT_W = 400;
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long CHECK_INTEVAL = 60 * 60 * 1000;
    private ToolbarMgr mToolbarMgr;
    private HomeMainFragment2 mMainFragment;
    public TextView mTitle;
    public ImageButton mImageHome;
    private NewsListFragment mNewsListFragment;
    private AuthorListFragment mAuthorListFragment;
    private LoginFragment mLoginDialog;
    private UserFragment mUserFragment;
    /**
     * Set in initView and cleared in onDestroy, so instance() and addFragment see null before the
     * first initView and after destruction.
     */
    private static MainActivity gMainActivity = null;
    private HttpHelper mHttpHelper;
    private int mTryTimes;
    private UpgradeManager mUpdator;
    private View mPostNews;
    /**
     * Time of the last back press while the back stack was empty, used to require a second press
     * within 2000 ms before exiting.
     */
    private long mExitTime = 0;
    private View mViewLoading;
    private View mViewReload, mReloadBt;
    /**
     * Static, so it survives activity recreation; initView reads it once to decide whether to
     * start on the news tab, then resets it to false.
     */
    public static boolean isChangeModel = false;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as a service or
     * receiver.
     */
    public static void action(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void action(Context context, int gold) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.KEY_GOLD, gold);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static MainActivity instance() {
        return gMainActivity;
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Android only accepts window feature requests before the content view is set, so the progress
     * feature is requested here rather than in initView.
     */
    @Override
    protected void beforeInit() {
        super.beforeInit();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        // Assigned first so static callers such as addFragment can reach this activity as soon as
        // setup begins.
        gMainActivity = this;
        App.initUT(getApplicationContext());
        // Must run before setImageHome and setTitleText, which use mImageHome and mTitle looked up
        // here.
        findWidgets();
        setImageHome(R.drawable.ic_launcher, false);
        setTitleText(R.string.action_main);
        mUserFragment = new UserFragment();
        mToolbarMgr = new ToolbarMgr(findViewById(R.id.toolbar_layout));
        // After recreation the home fragment is recovered by its tag, so showEPGFragment reuses it
        // instead of adding a second copy.
        mMainFragment = (HomeMainFragment2) getSupportFragmentManager().findFragmentByTag("mainFragment");
        // In this mode the home fragment is hidden and the news tab is marked selected, but no tab
        // fragment is pushed here.
        if (isChangeModel) {
            showEPGFragment(false);
            mToolbarMgr.setSelectedView(findViewById(R.id.toolbar_layout).findViewById(R.id.action_news));
            mToolbarMgr.getSelectedView();
        } else {
            showEPGFragment(true);
        }
        isChangeModel = false;
        showReload(false);
        loadConfig();
        loadUserInfo();
        processIntent(getIntent());

        if (App.RELEASE) {
            checkUpgrade();
        }
    }

    public void setTitleText(int title) {
        setCustomTitle(getText(title));
    }

    /**
     * When isClick is false the button is only hidden and the resource is ignored, which is why
     * callers pass 0.
     */
    public void setImageHome(int resource, boolean isClick) {
        if (!isClick) {
            mImageHome.setVisibility(View.GONE);
        } else {
            mImageHome.setImageResource(resource);
            mImageHome.setClickable(isClick);
            mImageHome.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        // Clears the launcher badge and resets the push counter so unread notifications start
        // again from zero.
        App.instance().refreshResources(this);
        ShortcutBadger.removeCount(this);
        PushIntentService.cnt = 0;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        App.unInitUT();
        gMainActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        UT.Page.leave(this, TAG);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DEBUG.i(TAG, "on new intent " + intent);
        super.onNewIntent(intent);
        processIntent(intent);
    }

    /**
     * Handlers are tried in order, and the && short-circuit means a later one runs only if the
     * earlier ones returned false. For example, an intent carrying a new alarm id stops there and
     * is never checked for an APK or news. The push handler's result is ignored.
     */
    private void processIntent(Intent intent) {
        if (intent != null && !openAlarm(intent) && !openInstallation(intent))
            if (openPushNotification(intent)) {

            }

    }

    /**
     * Returns true only for an id that differs from the one saved in preferences. The id is saved
     * first, so the same intent delivered again, such as after recreation, is not handled twice.
     */
    private boolean openAlarm(Intent intent) {
        String id = intent.getStringExtra(KEY_ID);
        if (id != null) {
            String oldId = Utils.getPrefString(this, KEY_ID);
            if (!oldId.equals(id)) {
                Utils.savePref(this, KEY_ID, id);
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same save-and-compare rule as openAlarm, keyed by the APK path, so each path
     * triggers installation only once.
     */
    private boolean openInstallation(Intent intent) {
        String filepath = intent.getStringExtra("installapk");
        if (filepath != null) {
            String intentFile = Utils.getPrefString(this, "installapk");
            if (!intentFile.equals(filepath)) {
                Utils.savePref(this, "installapk", filepath);
                DownloadUtil.installApk(this, new File(filepath));
                return true;
            }
        }
        return false;
    }

    /**
     * Deduplicates by news id under KEY_NEWS. A repeated id is only logged and returns false.
     */
    private boolean openPushNotification(Intent intent) {
        News news = intent.getParcelableExtra(KEY_NEWS);
        if (news != null) {
            String oldId = Utils.getPrefString(this, KEY_NEWS);
            if (!oldId.equals(news.getId())) {
                Utils.savePref(this, KEY_NEWS, news.getId());
                NewsListFragment.openNews(this, news, null, null);
                return true;
            } else {
                DEBUG.i(TAG, "push same id:" + oldId);
            }
        }
        return false;
    }

    private void findWidgets() {
        mPostNews = findViewById(R.id.action_post_news);
        mTitle = (TextView) findViewById(R.id.titlebar_text);
        mImageHome = (ImageButton) findViewById(R.id.titlebar_bt);
        mViewLoading = findViewById(R.id.loading_main);
        // INVISIBLE hides the spinner but keeps its space in the layout.
        mViewLoading.setVisibility(View.INVISIBLE);
        mViewReload = findViewById(R.id.reload_layout);

        mPostNews.setOnClickListener(this);
        mImageHome.setOnClickListener(this);

        mReloadBt = findViewById(R.id.reload_bt);
        mReloadBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries only when a network is available, hiding the reload view before the
                // config request is reissued.
                if (Connectivity.isConnected(MainActivity.this)) {
                    showReload(false);
                    loadConfig();
                } else {
                    Utils.notifyNoNetwork(MainActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Posting requires a logged-in user; otherwise the login dialog is opened instead.
            case R.id.action_post_news:
                if (App.instance().getUser_2().isLogined()) {
                    FlashAlert.showSend(this, null);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.titlebar_bt:
                // The title-bar button hides itself before going back, because it is only shown
                // while a sub-page is open.
                setImageHome(R.drawable.ic_launcher, false);
                onBackPressed();
                break;
        }
    }

    /**
     * Pushes on top of the current stack without clearing it, so repeated calls stack up pages. It
     * fails if no activity is live, and title is not used.
     */
    public static void addFragment(Fragment fragment, String title) {
        gMainActivity.addStackFragment(fragment, false);
    }

    /**
     * Each tab fragment is created once and reused on later clicks. The home tab pops the whole
     * stack, and every other tab replaces the stack with its fragment through
     * addStackFragment(..., true).
     */
    public void onToolbarClick(int id) {
        Fragment fragment = null;
        switch (id) {
            case R.id.action_main:
                setTitleText(R.string.action_main);
                popToMainUI();
                setImageHome(0, false);
                break;
            case R.id.action_authors:
                setTitleText(R.string.action_authors);
                if (mAuthorListFragment == null) {
                    mAuthorListFragment = AuthorListFragment.newInstance("getauthorlist", "");
                }
                fragment = mAuthorListFragment;
                setImageHome(0, false);
                break;
            case R.id.action_reporters:
                setTitleText(R.string.action_reporters);
                if (mNewsListFragment == null) {
                    mNewsListFragment = NewsListFragment.newInstance("getvideolist", "10116", 0);
                }
                fragment = mNewsListFragment;
                // Only the reporters tab updates the config locale and leaves the title-bar button
                // as it is.
                App.instance().getConfig().updateLocale(Config.KEY_REPORTER);
                break;
            case R.id.action_news:
                setTitleText(R.string.action_news);
                if (mUserFragment == null) {
                    mUserFragment = (UserFragment) UserFragment.newInstance();
                }
                fragment = mUserFragment;
                setImageHome(0, false);
                break;
        }
        if (fragment != null) {
            addStackFragment(fragment, true);
        }
    }

    // 点击两次退出应用
    @Override
    public void onBackPressed() {
        // backPress returns true when the video player handled the press itself, such as leaving
        // full screen, and then nothing else happens.
        if (!JZVideoPlayer.backPress())  {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count == 0) {
                // Example: a first press at time t shows the toast; a second at t+1500 exits,
                // while one at t+2500 only shows the toast again and restarts the timer.
                if (System.currentTimeMillis() - mExitTime < 2000) {
                    super.onBackPressed();
                } else {
                    Toast.makeText(this, R.string.press_to_exit, Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                }
            } else {
                // With any page stacked, one press returns straight to home and resets the toolbar
                // selection, however deep the stack is.
                popToMainUI();
                setImageHome(0, false);
                mToolbarMgr.selectDefault();
                mToolbarMgr.getSelectedView();
            }
        }
    }

    private void popToMainUI() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            // Popping the first entry with POP_BACK_STACK_INCLUSIVE removes that entry and all
            // above it, emptying the stack.
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showEPGFragment(true);
    }

    /**
     * The home fragment is hidden rather than removed, so its state persists while other tabs are
     * shown. It is created lazily only when it is to be shown, and hiding it first stops all
     * videos.
     */
    private void showEPGFragment(boolean show) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        if (mMainFragment == null && show) {
            mMainFragment = HomeMainFragment2.newInstance();
            trans.add(R.id.fragment0, mMainFragment, "mainFragment");
        }
        if (show) {
            trans.show(mMainFragment);
        } else {
            JZVideoPlayer.releaseAllVideos();
            trans.hide(mMainFragment);
        }
        trans.commit();
    }

    /**
     * Home is hidden only when the stack is empty, since any stacked page means it is already
     * hidden. With clearTop the pop is queued before the new transaction, so, for example, a count
     * of 1 becomes 1 again and the stack holds only the new tab.
     */
    private void addStackFragment(Fragment fragment, boolean clearTop) {
        FragmentManager fm = getSupportFragmentManager();
        if (fragment != null && fm != null) {
            int count = fm.getBackStackEntryCount();
            if (count == 0) {
                showEPGFragment(false);
            }
            if (clearTop && count > 0) {
                // clear the back stack down to the root entry
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    private void showReload(boolean reload) {
        // INVISIBLE rather than GONE keeps the layout from shifting when the reload view toggles.
        mViewReload.setVisibility(reload ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Skipped while mHttpHelper is non-null. The reply reaches onHttpFinished with cmd
     * "getconfig", which clears the helper.
     */
    private void loadConfig() {
        if (isLoading()) {
            return;
        }
        String cmd = "getconfig";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genApiConfig(cmd);
        mHttpHelper.request(url);
    }

    private void loadUserInfo() {
        User user = App.instance().getUser_2();
        if (user != null && user.isLogined()) {
            String cmd = "getuserinfo";
            // Replaces mHttpHelper, so isLoading stays true until a getconfig reply clears it,
            // because the getuserinfo reply leaves it set.
            mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
            String url = Protocol.genUserInfo();
            mHttpHelper.request(url);
        }
    }

    private boolean isLoading() {
        return mHttpHelper != null;
    }

    /**
     * A null or empty title falls back to the app name. The view is hidden only if that name is
     * also empty.
     */
    public void setCustomTitle(CharSequence customTitle) {
        CharSequence text = customTitle;

        if (TextUtils.isEmpty(text)) {
            text = getText(R.string.app_name);
        }

        if (text != null && !text.equals("")) {
            mTitle.setText(text);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onLoadNews() {
        // Does nothing until the home fragment exists.
        if (mMainFragment != null)
            mMainFragment.loadNews();
    }

    public void showLoginDialog() {
        // Any earlier dialog is dismissed first, so only one login dialog shows at a time.
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(getSupportFragmentManager(), "login");
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        if (cmd.equals("getcate")) {
            ArrayList<Category> result = new ArrayList<Category>();
            Parser.ParsedResult value = Parser.parseCategoryList(json, code, result);
            if (value.isSuccess()) {
                // New categories are saved only when non-empty and different from the current
                // ones, so an empty reply never wipes existing categories.
                if (!isSameCategories(result) && result.size() > 0) {
                    saveResult(result);
                }
                loadConfig();
            } else {
                // mTryTimes counts up from 0, so there are at most three retries before the reload
                // view appears. The counter is never reset here.
                if (mTryTimes < 3) {
                    mTryTimes++;
                    loadConfig();
                } else {
                    showReload(true);
                }
            }
        } else if (cmd.equals("getconfig")) {
            // Cleared before parsing, so a later loadConfig can run even if this reply fails to
            // parse.
            mHttpHelper = null;
            Config config = App.instance().getConfig();
            Parser.ParsedResult value = Parser.parseConfig(json, code, config);
            if (value.isSuccess()) {
                updateNewMark(config);
            }
        } else if (cmd.equals("getuserinfo")) {
            User user = new User();
            Parser.ParsedResult value = Parser.parseUserInfo(json, code, user);
            if (value.isSuccess()) {
                App.instance().setUser(user);
            } else {
                // A failed user-info reply clears the stored user.
                App.instance().setUser(null);
            }
        }
    }

    /**
     * Both the user tab and the toolbar take the same config, so their new markers stay
     * consistent.
     */
    private void updateNewMark(Config config) {
        mUserFragment.updateNewMark(config);
        mToolbarMgr.updateNewMark(config);
    }

    public void updateArrangedNum(int num) {
        mToolbarMgr.updateArrangedNum(num);
    }

    public void showUpdateArrangedNum(boolean show) {
        mToolbarMgr.showArrangedNum(show);
    }


    /**
     * The comparison is positional and order-sensitive. For example, the same two categories in
     * swapped order count as different, and a null list or a size mismatch also returns false.
     */
    private boolean isSameCategories(ArrayList<Category> list) {
        ArrayList<Category> cate = App.instance().getCategories();
        if (list == null || cate == null || list.size() != cate.size()) {
            return false;
        }
        boolean isSame = true;
        for (int i = 0; list != null && i < list.size(); i++) {
            Category category = list.get(i);
            Category category2 = cate.get(i);
            if (!category.equals(category2)) {
                return false;
            }
        }
        return isSame;
    }

    private void saveResult(ArrayList<Category> result) {
        App app = App.instance();
        app.updateCategory(result);
    }

    private void checkUpgrade() {

        if (!Connectivity.isConnected(this)) {
            Utils.notifyNoNetwork(this);
            return;
        }

        // A non-null mUpdator means a check is in progress; the listener sets it back to null, so
        // at most one check runs at a time.
        if (mUpdator == null) {
            Utils.getPrefLong(this, KEY_LAST_CHECK);
            long current = System.currentTimeMillis();
            // Records the time of this check under KEY_LAST_CHECK.
            Utils.savePref(this, KEY_LAST_CHECK, current);
            mUpdator = new UpgradeManager(this, MainActivity.class);
            String url = Protocol.genCheckUpgrade();
            DEBUG.e(TAG, "check upgrade:" + url);
            mUpdator.setCheckUrl(url);

            Resources res = getResources();

            // The manager is given the app name and the three button labels before checkVersion,
            // so its prompt is fully labelled.
            mUpdator.setAuto(true);
            mUpdator.setTitle(res.getString(R.string.app_name));
            mUpdator.setRemindMeLaterLabel(res.getString(R.string.btn_remind_later));
            mUpdator.setUpdateNowLabel(res.getString(R.string.btn_update_now));
            mUpdator.setIgnoreThisVersionLabel(res.getString(R.string.btn_ignore_version));

            mUpdator.setUpgradeListener(new IUpgradeListener() {

                @Override
                public void onUpgradeResult(int code) {
                    int res = 0;
                    switch (code) {
                        case UpgradeManager.RESULT_NEWEST:
                            res = R.string.update_newest;
                            break;
                        case UpgradeManager.RESULT_NO_NEWER:
                            res = R.string.update_newest;
                            break;
                        case UpgradeManager.RESULT_IGNORED:
                            res = R.string.update_ignored;
                            break;
                        default:
                            break;
                    }

                    mUpdator = null;
                }
            });

            mUpdator.checkVersion();
        }
    }

    public void showAgreement() {
        AgreementActivity.action(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are only logged, and no result is acted on here.
        if (resultCode != RESULT_OK) {

            DEBUG.i(TAG, "requestCode = " + requestCode);
            DEBUG.i(TAG, "resultCode = " + resultCode);
            DEBUG.i(TAG, "data = " + data);

        }
    }

    /**
     * Sets the static flag that the next initView consumes, which makes a recreated activity open
     * on the news tab.
     */
    public void setChangeModel(boolean bol) {
        isChangeModel = bol;
    }

}
