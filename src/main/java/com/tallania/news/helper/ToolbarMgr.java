/*
 * Runs a four-tab toolbar. It looks up each tab's icon, label and badge once in the constructor,
 * tracks the selected tab and passes tab changes to the MainActivity singleton. Taps go through
 * onClick to setSelectedView, which unmarks the previous icon and label pair and marks the new
 * one. A repeat tap on home asks the activity to reload news instead. Badges follow per-tab new
 * flags from a Config, or a remembered numeric count on the home badge.
 */
package com.tallania.news.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallania.news.MainActivity;
import com.tallania.news.model.Config;
import com.tallania.news.quanjiao.R;

public class ToolbarMgr implements View.OnClickListener {
	private View mCurrView;
	private View mToolbar;
	private ImageView mImg_news_main;
	private ImageView mImg_news_author;
	private ImageView mImg_reporter;
	private ImageView mImg_news;
	private TextView mTv_news_main;
	private TextView mTv_news_author;
	private TextView mTv_reporter;
	private TextView mTv_news;
	private ImageView mCurrentImage;
	private TextView mCurrentTv;
	private View mViewHome;
	
	private TextView mbadgeHome;
	private View mbadgeAuthor;
	private View mbadgeReporter;
	private View mbadgeHot;
	/**
	 * Last count given to updateArrangedNum, kept even while the badge is hidden so
	 * showArrangedNum can bring it back.
	 */
	private int mUpdataNum;
	
