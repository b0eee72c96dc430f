/*
 * Shows one diary entry as HTML in a WebView and lets the user love or share it, first fetching
 * the content by id when the Diary argument lacks it. init hides the title, date and action
 * buttons, reads the Diary and calls loadData. showNews reveals the buttons and renders the
 * content once it is present. The detail request and the love request both go through mHttpHelper
 * and reply to onHttpFinished, which tells them apart by cmd.
 */
package com.tallania.news.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.tallania.news.App;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Diary;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;

import org.fenvedor.library.net.Connectivity;

public class DiaryDetailFragment extends BaseFragment implements HttpHelper.HttpListener, View.OnClickListener{

	private static final String TAG = "DiaryDetail";

	@BindView(R.id.title) TextView mViewTitle;
	@BindView(R.id.date) TextView mViewDate;
	@BindView(R.id.web_news) WebView mWebView;
	@BindView(R.id.loading) View mViewLoading;
	@BindView(R.id.reload_layout) View mViewReload;

	@BindView(R.id.btn_love) ImageView mbtnLove;//赞
	@BindView(R.id.btn_share) ImageView mbtnShare;//分享

	@BindView(R.id.reload_tv) TextView mReloadTv;//有误消息
	@BindView(R.id.reload_bt) View mReloadBt;

	/**
	 * Guards loadFromServer against a second detail request; only the detail load sets it.
	 */
	private boolean mIsLoading;
	/**
	 * True once a love has been sent or is already recorded in App, and reset when the server
	 * rejects it.
	 */
	private boolean mbLoved;

	/**
	 * Replaced by each request, so onDestroyView cancels only the latest one.
	 */
	protected HttpHelper mHttpHelper;
	/**
	 * Filled in place by Parser.parseDiary when the detail is fetched.
	 */
	private Diary mDiary;

	public static DiaryDetailFragment newInstance(Diary diary) {
		DiaryDetailFragment fragment = new DiaryDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable("news", diary);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getContentViewLayoutID() {
		return R.layout.fragment_news_detail;
	}

	@Override
	protected void init() {
		mViewTitle.setVisibility(View.GONE);
		mViewDate.setVisibility(View.GONE);
		// The buttons stay hidden until showNews has content for them to act on.
		mbtnLove.setVisibility(View.INVISIBLE);
		mbtnShare.setVisibility(View.INVISIBLE);

		mWebView.setVerticalScrollBarEnabled(false);

		WebSettings settings = mWebView.getSettings();

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(false);

		mReloadBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Connectivity.isConnected(getActivity())) {
					showReload(false);
					loadFromServer();
				} else {
					Utils.notifyNoNetwork(getActivity());
				}
			}
		});
		// Read after the retry handler is set but before loadData, which needs it.
		mDiary = getArguments().getParcelable("news");
		showLoading(false);
		showReload(false);
		loadData();
	}

	public void showLoading(boolean show) {
		mViewLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	private void showReload(boolean show) {
		mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	protected void loadData() {
		String rawContent = mDiary.getContent();//TODO Does the news contain content already?
		// A null or empty content triggers a fetch, and showNews then runs from onHttpFinished.
		if(rawContent==null||rawContent.equals("")) // fetch content first
			loadFromServer();
		else {
			showLoading(false);
			showNews();
		}
	}

	private void showNews() {
		//if already love, display 1
		if(App.instance().containsLove(mDiary.getId())){
			mbtnLove.setImageResource(R.drawable.digup_tabbar_pressed);
			mbLoved = true;
		}

		mbtnLove.setOnClickListener(this);
		mbtnLove.setVisibility(View.VISIBLE);

		mbtnShare.setVisibility(View.VISIBLE);
		mbtnShare.setOnClickListener(this);

		int fontSize = 18;

		// The first two arguments are null; the long date string and the content are rendered at
		// font size 18.
		String content = Utils.getHtml(null, null,
				mDiary.getLongDateString(),
				mDiary.getContent(), fontSize);
		mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	private void loadFromServer() {
		if(!isLoading()) { // should check before showLoading()
			setLoading(true);
			showLoading(true);

			String cmd = "getdetail";
			mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
			// Detail URL keyed by the diary id.
			String url = Protocol.genApiUrlServer(cmd, mDiary.getId(), null);
			
			mHttpHelper.request(url);
		}
	}

	////////////////////////////////////////////////////////////

	protected boolean isLoading() {
		return mIsLoading;
	}

	protected void setLoading(boolean state) {
		mIsLoading = state;
		showLoading(state);
	}

	///////////////////////////

	@Override
	public void onDestroyView() {

		if (mHttpHelper != null) {
			mHttpHelper.cancel(true);
		}

		super.onDestroyView();
	}

	@Override
	public void onHttpFinished(String cmd, String result, int code, int position) {
		// A cancelled helper's reply is dropped, including the final setLoading(false).
		if (!mHttpHelper.isCancelled()) {
			if (cmd.equals("getdetail")){
				// Fills mDiary in place, so showNews reads the fetched content.
				Parser.ParsedResult parsedResult = Parser.parseDiary(result, code, mDiary);
				if(parsedResult.isSuccess()){
					showNews();
				}else{
					//显示错误消息并激活重新加载按钮
					String info = parsedResult.getErrorMessage();
					// An empty error message leaves the reload text as it was.
					if(!info.equals("")) {
						mReloadTv.setText(info);
					}
					// Reload is offered only when there is still no content to show.
					if(TextUtils.isEmpty(mDiary.getContent()))	showReload(true);
				}
			} else if(cmd.equals("postlove")){
				Parser.ParsedResult parsedResult = Parser.parseCode(result, code);
				if(parsedResult.isSuccess()){
					//点赞成功
					Toast.makeText(getActivity(), "已赞", Toast.LENGTH_SHORT).show();
					mbtnLove.setImageResource(R.drawable.digup_tabbar_pressed);
					// Recorded in App so showNews marks the diary as loved on later visits.
					App.instance().addLove(mDiary.getId());
				}else{
					mbtnLove.setImageResource(R.drawable.digup_tabbar_normal);
					// Clearing the flag and icon lets the user try again.
					mbLoved = false;
					String info = parsedResult.getErrorMessage();
					if(!info.equals(""))
						mReloadTv.setText(info);
				}
			}
			// Runs for both kinds of reply and ends the loading view shown by the detail load.
			setLoading(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_love://赞之
				if(mbLoved){
					Toast.makeText(getActivity(), "已赞", Toast.LENGTH_SHORT).show();
				}else{
					love(mDiary.getId());
				}
				break;

			case R.id.btn_share://分享
				// Shares the diary after converting it to a News item.
				Share.shareNews(getActivity(), mDiary.toNews(), true);
                break;

			default: break;
		}
	}

    public void love(String id) {
		// Set before the request so further taps only show a toast instead of sending again.
		mbLoved = true;
        String cmd = "postlove";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        // Uses the user API URL, unlike the detail request.
        String url = Protocol.genUserApiUrl(cmd, id, null);
        mHttpHelper.request(url);
    }
}
