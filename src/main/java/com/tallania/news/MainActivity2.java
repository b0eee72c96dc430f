/*
 * Hosts a single content fragment per launch under a title bar whose left button acts as back. The
 * static action overloads put a command, a News item, a key id, or an author id and name into the
 * Intent. onCreate reads them back, getFragment picks the fragment and title, and showFragment
 * adds it into R.id.fragment0. The News type decides the fragment first, and the command string
 * decides only when no News is given. A static reference to the live instance is kept from
 * onCreate to onDestroy. Back presses go to the video player before the activity, and activity
 * results go to the Tencent SDK.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.tallania.news.fragments.BaseFragment;
import com.tallania.news.fragments.MyPostListFragment;
import com.tallania.news.fragments.NewsDetailFragment;
import com.tallania.news.fragments.NewsGridFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.fragments.OtherUserFragment2;
import com.tallania.news.fragments.VideoListMainFragment;
import com.tallania.news.fragments.WebViewFragment;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class MainActivity2 extends BaseActivity {
    private static final String TAG = "MainActivity2";

    /**
     * Points at the most recently created instance and is set back to null in onDestroy, so
     * instance() can return null.
     */
    private static MainActivity2 sMainActivity2 = null;

    private String mCmd;

    /**
     * Key id from the "keyid" extra, passed only to NewsDetailFragment together with mCmd.
     */
    private String mId;

    private News mNews;

    /**
     * Read with getInt, so it is 0 when the launch came through the News overload and no
     * "authorId" extra exists.
     */
    private int mAuthorId;

    /**
     * Starts as the "authorName" extra and is overwritten by most branches of getFragment before
     * onCreate shows it.
     */
    private String mTitle = null;

    private TextView mTitleTv;
    private ImageButton mImageBt, mImageHome;
    private View toolbar;

    /**
     * Link, ad and web items with an empty URL return before any Intent is built, so nothing opens
     * for them; for example a TYPE_WEB item whose url is "" is ignored. A null news or any other
     * type is passed through as is.
     */
    public static void action(Context context, String cmd, News news, String keyId) {
        if (news != null) {
            int newsType = news.getType();
            switch (newsType) {
                case News.TYPE_LINK:
                case News.TYPE_AD:
                case News.TYPE_WEB: // 地址为空时不进行跳转
                    if (TextUtils.isEmpty(news.getUrl())) {
                        return;
                    }
                    break;
            }
        }
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("cmd", cmd);
        intent.putExtra("news", news);
        intent.putExtra("keyid", keyId);
        context.startActivity(intent);
    }


    /**
     * Launch path for author pages; with no News extra, getFragment falls to the command branch,
     * so cmd "getotheruser" with authorId 42 opens OtherUserFragment2 for "42" titled with
     * authorName.
     */
    public static void action(Context context, String cmd, int authorId, String authorName) {
        Intent intent = new Intent(context, MainActivity2.class);
        intent.putExtra("cmd", cmd);
        intent.putExtra("authorId", authorId);
        intent.putExtra("authorName", authorName);
        context.startActivity(intent);
    }


    public static MainActivity2 instance() {
        return sMainActivity2;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sMainActivity2 = this;

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main2);

        findWidgets();
        // Turns the title bar button into a back arrow; its click listener below calls
        // onBackPressed.
        mImageHome.setImageResource(R.drawable.ic_back_white);
        mImageHome.setClickable(true);

        // The keys read here must match the ones written by the two action overloads; a key that
        // was not written comes back as null, or as 0 for the int.
        Bundle bundle = getIntent().getExtras();
        mCmd = bundle.getString("cmd");
        mId = bundle.getString("keyid");
        mNews = bundle.getParcelable("news");
        mAuthorId = bundle.getInt("authorId");
        mTitle = bundle.getString("authorName");
        // getFragment may overwrite mTitle, so it has to run before the title is shown. For
        // "getotheruser" mTitle stays the author name. A recreated screen keeps its restored
        // fragment.
        Fragment fragment = getFragment(mCmd, mId, mNews);
        if (savedInstanceState == null) {
            showFragment(fragment);
        }

        // An empty title, as with "getmypost", which sets none, falls back to the app name.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        } else {
            setTitleText(R.string.app_name);
        }

        mImageHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Must run before mImageHome or mTitleTv is used, since onCreate touches both right after.
     */
    private void findWidgets() {
        toolbar = findViewById(R.id.toolbar);
        mTitleTv = (TextView) findViewById(R.id.titlebar_text);
        mImageHome = (ImageButton) findViewById(R.id.titlebar_bt);
    }

    @Override
    public int getLayoutId() {
        // Same layout that onCreate passes to setContentView.
        return R.layout.activity_main2;
    }

    @Override
    public void initView() {

    }

    /**
     * Resolves the string resource and reuses the empty-title fallback in setCustomTitle.
     */
    public void setTitleText(int title) {
        setCustomTitle(getText(title));
    }

    /**
     * Changes only the icon and clickability; the back listener set in onCreate stays attached.
     */
    public void setImageBt(int resId, boolean isClick) {
        mImageHome.setImageResource(resId);
        mImageHome.setClickable(isClick);
    }

    /**
     * An empty or null title is first replaced by the app name, so the title view is hidden only
     * when that string itself is empty.
     */
    public void setCustomTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            title = getText(R.string.app_name);
        }
        if (title == null || title.equals("")) {
            mTitleTv.setVisibility(View.GONE);
        } else {
            mTitleTv.setText(title);
            mTitleTv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A non-null News always wins over cmd, and cmd then only reaches NewsDetailFragment.
     * Unmatched types or commands return null, and showFragment adds nothing for null. Example: a
     * TYPE_VIDEO_LIST item titled "X" gives a NewsListFragment for "getnewslist" with that item's
     * id and page 0, with "X" as the title.
     */
    private Fragment getFragment(String cmd, String id, News news) {
        Fragment fragment = null;
        if (news != null) {
            int type = news.getType();
            switch (type) {
                case News.TYPE_ARTICLE:
                case News.TYPE_CONTENT_DIARY:
                    // Articles and diaries open in the native detail view with a fixed reading
                    // title.
                    mTitle = "正在阅读";
                    fragment = NewsDetailFragment.newInstance(news, id, cmd);
                    break;
                case News.TYPE_LINK:
                case News.TYPE_AD:
                case News.TYPE_WEB:
                    mTitle = "正在阅读";
                    // Link, ad and web items load their URL in a web view with the same reading
                    // title.
                    fragment = WebViewFragment.newInstance(news.getUrl(), null);
                    break;
                case News.TYPE_VIDEO_LIST:
                    mTitle = news.getTitle();
                    fragment = NewsListFragment.newInstance("getnewslist", news.getId(), 0);
                    break;
            }
        } else if (cmd != null) {
            if (cmd.equals("getlivelist")) {
                // The live, service and other commands share NewsGridFragment and hand the command
                // on, so only the title differs between them.
                mTitle = getString(R.string.action_live);
                // 广场四个按钮列表
                fragment = NewsGridFragment.newInstance(cmd, null, 0);
            } else if (cmd.equals("getvideolist")) {
                mTitle = getString(R.string.action_video);
                // 广场视频界面列表
                fragment = VideoListMainFragment.newInstance();

            }  else if (cmd.equals("getservicelist")) {
                mTitle = getString(R.string.action_service);
                fragment = NewsGridFragment.newInstance(cmd, null, 0);
            } else if (cmd.equals("getotherlist")) {
                mTitle = getString(R.string.action_other);
                fragment = NewsGridFragment.newInstance(cmd, null, 0);
            } else if (cmd.equals("getmypost")) {
                // Sets no title, so onCreate shows the author name if one was passed, or else the
                // app name.
                fragment = MyPostListFragment.newInstance();
            } else if (cmd.equals("getotheruser")) {
                // 他人个人界面
                fragment = OtherUserFragment2.newInstance(String.valueOf(mAuthorId));
            } else if(cmd.equals("updateuserinfo")) {
            }
        }
        return fragment;
    }

    private void showFragment(Fragment fragment) {


        // The add and show are committed together, and commit runs later on the main thread rather
        // than at once.
        if (fragment != null) {
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction trans = mgr.beginTransaction();
            trans.add(R.id.fragment0, fragment);
            trans.show(fragment);
            trans.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so that instance() does not hand out a destroyed activity.
        sMainActivity2 = null;
    }


    /**
     * Returns whatever sits in the fragment0 container; a fragment there that is not a
     * BaseFragment would throw ClassCastException on the cast.
     */
    private BaseFragment getCurrFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.fragment0);
        if (fragment != null) {
            fragment = (BaseFragment) fragment;
        } else {
            fragment = null;
        }
        return (BaseFragment) fragment;
    }


    /**
     * Passed to Tencent.onActivityResultData; each callback does nothing.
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
        // Every result is forwarded to the Tencent SDK together with the share listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }


    @Override
    public void onBackPressed() {
        // backPress returns true when the video player took the press itself, and then the
        // activity stays open.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Closing through finish() uses the same slide-out exit as a back press.
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id acts as back, and any other id goes to the current fragment's
        // onMenuSelected; the superclass result is returned in both cases.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                BaseFragment fragment = getCurrFragment();
                if (fragment != null) {
                    fragment.onMenuSelected(item.getItemId());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
