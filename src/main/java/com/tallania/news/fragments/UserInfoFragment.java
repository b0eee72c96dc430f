/*
 * Shows the user's own area as three ViewPager pages (posts, collection, followed) under a
 * MagicIndicator tab strip, with an edit mode on the first two pages. init builds the child pages
 * in initData, then the indicator, then a page listener. On each page change the listener brings
 * the toolbar title, right button, bottom delete bar and delete count in line with that page's
 * NewsListFragment. The right button switches select mode through showSlectBt, which keeps the
 * isShowUploadSelect/isShowSelectCollect flags and the child adapters in step; the delete button
 * hands off to the child's delete prompt. A static reference set in init and cleared in
 * onDestroyView is what instance() returns.
 */
package com.tallania.news.fragments;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.UserInfoActivity;
import com.tallania.news.adapter.MyFragmentPagerAdapter;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Config;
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

public class UserInfoFragment extends BaseFragment implements View.OnClickListener, HttpHelper.HttpListener {
    public static final String TAG = "UserInfoFragment";
    /**
     * Set in init and cleared in onDestroyView, so it is null before the view is built and after
     * it is destroyed.
     */
    private static UserInfoFragment sUserInfoFragment = null;
    protected HttpHelper mHttpHelper;
    /**
     * MYUPLOAD and COLLECTION are also the pager indices of those pages, so they must follow the
     * order of fragmentlist.
     */
    public static final int MYUPLOAD = 0;
    public static final int COLLECTION = 1;
    protected PullToRefreshListView mList;
    @BindView(R.id.magic_indicator)
    MagicIndicator mMagicIndicator;
    @BindView(R.id.userViewPager)
    ViewPager mViewPager;
    private MyFragmentPagerAdapter mPagerAdapter;
    private CommonNavigator mCommonNavigator;
    private int mPosition;
    /**
     * Whether the collection page is in select mode; showSlectBt and setEmptyView write it, and
     * page changes and the right button read it.
     */
    private boolean isShowSelectCollect;
    /**
     * Same as isShowSelectCollect, for the posts page.
     */
    private boolean isShowUploadSelect;
    private NewsListFragment mCollectionFragment;
    private NewsListFragment mUploadFragment;
    private MyAttenListFragment mAttentionFragment;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Tab titles in page order; index i labels fragmentlist entry i.
     */
    private static final String[] CHANNELS = new String[]{"我的发布", "我的收藏", "我的关注"};
    @BindView(R.id.toolbarRight_tv)
    TextView mRight_tv;
    @BindView(R.id.deleteBt)
    TextView mDeleteBt;
    @BindView(R.id.titlebar_text)
    TextView mTitleTv;
    @BindView(R.id.bottom_toolbar)
    View mBottom_toolbar;

    /**
     * Opens UserInfoActivity for a user, passing the id as "keyid" and the page to open as
     * "position".
     */
    public static void action(Context context, String userID, int position) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("keyid", userID);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * May return null if no instance has run init, or its view has been destroyed.
     */
    public static UserInfoFragment instance() {
        return sUserInfoFragment;
    }

    /**
     * Fixed-size list backed by CHANNELS; its size is the indicator's tab count.
     */
    private List<String> mDataList = Arrays.asList(CHANNELS);
    private List<Fragment> fragmentlist = new ArrayList<>();

    public static Fragment newInstance() {
        return new UserInfoFragment();
    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_userinfo;
    }