	public ToolbarMgr(View toolbar) {
		mToolbar = toolbar;
		mImg_news_main = (ImageView) toolbar.findViewById(R.id.img_news_main);
		mImg_news_author = (ImageView) toolbar.findViewById(R.id.img_news_author);
		mImg_reporter = (ImageView) toolbar.findViewById(R.id.img_reporter);
		mImg_news = (ImageView) toolbar.findViewById(R.id.img_news);
		mTv_news_main = (TextView) toolbar.findViewById(R.id.tv_news_main);
		mTv_news_author = (TextView) toolbar.findViewById(R.id.tv_news_author);
		mTv_reporter = (TextView) toolbar.findViewById(R.id.tv_reporter);
		mTv_news = (TextView) toolbar.findViewById(R.id.tv_news);
		View view = toolbar.findViewById(R.id.action_main);
		view.setOnClickListener(this);
		// Runs before mViewHome is set, which is fine because setSelectedView only uses the icon
		// and label fields assigned above. The home tab therefore starts selected and becomes
		// mCurrView.
		setSelectedView(view);
		mViewHome = view;
		
		toolbar.findViewById(R.id.action_authors).setOnClickListener(this);
		toolbar.findViewById(R.id.action_reporters).setOnClickListener(this);  
		toolbar.findViewById(R.id.action_news).setOnClickListener(this);  
		
		// The home badge is a TextView because it shows a count; the other badges are only toggled
		// on and off.
		mbadgeHome= (TextView) toolbar.findViewById(R.id.img_badge_main);
		mbadgeHome.setVisibility(View.INVISIBLE);
		mbadgeAuthor= (View) toolbar.findViewById(R.id.img_badge_author);
		mbadgeAuthor.setVisibility(View.INVISIBLE);
		mbadgeReporter= (View) toolbar.findViewById(R.id.img_badge_reporter);
		mbadgeReporter.setVisibility(View.INVISIBLE);
		mbadgeHot= (View) toolbar.findViewById(R.id.img_badge_news);
		mbadgeHot.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Any id outside the four actions still becomes mCurrView, but the old pair stays referenced
	 * and unselected.
	 */
	public void setSelectedView(View view){
		if(mCurrentImage != null)
			mCurrentImage.setSelected(false);
		if(mCurrentTv != null)
			mCurrentTv.setSelected(false);
		// a null view only clears the current selection
		if(view != null) {
			switch(view.getId()) {
			case R.id.action_main:
				mCurrentImage = mImg_news_main;
				mCurrentTv = mTv_news_main;
				mCurrentImage.setSelected(true);
				mCurrentTv.setSelected(true);
				break;
			case R.id.action_authors:
				mCurrentImage = mImg_news_author;
				mCurrentTv = mTv_news_author;
				mCurrentImage.setSelected(true);
				mCurrentTv.setSelected(true);
				break;
			case R.id.action_reporters:
				mCurrentImage = mImg_reporter;
				mCurrentTv = mTv_reporter;
				mCurrentImage.setSelected(true);
				mCurrentTv.setSelected(true);
				break;
			case R.id.action_news:
				mCurrentImage = mImg_news;
				mCurrentTv = mTv_news;
				mCurrentImage.setSelected(true);
				mCurrentTv.setSelected(true);
				break;
			}
		}
		mCurrView = view;
		
	}

	@Override
	public void onClick(View view) {
		// Views are compared by identity, so the activity hears about a tab only when the
		// selection changes.
		if(mCurrView != view) {
			setSelectedView(view);
			MainActivity.instance().onToolbarClick(view.getId());
		}else {
			// tapping the already selected home tab reloads the news
			if(mCurrView == mViewHome){  
				MainActivity.instance().onLoadNews();
			}
		}
	}  

	/**
	 * Sets the activity title to the string for the selected tab, and does nothing after
	 * clearSelection.
	 */
	public void getSelectedView(){
		if(mCurrView == null)
			return;
		switch(mCurrView.getId()) {
		case R.id.action_main:  
			MainActivity.instance().setTitleText(R.string.action_main);
			break;
		case R.id.action_authors:
			MainActivity.instance().setTitleText(R.string.action_authors);
			break;
		case R.id.action_reporters:
			MainActivity.instance().setTitleText(R.string.action_reporters);
			break;
		case R.id.action_news:
			MainActivity.instance().setTitleText(R.string.action_news);
			break;
		} 		
	}

	/**
	 * With mCurrView null, the next tap on any tab, home included, counts as a change rather than
	 * a reload.
	 */
	public void clearSelection() {
		setSelectedView(null);
	}

	public void selectDefault() {
		setSelectedView(mViewHome);
	}

	public void show(boolean show) {
		mToolbar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void updateNewMark(Config config) {
		// INVISIBLE keeps each badge's layout space, unlike the GONE used by the count methods.
		mbadgeHome.setVisibility(config.hasNew(Config.KEY_MAIN)? View.VISIBLE:View.INVISIBLE);
		mbadgeAuthor.setVisibility(config.hasNew(Config.KEY_AUTHOR)?View.VISIBLE:View.INVISIBLE);
		mbadgeReporter.setVisibility(config.hasNew(Config.KEY_REPORTER)?View.VISIBLE:View.INVISIBLE);
		mbadgeHot.setVisibility(config.hasNew(Config.KEY_NEWS)?View.VISIBLE:View.INVISIBLE);
	}
	
	/**
	 * For example, 3 shows the home badge with text "3", while 0 or a negative count hides it with
	 * GONE.
	 */
	public void updateArrangedNum(int nUpdataNum){
		mUpdataNum = nUpdataNum;
		if(nUpdataNum > 0){
			mbadgeHome.setVisibility(View.VISIBLE);	
			mbadgeHome.setText("" + nUpdataNum);
		}
		else
			mbadgeHome.setVisibility(View.GONE);
	}
	/**
	 * The badge reappears only when the caller reports the home view and the stored count is above
	 * zero. Otherwise GONE also removes its layout space.
	 */
	public void showArrangedNum(boolean bIsHomeView){
		if(bIsHomeView  == true && mUpdataNum > 0)
			mbadgeHome.setVisibility(View.VISIBLE);	
		else
			mbadgeHome.setVisibility(View.GONE);
	}
}
