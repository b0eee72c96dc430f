/*
 * Builds the tabbed home screen. The user's channels from ChannelManage are turned into one child
 * list or grid fragment per channel type and placed in a ViewPager. MagicIndicator titles are
 * bound to the pager so taps and swipes stay in step. The more button opens ChannelActivity, and
 * its result code decides whether tabs are rebuilt, the selected page changes, or both.
 * channelList and fragmentlist are shared by the navigator adapter and the pager adapter, so they
 * must be rebuilt before either adapter is notified.
 */
package com.tallania.news.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.tallania.news.ChannelActivity;
import com.tallania.news.MainActivity;
import com.tallania.news.adapter.MyFragmentStatePagerAdapter;
import com.tallania.news.helper.ChannelManage;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.ChannelItem;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class HomeMainFragment2 extends BaseFragment implements ViewPager.OnPageChangeListener {

	public String TAG = "HomeMainFragment2";
	private ViewPager mViewPager;
	private MagicIndicator mMagicIndicator;
	private MyFragmentStatePagerAdapter mTabsAdapter;

	private int columnSelectIndex = 0;
	/**
	 * These request and result codes are exchanged with ChannelActivity.
	 */
	public static final int CHANNELREQUEST = 1;
	public static final int CHANNELRESULT = 10;
	public static final int NO_CHANNELRESULT = 11;
	public static final int CHANNELRESULT_POSITION = 12;

	private ImageButton main_cateMoreBtn;

	private int mScreenWidth = 0;
	private int mItemWitdh = 0;

	private List<ChannelItem> channelList = new ArrayList<ChannelItem>();
	private List<Fragment> fragmentlist = new ArrayList<Fragment>();

	private String columnSelectName;

	public static HomeMainFragment2 newInstance() {
		return new HomeMainFragment2();
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_home2;
	}

	@Override
	protected void init() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home2, null);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// If dip2px gives 285 px on a 1080 px screen, the width is 795 and each item gets 795 / 6
		// = 132 px.
		mScreenWidth = dm.widthPixels - Utils.dip2px(getActivity(), 95);// 减去分类加号的宽度
		mItemWitdh = mScreenWidth / 6;// 一个Item宽度
		findWidgets(view);
		// Channels and fragments must be filled before the pager adapter below is created over
		// fragmentlist.
		setChangeView();

		mTabsAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager(), fragmentlist);
		mViewPager.setAdapter(mTabsAdapter);
		mViewPager.addOnPageChangeListener(this);

		// Runs after the pager has its adapter, because ViewPagerHelper.bind ties the indicator to
		// that pager.
		initMagicIndicator3();

		return view;
	}

	@Override
	public void loadNews() {
		// columnSelectIndex is kept current by onPageSelected and starts at 0, so this reloads the
		// visible page.
		BaseFragment fragment = (BaseFragment) fragmentlist.get(columnSelectIndex);
		fragment.loadNews();
	}

	private void initMagicIndicator3() {
		mMagicIndicator.setBackgroundColor(getActivity().getResources().getColor(R.color.common_bg));
		mCommonNavigator = new CommonNavigator(getActivity());
		mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
			@Override
			public int getCount() {
				// Reads the channelList field on every call, so replacing the list in
				// initColumuData is picked up by notifyDataSetChanged.
				return channelList.size();
			}

			@Override
			public IPagerTitleView getTitleView(Context context, final int index) {
				ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
				clipPagerTitleView.setTextColor(getActivity().getResources().getColor(R.color.common_text_black));
				clipPagerTitleView.setClipColor(getActivity().getResources().getColor(R.color.colorPrimary));
				float textSize = Utils.px2dip(getActivity(), getActivity().getResources().getDimensionPixelSize(R.dimen.text_size));
				clipPagerTitleView.setTextSize(getActivity().getResources().getDimensionPixelSize(R.dimen.text_size));
				clipPagerTitleView.setText(channelList.get(index).getName());
				clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(index);
					}
				});
				return clipPagerTitleView;
			}

			@Override
			public IPagerIndicator getIndicator(Context context) {
				LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
				// MODE_MATCH_EDGE stretches the underline to the title's width, at 1.5 dp high.
				linePagerIndicator.setMode(LinePagerIndicator.MODE_MATCH_EDGE);
				linePagerIndicator.setColors(getActivity().getResources().getColor(R.color.colorPrimary));
				linePagerIndicator.setLineHeight(UIUtil.dip2px(context, 1.5));
				return linePagerIndicator;
			}
		});
		mMagicIndicator.setNavigator(mCommonNavigator);
		ViewPagerHelper.bind(mMagicIndicator, mViewPager);
	}

	private CommonNavigator mCommonNavigator;

	private void findWidgets(View view) {
		mMagicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator1);

		main_cateMoreBtn = (ImageButton) view.findViewById(R.id.main_cateMoreBtn);
		mViewPager = (ViewPager) view.findViewById(R.id.main_newsViewPager);

		// ViewPager raises limits below 1 to 1, so neighbouring pages are still kept.
		mViewPager.setOffscreenPageLimit(0);
		main_cateMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cate_intent = new Intent(getActivity(), ChannelActivity.class);
				startActivityForResult(cate_intent, HomeMainFragment2.CHANNELREQUEST);
			}
		});
	}

	/**
	 * 设置频道管理的界面
	 */
	private void setChangeView() {
		initColumuData();
		setCategoryTabs();
	}

	/**
	 * 设置改变的频道View Model
	 */
	private void initColumuData() {
		channelList.clear();
		// The field is replaced by the manager's list rather than refilled, which is why the
		// navigator adapter reads the field rather than holding the list itself.
		channelList = ChannelManage.getManage().getUserChannel();
	}

	private void setCategoryTabs() {
		// Cleared and refilled in place because the pager adapter holds this same list object. A
		// channel type with no case below adds no page.
		fragmentlist.clear();
		for (ChannelItem channelItem : channelList) {
			switch (channelItem.getType()) {
				case 0: {
					fragmentlist.add(NewsListFragment.newInstance("getvideolist", channelItem.getCid(), NewsListFragment.VIEW_NORMAL));
					break;
				}
				case 1: {
					fragmentlist.add(NewsListFragment.newInstance("getnewslist", channelItem.getCid(), NewsListFragment.VIEW_NORMAL));
					break;
				}
				case 2: {
					fragmentlist.add(NewsListFragment.newInstance("getnewslist", channelItem.getCid(), NewsListFragment.VIEW_WIDE_THUMB));
					break;
				}
				case 3: {
					fragmentlist.add(NewsListFragment.newInstance("getaudiolist", channelItem.getCid(), NewsListFragment.VIEW_NORMAL));
					break;
				}
				case 12: {
					fragmentlist.add(NewsGridFragment.newInstance("getservicelist", channelItem.getCid(), 0));
					break;
				}
				case 14: {
					fragmentlist.add(NewsGridFragment.newInstance("getcate", channelItem.getCid(), 0));
					break;
				}
				case 11: {
					// Types 11 and 13 use the single-argument factory, so their channel id is not
					// passed on.
					fragmentlist.add(NewsListFragment.newInstance("gethomelist"));
					break;
				}
				case 13: {
					fragmentlist.add(NewsListFragment.newInstance("getlivelist"));
					break;
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int page) {
		selectTab(page);

		// The update count in MainActivity is shown only while the first tab is selected.
		if (page == 0) {
			MainActivity.instance().showUpdateArrangedNum(true);
		} else {
			MainActivity.instance().showUpdateArrangedNum(false);
		}
	}

	protected void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		columnSelectName = channelList.get(tab_postion).getName();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// CHANNELRESULT rebuilds the tabs. CHANNELRESULT_POSITION also jumps to the page in
		// KEY_POSITION, defaulting to 0. NO_CHANNELRESULT only jumps. Lists are rebuilt before
		// both adapters are notified, so both see the same channels.
		if (requestCode == CHANNELREQUEST) {
			if (resultCode == CHANNELRESULT) {
				setChangeView();
				mCommonNavigator.notifyDataSetChanged();
				mTabsAdapter.notifyDataSetChanged();
			} else if (resultCode == CHANNELRESULT_POSITION) {
				setChangeView();
				mCommonNavigator.notifyDataSetChanged();
				mTabsAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(data.getIntExtra(ChannelActivity.KEY_POSITION, 0));
			} else if (resultCode == NO_CHANNELRESULT) {
				mViewPager.setCurrentItem(data.getIntExtra(ChannelActivity.KEY_POSITION, 0));
			}
		}
	}
}
