/*
 * Shows a three-column pull-to-refresh grid of news items fetched from a server command named in
 * the fragment arguments. onActivityCreated wires the listeners and calls loadListData, which
 * either reuses the items already held in mListData or requests the first page. The reply comes
 * back through onHttpFinished, which parses it (turning categories into news items for "getcate"),
 * may inject debug items, and hands the result to mergeList and setListData. mIsLoading, toggled
 * by setLoading, keeps pull-to-refresh from starting a second request while one is running. The
 * grid's scroll state is kept in mState across saves and item clicks and is restored on resume or
 * when the held data is reused.
 */
package com.tallania.news.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tallania.news.App;
import com.tallania.news.adapter.NewsGridAdapter;
import com.tallania.news.adapter.NewsListAdapter1;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Category;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

public class NewsGridFragment extends BaseFragment
		implements
			HttpHelper.HttpListener,
			AdapterView.OnItemClickListener,
			NewsListAdapter1.onImageClickListener,
			PullToRefreshBase.OnRefreshListener<GridView> {

	private static final String TAG = "NewsGridFragment";
	/**
	 * Every request in this class asks for page 1 with 20 items.
	 */
	protected static final int DEFAULT_PAGE = 1;
	protected static final int PAGE_SIZE = 20;
	/**
	 * Bundle key under which the grid's scroll state is saved and read back.
	 */
	private static final String LIST_STATE = "listState";

	protected PullToRefreshGridView mList;
	private View mViewLoading;
	protected HttpHelper mHttpHelper;
	/**
	 * Set from each successful reply to the page after the one received, e.g. a reply for page 1
	 * leaves 2 here.
	 */
	protected int mPage = DEFAULT_PAGE;
	protected int mTotal = 0;

	private boolean mIsLoading;
	private String mCmd;
	private String mId;
	/**
	 * Survives onDestroyView, so a recreated view can show these items without a new request.
	 */
	protected ArrayList<News> mListData = new ArrayList<News>();
	protected ArrayList<News> mListFocus = new ArrayList<News>();
	private NewsGridAdapter mAdapter;
	/**
	 * Pending grid state; it is applied once by loadListData or onResume and then cleared.
	 */
	private Parcelable mState;
	private View mViewReload;
	private TextView mReloadTv;
	private View mReloadBt;
	/**
	 * When true, mergeList replaces the whole list; when false it appends the new items to the
	 * current list.
	 */
	protected boolean mPullingDown = true;

	public static NewsGridFragment newInstance(String cmd) {
		NewsGridFragment f = new NewsGridFragment();
		// The single-argument form stores a null id and type 0.
		f.setArguments(cmd, null, 0);
		return f;
	}

	public static Fragment newInstance(String cmd, String id, int type) {
		NewsGridFragment f = new NewsGridFragment();
		f.setArguments(cmd, id, type);
		return f;
	}

	/**
	 * The "cmd" and "keyid" keys must match those read in processArguments.
	 */
	private void setArguments(String cmd, String id, int type) {
		Bundle args = new Bundle();
		args.putString("cmd", cmd);
		args.putString("keyid", id);
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * Runs at the start of onCreateView, so mCmd and mId are set before any request is built; it
	 * needs arguments set by one of the newInstance methods.
	 */
	private void processArguments() {
		Bundle args = getArguments();
		mCmd = args.getString("cmd");
		mId = args.getString("keyid");
	}

	@Override
	protected int getContentViewLayoutID() {
		return 0;
	}

	@Override
	protected void init() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		processArguments();
		View v = inflater.inflate(R.layout.fragment_news_grid, null);
		mList = (PullToRefreshGridView)v.findViewById(R.id.gridView);
		// The grid has three columns whatever the screen width.
		mList.getRefreshableView().setNumColumns(3);
		mViewLoading = v.findViewById(R.id.list_loading_view);
		mViewReload = v.findViewById(R.id.reload_layout);
		mReloadBt = v.findViewById(R.id.reload_bt);
		mReloadTv = (TextView)v.findViewById(R.id.reload_tv);
		mReloadBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry only starts when a connection is present; it always asks for the first
				// page and shows the loading view meanwhile.
				if (Connectivity.isConnected(getActivity())) {
					showReload(false);
					setLoading(true);
					loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
				} else {
					Utils.notifyNoNetwork(getActivity());
				}
			}

		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only pulling from the top is enabled, so a refresh always reloads the first page.
		mList.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
		mList.setOnRefreshListener(this);
		mList.setOnItemClickListener(this);
		mList.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.snow_progress));
		// The reload panel starts hidden; onHttpFinished shows it only after a failure with
		// nothing on screen.
		showReload(false);
		loadListData();
	}

	public void showLoading(boolean isLoading) {
		mViewLoading.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
	}

	private void showReload(boolean isShow) {
		mViewReload.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void loadNews() {
		// Marks the next reply as a replacement of the list and puts the grid into its refreshing
		// state.
		mPullingDown = true;
		mList.setRefreshing();
	}

	protected void loadListData() {
		// When items are already held, a new adapter is built over them and any saved scroll
		// position is applied once, with no network call.
		if (mListData.size() > 0) {
			// reuse current data
			setListData(mListData, mListFocus);
			if (mState != null) {
				mList.getRefreshableView().onRestoreInstanceState(mState);
				mState = null;
			}
			setLoading(false);
		} else {
			setLoading(true);
			loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
		}
	}

	protected void loadFromServer(int page, int pageSize) {
		String cmd = mCmd;
		// Each request replaces mHttpHelper, so onDestroyView cancels only the latest one, and
		// onHttpFinished checks only the latest one.
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genPageUrl(cmd, mId, page, pageSize);
		DEBUG.e(TAG, "loadFromServer: 180 点播  " + url);
		mHttpHelper.request(url);
	}

	protected boolean isLoading() {
		return mIsLoading;
	}

	protected void setLoading(boolean isLoading) {
		mIsLoading = isLoading;
		// The pull-to-refresh header is collapsed only when loading ends.
		if (!isLoading) {
			mList.onRefreshComplete();
		}
		showLoading(isLoading);
	}

	protected void setListData(ArrayList<News> list, ArrayList<News> listFocus) {

		FragmentActivity ctx = getActivity();
		if (ctx == null) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(ctx);

		// An empty list gets the no-data empty view, but the adapter is still created and attached
		// below.
		if (list.size() == 0) {
			Utils.setEmptyView(mList, inflater, getString(R.string.e_no_data));

		}

		if (listFocus.size() != 0) {
		}

		// A fresh adapter is built on every call, so the grid shows exactly the list passed in.
		mAdapter = new NewsGridAdapter(ctx, list, mCmd);

		mList.setAdapter(mAdapter);
		mList.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDestroyView() {
		// Cancelling makes onHttpFinished skip a reply that arrives after the view is gone.
		if (mHttpHelper != null) {
			mHttpHelper.cancel(true);
		}
		super.onDestroyView();
	}

	@Override
	public void onHttpFinished(String cmd, String content, int code, int position) {
		
		// A cancelled request leaves the loading state untouched.
		if (!mHttpHelper.isCancelled()) {
			
			ArrayList<News> result = new ArrayList<News>();
			ArrayList<News> listFocus = new ArrayList<News>();
			Parser.ParsedResult value;
			// For "getcate", each category becomes a News of TYPE_VIDEO_LIST carrying its id,
			// image and name, and the focus list stays empty.
			if (cmd.equals("getcate")) {
				ArrayList<Category> categories = new ArrayList<Category>();
				value = Parser.parseCategoryList(content, code, categories);
				if (value.isSuccess()) {
					for (int i = 0; i < categories.size(); i++) {
						News news = new News();
						Category item = categories.get(i);
						news.setId(item.getId());
						news.setPicurl(item.getImg());
						news.setTitle(item.getName());
						news.setType(News.TYPE_VIDEO_LIST);
						result.add(news);
					}
				}
			} else {
				value = Parser.parseNewsList(content, code, result, listFocus);
			}
			
			// This runs before the success check, so in non-release builds it can turn a failed
			// reply into a successful one.
			testData(value, result, listFocus);

			if (value.isSuccess()) {
				mPage = value.page + 1;
				mTotal = value.total;
				DEBUG.i(TAG, "page: " + value.page + " total:" + value.total);
				mListFocus = listFocus;
				mergeList(result);
			} else {
				String message = value.getErrorMessage();
				// The error text goes into the refresh header, and it replaces the reload label
				// only when it is not empty.
				mList.getLoadingLayoutProxy().setLastUpdatedLabel(message);
				if(!message.equals("")){
					mReloadTv.setText(message);
				}
				// Items already on screen stay visible after a failure; the reload panel appears
				// only when there are none.
				if (mListData.size() == 0) {
					showReload(true);
				}
			}
			setLoading(false);
		}
	}

	protected void testData(Parser.ParsedResult value, ArrayList<News> result, ArrayList<News> listFocus) {
		// Only non-release builds with the "getnewslist" command get the extra items. Each of the
		// four sample items is inserted at index 0, so the list starts with the MAGMA, album,
		// article and video items in that order, ahead of the parsed items. The same four are
		// added to the focus list, and the code is forced to E_OK.
		if (!App.RELEASE) {
			// DEBUG test START ===========================================
			if (mCmd.equals("getnewslist")) {
				int[] types = {
						News.TYPE_VIDEO, 
						News.TYPE_ARTICLE, 
						News.TYPE_ALBUM,
						News.TYPE_MAGMA
						};
				String[] titles = {
						"测试视频类型", 
						"测试图文类型",
						"测试图集类型", 
						"测试MAGMA"};
				Calendar calendar = Calendar.getInstance();
				String date = Utils.YMD_HMS.format(calendar.getTime());
				for (int i = 0; i < titles.length; i++) {
					News news = new News();
					news.setId("" + i);
					news.setDate(date);
					news.setType(types[i]);
					news.setTitle(titles[i]);
					result.add(0, news);
					listFocus.add(news);
				}
				value.code = ErrorMessage.E_OK;
			}
			// DEBUG test END =============================================
		}
	}

	protected void mergeList(ArrayList<News> result) {
		if (mPullingDown) {
			// The list reference is swapped for the new result, and setListData then builds a new
			// adapter over it.
			mListData = result;
			setListData(mListData, mListFocus);
		} else {
			mListData.addAll(result);
			// When appending, the existing adapter is told that its data set changed.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
		// An empty result after merging shows the default empty view with no text.
		if (mListData.size() == 0) {
			// 显示缺省图
			Utils.setEmptyView(mList, getActivity().getLayoutInflater(), null);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// A pull made while a request is running starts no new request and just closes the header
		// again.
		if (!isLoading()) {
			showReload(false);
			loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
		} else {
			endRefreshing();
		}
	}

	private void endRefreshing() {
		// Completion is posted to the view's queue, so it runs after the current refresh callback
		// has returned.
		mList.post(new Runnable() {
			@Override
			public void run() {
				mList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			// Kept in mState until loadListData or onResume applies it.
			mState = savedInstanceState.getParcelable(LIST_STATE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mList != null && mList.getRefreshableView() != null) {
			// The state is stored in mState as well as in the bundle, so a view recreated without
			// a restored bundle can still use it.
			mState = mList.getRefreshableView().onSaveInstanceState();
			outState.putParcelable(LIST_STATE, mState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mState != null) {
			// The state is applied once and then cleared, so a later resume does not jump back to
			// it.
			mList.getRefreshableView().onRestoreInstanceState(mState);
		}
		mState = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		GridView grid = mList.getRefreshableView();
		// The item is looked up through the grid's own adapter. The scroll state is saved before
		// the news is opened, so the grid comes back to the same place.
		News news = (News)(grid.getAdapter().getItem(position));
		mState = grid.onSaveInstanceState();
		NewsListFragment.openNews(getActivity(), news, mCmd, mId);
	}

	@Override
	public void onImageClick(News news) {
		NewsListFragment.openNews(getActivity(), news, mCmd, mId);
	}

	public interface NewsLoaderListener {
		public void onNewsLoaded(ArrayList<News> listFocus);

		public void onNewsClick(News news);
	}
}