    /**
     * initData must run before the listener is built, because the listener reads mUploadFragment
     * and mCollectionFragment, which initData creates.
     */
    @Override
    protected void init() {
        sUserInfoFragment = this;
        isShowSelectCollect = false;
        isShowUploadSelect = false;
        initData();
        initMagicIndicator();
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case MYUPLOAD:
                        showSlectBt(isShowUploadSelect, MYUPLOAD);
                        // An empty list greys the right button and makes it unclickable, so edit
                        // mode cannot start on a page with nothing to select.
                        setRightBt(mUploadFragment.getListData().size() > 0 ? true : false);
                        if (mUploadFragment.getDeleteListData().size() > 0) {
                            // With 3 items ticked on this page the delete button reads with "(3)"
                            // and is enabled.
                            setDeleteBtContent(true, mUploadFragment.getDeleteListData().size());
                        } else {
                            setDeleteBtContent(false, 0);
                        }
                        break;
                    case COLLECTION:
                        showSlectBt(isShowSelectCollect, COLLECTION);
                        setRightBt(mCollectionFragment.getListData().size() > 0 ? true : false);
                        if (mCollectionFragment.getDeleteListData().size() > 0) {
                            setDeleteBtContent(true, mCollectionFragment.getDeleteListData().size());
                        } else {
                            setDeleteBtContent(false, 0);
                        }
                        break;
                    // The followed page has no edit mode. -1 matches neither MYUPLOAD nor
                    // COLLECTION, so setEmptyView only resets the toolbar and leaves both flags
                    // alone; the right text is then blanked.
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
        // ViewPager only dispatches onPageSelected when the item actually changes. Starting from
        // page 0, setCurrentItem(0) fires nothing, so the listener is called by hand to set up the
        // toolbar.
        mViewPager.setCurrentItem(mPosition);
        if (mPosition == 0) {
            mPageChangeListener.onPageSelected(0);
        }
        mRight_tv.setOnClickListener(this);
        mDeleteBt.setOnClickListener(this);
        mRight_tv.setTextColor(getResources().getColor(R.color.common_text_black));

    }

