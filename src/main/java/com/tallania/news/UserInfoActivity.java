/*
 * Runs a screen with three swipeable lists under a MagicIndicator tab strip, a title-bar edit
 * toggle and a bottom delete bar. initView finds the widgets, then builds the fragments and pager
 * adapter from the intent extras. It then wires the tab strip and installs a page listener that
 * rebuilds the toolbar from the newly selected tab's own edit state. Edit mode for the first two
 * pages is held in two flags, which showSelectBt keeps in step with each fragment's select mode
 * and adapter. A static field exposes the live instance until onDestroy.
 */
package com.tallania.news;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.adapter.MyFragmentPagerAdapter;
import com.tallania.news.fragments.MyAttenListFragment;
import com.tallania.news.fragments.NewsListFragment;
import com.tallania.news.fragments.UserFragment;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.MySimplePagerTitleView;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, HttpHelper.HttpListener {

    public static final String TAG = "UserInfoFragment";

    protected HttpHelper mHttpHelper;
    /**
     * MYUPLOAD and COLLECTION are page indexes into fragmentlist and CHANNELS. Page 2 has no
     * constant and no edit mode.
     */
    public static final int MYUPLOAD = 0;
    public static final int COLLECTION = 1;
    private TextView mRight_tv;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Tab titles, in the same order as the fragments added in initData. getCount and getTitleView
     * index this list by page.
     */
    private static final String[] CHANNELS = new String[]{"我的发布", "我的收藏", "我的关注"};
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private CommonNavigator mCommonNavigator;
    /**
     * Separate edit-mode flags for each editable tab let a page switch restore that tab's own
     * state.
     */
    private boolean isShowSelectCollect;
    private boolean isShowUploadSelect;
    private TextView mTitleTv;
    private ImageButton mBackBt;
    private View mBottom_toolbar;
    private TextView mDeleteBt;
    private ViewPager mViewPager;
    private MagicIndicator mMagicIndicator;
    private List<android.support.v4.app.Fragment> fragmentlist=new ArrayList<>();
    private MyFragmentPagerAdapter mPagerAdapter;
    private String mId;
    private NewsListFragment mUploadFragment;
    private NewsListFragment mCollectionFragment;
    private MyAttenListFragment mAttentionFragment;
    protected PullToRefreshListView mList;
    /**
     * Set in initView and cleared in onDestroy, so instance() returns null outside that span.
     */
    private static UserInfoActivity sUserInfoActivity = null;
    private int mPosition;

    /**
     * Puts the user id under "keyid" and the starting page under "position". initData reads both
     * back with these same keys.
     */
    public static void action(Context context, String userID,int position) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("keyid", userID);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }

    public static UserInfoActivity instance() {
        return sUserInfoActivity;
    }

    public static Fragment newInstance() {
        return new UserFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_userinfo;
    }

    @Override
    public void initView() {
        sUserInfoActivity = this;
        isShowSelectCollect = false;
        isShowUploadSelect = false;
        // findWidgets must run first, because initData and initMagicIndicator use the views it
        // assigns.
        findWidgets();

        initData();

        initMagicIndicator();

        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page switch rebuilds the toolbar from that tab's flag and pending-deletion
                // count. For example, returning to COLLECTION while it is in edit mode with 3
                // items selected shows a clickable delete label with a count of 3.
                switch (position) {
                    case MYUPLOAD:
                        showSelectBt(isShowUploadSelect,MYUPLOAD);
                        if(mUploadFragment.getDeleteListData().size()>0){
                            setDeleteBtContent(true,mUploadFragment.getDeleteListData().size());
                        }else{
                            setDeleteBtContent(false,0);
                        }
                        break;
                    case COLLECTION:
                        showSelectBt(isShowSelectCollect,COLLECTION);
                        if(mCollectionFragment.getDeleteListData().size()>0){
                            setDeleteBtContent(true,mCollectionFragment.getDeleteListData().size());
                        }else{
                            setDeleteBtContent(false,0);
                        }
                        break;
                    // Page 2 has no edit mode. setEmptyView(-1) hides the bar and resets the title
                    // without touching either flag, and the right label is then blanked so no edit
                    // toggle shows.
                    case 2:
                        setEmptyView(-1);
                        mRight_tv.setText("");
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // ViewPager reports onPageSelected only when the page changes. Starting on page 0 is
        // therefore no change, so the listener is called by hand to set up the toolbar for that
        // case.
        mViewPager.setCurrentItem(mPosition);
        if(mPosition==0){
            mPageChangeListener.onPageSelected(mPosition);
        }


        mRight_tv.setOnClickListener(this);
        mBackBt.setOnClickListener(this);
        mDeleteBt.setOnClickListener(this);

        // Starts the toggle in the enabled colour, the same one setRightBt(true) uses.
        mRight_tv.setTextColor(getResources().getColor(R.color.common_text_black));
    }

    private void findWidgets() {
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        mBottom_toolbar = findViewById(R.id.bottom_toolbar);
        mDeleteBt = (TextView) findViewById(R.id.deleteBt);
        mViewPager = (ViewPager) findViewById(R.id.userViewPager);
        mTitleTv = (TextView) findViewById(R.id.titlebar_text);
        mRight_tv = (TextView) findViewById(R.id.toolbarRight_tv);
        mBackBt = (ImageButton) findViewById(R.id.titlebar_bt);
    }

    public void initData() {
        mId = getIntent().getStringExtra("keyid");
        // The position defaults to 0, which opens the first page.
        mPosition=getIntent().getExtras().getInt("position",0);
        mTitleTv.setText("我的");
        mRight_tv.setText("编辑");

        // The command string given to each fragment selects which list it loads. The order of the
        // adds below must match MYUPLOAD, COLLECTION and page 2.
        mUploadFragment=NewsListFragment.newInstance("getmypost",null,0);
        mCollectionFragment=NewsListFragment.newInstance("getmycollection",null,0);
        mAttentionFragment=MyAttenListFragment.newInstance("getmyattention");

        fragmentlist.add(mUploadFragment);
        fragmentlist.add(mCollectionFragment);
        fragmentlist.add(mAttentionFragment);

        mPagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentlist);
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void initMagicIndicator() {
        mCommonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the titles across the strip. Since getTitleWeight returns 1 for
        // every index, the three titles get equal widths.
        mCommonNavigator.setAdjustMode(true);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                MySimplePagerTitleView simplePagerTitleView = new MySimplePagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                // The dimension is read in pixels and converted before being passed to
                // setTextSize, which does not take raw pixels.
                float textSize = Utils.px2dip(UserInfoActivity.this,getResources().getDimensionPixelSize(R.dimen.text_size_huge));
                simplePagerTitleView.setTextSize(textSize);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.common_text_black));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
                simplePagerTitleView.setNormalBackground(R.color.table_bg);
                simplePagerTitleView.setSelectedBackground(R.color.common_bg);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final, so each title's listener switches to its own page.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                int y = getResources().getDimensionPixelSize(R.dimen.toolbar_h);
                // The offset is the toolbar height minus the line height. For example, a 144px
                // toolbar on a 3x screen, where 2dp is 6px, gives 138px.
                indicator.setYOffset(y - UIUtil.dip2px(context, 2));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setColors(getResources().getColor(R.color.colorPrimary));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1;
            }
        });
        mMagicIndicator.setNavigator(mCommonNavigator);
        // Forwards the pager's scrolling and selection to the indicator, so the tab highlight
        // follows swipes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_bt: {
                finish();
                break;
            }
            case R.id.toolbarRight_tv://编辑

                // The toggle acts only on the two editable pages, and only when that page's list
                // has rows. Each tap flips that tab's flag through showSelectBt.
                if (mViewPager.getCurrentItem() == MYUPLOAD) {
                    if(mUploadFragment.getListData().size()>0)
                    showSelectBt(isShowUploadSelect ? false : true,MYUPLOAD);
                }else if (mViewPager.getCurrentItem() == COLLECTION) {
                if(mCollectionFragment.getListData().size()>0)
                    showSelectBt(isShowSelectCollect ? false : true,COLLECTION);
                }
                break;
            case R.id.deleteBt:
                //删除分类下选中的文章
                if(mViewPager.getCurrentItem()==MYUPLOAD){
                    // Deletion is handed to the current page's fragment. This class only shows the
                    // selection count, through setDeleteBtContent.
                    mUploadFragment.delNewsAsk();
                }else if(mViewPager.getCurrentItem()==COLLECTION){
                    mCollectionFragment.delCollectionAsk();
                }
                break;
            default:
        }
    }

    /**
     * tab is MYUPLOAD or COLLECTION to leave that tab's edit mode. Any other value only resets
     * the title bar.
     */
    public void setEmptyView(int tab) {
        mTitleTv.setText("我的");
        mBottom_toolbar.setVisibility(View.GONE);
        if(tab==MYUPLOAD){
            isShowUploadSelect = false;
        }else if(tab==COLLECTION){
            isShowSelectCollect = false;
        }
        // With a tab other than the two editable ones, showSelectBt still resets the labels and
        // bar but touches no fragment or flag.
        showSelectBt(false,tab);
    }

    public void setRightBt(boolean clickable) {
        if (clickable) {
            mRight_tv.setTextColor(getResources().getColor(R.color.common_text_black));
        } else {
            // The grey colour only signals the disabled state; setClickable(false) is what blocks
            // taps.
            mRight_tv.setTextColor(getResources().getColor(R.color.common_divider));
        }
        mRight_tv.setClickable(clickable);
    }

    /**
     * show true enters edit mode for the given tab, and false leaves it. The flags
     * isShowUploadSelect and isShowSelectCollect always end up equal to the last show passed for
     * their tab.
     */
    private void showSelectBt(boolean show,int tab){
        if(show){
            mRight_tv.setClickable(true);
            mRight_tv.setTextColor(getResources().getColor(R.color.common_text_black));
            if(tab==MYUPLOAD){
                mTitleTv.setText("编辑发布");
                // A count of 0 gives the plain, unclickable delete label.
                if(mUploadFragment.getDeleteListData().size()>0)
                    setDeleteBtContent(true,mUploadFragment.getDeleteListData().size());
                else
                    setDeleteBtContent(false,mUploadFragment.getDeleteListData().size());
            }else if(mViewPager.getCurrentItem()==COLLECTION){
                if(mCollectionFragment.getDeleteListData().size()>0)
                    setDeleteBtContent(true,mCollectionFragment.getDeleteListData().size());
                else
                    setDeleteBtContent(false,mCollectionFragment.getDeleteListData().size());
                mTitleTv.setText("编辑收藏");
            }
            // While editing, the toggle reads as cancel, and the next tap passes show false.
            mRight_tv.setText("取消");
            mBottom_toolbar.setVisibility(View.VISIBLE);
        }else{
            mRight_tv.setText("编辑");
            mTitleTv.setText("我的");
            mBottom_toolbar.setVisibility(View.GONE);
            // Leaving edit mode unchecks every selected News and empties the fragment's deletion
            // list, so edit mode always restarts with nothing selected.
            if(tab==MYUPLOAD){
                //清空已选发布的选中状态
                if(mUploadFragment.getDeleteListData().size()>0){
                    for(News news :  mUploadFragment.getDeleteListData()){
                        news.setChecked(false);
                    }
                    mUploadFragment.getDeleteListData().clear();
                }
            }else if(tab==COLLECTION){
                //清空已选收藏的选中状态
                if(mCollectionFragment.getDeleteListData().size()>0){
                    for(News news :  mCollectionFragment.getDeleteListData()){
                        news.setChecked(false);
                    }
                    mCollectionFragment.getDeleteListData().clear();
                }
            }
        }
        // The fragment and flag are updated for both values of show. The adapter is redrawn only
        // when the list has rows, so an empty list changes the flag without a redraw.
        if(tab==MYUPLOAD){
            mUploadFragment.setShowSelect(show);
            isShowUploadSelect = show;
            if(mUploadFragment.getListData().size()>0){
                mUploadFragment.getAdapter().setShowSelet(show);
                mUploadFragment.getAdapter().notifyDataSetChanged();
            }
        }else if(tab==COLLECTION){
            mCollectionFragment.setShowSelect(show);
            isShowSelectCollect = show;
            if(mCollectionFragment.getListData().size()>0){
                mCollectionFragment.getAdapter().setShowSelet(show);
                mCollectionFragment.getAdapter().notifyDataSetChanged();
            }
        }
    }
    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {

    }

    /**
     * The count appears only when clickable. For example, (true, 2) gives a primary-coloured label
     * with 2, while (false, n) gives the plain greyed label whatever n is.
     */
    public void setDeleteBtContent(boolean clickAble,int count){
        if(clickAble){
            mDeleteBt.setClickable(true);
            mDeleteBt.setText("删除("+count+")");
            mDeleteBt.setTextColor(getResources().getColor(R.color.colorPrimary));
        }else{
            mDeleteBt.setClickable(false);
            mDeleteBt.setText("删除");
            mDeleteBt.setTextColor(getResources().getColor(R.color.common_divider));
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here so instance() no longer hands out a destroyed activity.
        sUserInfoActivity = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after every finish, including the back button's, so the screen slides out to the
        // right with no entry animation for the screen below.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