    /**
     * Creates new child fragments on each call. Their order in fragmentlist fixes the page
     * indices: 0 is MYUPLOAD, 1 is COLLECTION, 2 is the followed page.
     */
    public void initData() {
        mTitleTv.setText("我的");
        mUploadFragment = NewsListFragment.newInstance("getmypost", null, 0);
        mCollectionFragment = NewsListFragment.newInstance("getmycollection", null, 0);
        mAttentionFragment = MyAttenListFragment.newInstance("getmyattention");
        // init runs again when the view is rebuilt, so the pages of the last view go first.
        fragmentlist.clear();
        fragmentlist.add(mUploadFragment);
        fragmentlist.add(mCollectionFragment);
        fragmentlist.add(mAttentionFragment);
        mPagerAdapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentlist);
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Builds a tab strip with equal-width titles (adjust mode, weight 1). A title click moves the
     * pager, and ViewPagerHelper.bind feeds pager scroll and selection back to the strip.
     */
    private void initMagicIndicator() {

        mCommonNavigator = new CommonNavigator(getActivity());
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
                simplePagerTitleView.setTextSize(Utils.px2dip(getActivity(), getResources().getDimensionPixelSize(R.dimen.text_size_huge)));
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.common_text_black));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.colorPrimary));
                simplePagerTitleView.setNormalBackground(R.color.table_bg);
                simplePagerTitleView.setSelectedBackground(R.color.common_bg);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                int size = getResources().getDimensionPixelSize(R.dimen.toolbar_h);
                // The offset is the toolbar height less the 2dp line height; for example, a 144px
                // toolbar at 3x density gives 144 - 6 = 138px.
                indicator.setYOffset(size-UIUtil.dip2px(context, 2));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setColors(getResources().getColor(R.color.colorPrimary));
                return indicator;
            }

            @Override
            public float getTitleWeight(Context context, int index) {
                return 1.0f;
            }
        });
        mMagicIndicator.setNavigator(mCommonNavigator);
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }


    /**
     * Both buttons act on the current page only when it is MYUPLOAD or COLLECTION; on the followed
     * page a click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbarRight_tv:
                if (mViewPager.getCurrentItem() == MYUPLOAD) {
                    // Toggles select mode: entering it if the page is not selecting, leaving it if
                    // it is.
                    showSlectBt(isShowUploadSelect == false ? true : false, MYUPLOAD);
                } else if (mViewPager.getCurrentItem() == COLLECTION) {
                    showSlectBt(isShowSelectCollect == false ? true : false, COLLECTION);
                }
                break;
            case R.id.deleteBt:
                if (mViewPager.getCurrentItem() == MYUPLOAD) {
                    // Posts and collection use different delete prompts on the child.
                    mUploadFragment.delNewsAsk();
                } else if (mViewPager.getCurrentItem() == COLLECTION) {
                    mCollectionFragment.delCollectionAsk();
                }
                break;
        }
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
    }

    /**
     * Puts the toolbar back in its non-edit look. A type of MYUPLOAD or COLLECTION also clears
     * that page's select flag, while any other value, as in -1, leaves both flags. It does not
     * touch the child fragment's select state or delete list.
     */
    public void setEmptyView(int type) {
        mRight_tv.setText("编辑");
        mTitleTv.setText("我的");
        mBottom_toolbar.setVisibility(View.GONE);
        if (type == MYUPLOAD) {
            isShowUploadSelect = false;
        } else if (type == COLLECTION) {
            isShowSelectCollect = false;
        }
    }

    /**
     * Besides the colour, clickable also decides whether onClick receives right-button taps.
     */
    public void setRightBt(boolean clickable) {
        if (clickable == true) {
            mRight_tv.setTextColor(getResources().getColor(R.color.common_text_black));
        } else {
            mRight_tv.setTextColor(getResources().getColor(R.color.common_divider));
        }
        mRight_tv.setClickable(clickable);
    }

    /**
     * show true enters select mode for the page given by type. show false leaves it, unchecks every
     * selected News and empties that page's delete list, so old ticks do not reappear in the next
     * edit session.
     */
    private void showSlectBt(boolean show, int type) {
        // Entering select mode always re-enables the right button, even after setRightBt disabled
        // it.
        if (show == true) {
            mRight_tv.setClickable(true);
            mRight_tv.setTextColor(getResources().getColor(R.color.common_text_black));
            if (type == MYUPLOAD) {
                mTitleTv.setText("编辑发布");
            } else if (mViewPager.getCurrentItem() == COLLECTION) {
                mTitleTv.setText("编辑收藏");
            }
            mRight_tv.setText("取消");
            mBottom_toolbar.setVisibility(View.VISIBLE);

        } else {
            mRight_tv.setText("编辑");
            mTitleTv.setText("我的");
            mBottom_toolbar.setVisibility(View.GONE);
            if (type == MYUPLOAD) {
                // Clearing the delete list after unchecking means a later setDeleteBtContent call
                // on this page shows a count of 0.
                if (mUploadFragment.getDeleteListData().size() > 0) {
                    for (News news : mUploadFragment.getDeleteListData()) {
                        news.setChecked(false);
                    }
                    mUploadFragment.getDeleteListData().clear();
                }
            } else if (type == COLLECTION) {
                if (mCollectionFragment.getDeleteListData().size() > 0) {
                    for (News news : mCollectionFragment.getDeleteListData()) {
                        news.setChecked(false);
                    }
                    mCollectionFragment.getDeleteListData().clear();
                }
            }
        }
        // The flag and the child's select state are set in both directions. The adapter is only
        // told to redraw when the list has items, so an empty page skips the refresh.
        if (type == MYUPLOAD) {
            mUploadFragment.setShowSelect(show);
            isShowUploadSelect = show;
            if (mUploadFragment.getListData().size() > 0) {
                mUploadFragment.getAdapter().setShowSelet(show);
                mUploadFragment.getAdapter().notifyDataSetChanged();
            }
        } else if (type == COLLECTION) {
            mCollectionFragment.setShowSelect(show);
            isShowSelectCollect = show;
            if (mCollectionFragment.getListData().size() > 0) {
                mCollectionFragment.getAdapter().setShowSelet(show);
                mCollectionFragment.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * For example, (true, 2) gives an enabled button in the primary colour with "(2)" in its
     * label. With false the count is ignored and the button is disabled and greyed.
     */
    public void setDeleteBtContent(boolean isSelected, int selectnum) {
        if (isSelected == true) {
            mDeleteBt.setClickable(true);
            mDeleteBt.setText("删除" + "(" + selectnum + ")");
            mDeleteBt.setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            mDeleteBt.setClickable(false);
            mDeleteBt.setText("删除");
            mDeleteBt.setTextColor(getResources().getColor(R.color.common_divider));
        }
    }

    public void updateNewMark(Config config) {
    }

    /**
     * Clearing the static reference makes instance() return null once this view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sUserInfoFragment = null;
    }

}
