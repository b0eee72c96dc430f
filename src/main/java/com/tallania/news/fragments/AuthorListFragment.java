/*
 * Shows either an author list or a paged news list in a pull-to-refresh ListView, choosing the
 * mode from the cmd argument. init reads the cmd and keyid arguments and calls loadListData, which
 * either rebinds data already held or starts an HttpHelper request. onHttpFinished parses the
 * reply, merges it into mAuthorListData or mNewsListData, and rebuilds or notifies the adapter.
 * Pull-down reloads the first page and replaces the news data, while pull-up fetches mPage and
 * appends; mPullingDown tells mergeNewsList which of the two to do. mState carries the ListView
 * scroll state across item clicks, state saving and resume, and is cleared once it has been
 * restored.
 */
package com.tallania.news.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.AuthorListAdapter;
import com.tallania.news.adapter.DiaryListAdapter;
import com.tallania.news.adapter.NewsListAdapter;
import com.tallania.news.adapter.NewsListAdapter1;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Config;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

/**
 * 新闻列表
 */
public class AuthorListFragment extends BaseFragment implements HttpHelper.HttpListener, PullToRefreshBase.OnRefreshListener2<ListView>,
        NewsListAdapter1.onImageClickListener, NewsListAdapter1.onTextClickListener, AdapterView.OnItemClickListener,
		DiaryListAdapter.DiaryListener{
	private static final String TAG = "AuthorListFragment";
    /**
     * Bundle key under which the ListView's scroll state is saved and read back.
     */
    private static final String LIST_STATE = "listState";
    /**
     * Paging starts at page 1 with 15 items per request, and pull-down always asks for page 1
     * again.
     */
    protected static final int DEFAULT_PAGE = 1;
    protected static final int PAGE_SIZE = 15;

	/**
	 * Passed as the view type to every NewsListAdapter built here.
	 */
	private static final int VIEW_TYPE = 0;

    @BindView(R.id.list_loading_view) View mViewLoading;
    @BindView(R.id.reload_layout) View mViewReload;

	@BindView(R.id.list) PullToRefreshListView mList;

	@BindView(R.id.reload_tv) TextView mReloadTv;//有误消息
	@BindView(R.id.reload_bt) View mReloadBt;

    //当前id
	private String mId;
    //当前页
	protected int mPage = DEFAULT_PAGE;
    //总页数
	protected int mTotal = 0;

    /**
     * Rebuilt by each setNewsListData call, and null until news is first bound while the fragment
     * is attached.
     */
    private NewsListAdapter mNewsListAdapter;
    /**
     * Kept across view re-creation so loadListData can rebind without a request; mergeAuthorList
     * replaces it wholesale.
     */
    private ArrayList<Author> mAuthorListData = new ArrayList<>();
    private ArrayList<News> mNewsListData = new ArrayList<>();

    protected boolean mPullingDown = true; // true if pull to down to refresh; it determined by the request params
    /**
     * ListView scroll state waiting to be restored. It is set on item click and on state saving,
     * read in onResume and loadListData, and nulled after use so it is applied only once.
     */
    private Parcelable mState;
    /**
     * Holds only the latest request, because each load replaces it; onDestroyView cancels and
     * onHttpFinished checks just that one.
     */
    protected HttpHelper mHttpHelper;
    private String mCmd;
    /**
     * True while a load started by loadListData is in flight; pull-down skips its request while it
     * is set.
     */
    private boolean mIsLoading;
    /**
     * 这个界面针对不同的情况， 指令是不同的
     */
    public static AuthorListFragment newInstance(String cmd, String id) {
        AuthorListFragment fragment = new AuthorListFragment();
        Bundle args = new Bundle();
        // init reads these two keys back, and keyid goes into every request URL as the id.
        args.putString("cmd", cmd);
		args.putString("keyid", id);
        fragment.setArguments(args);
        return fragment;
    }

	protected int getContentViewLayoutID() {
		return R.layout.fragment_author_list;
	}

	protected void init() {
        // The arguments must hold the keys set in newInstance; otherwise mCmd is null and
        // loadListData throws on equalsIgnoreCase.
        mCmd = getArguments().getString("cmd");
	    mId = getArguments().getString("keyid");
		mList.setOnRefreshListener(this);
		mList.setOnItemClickListener(this);
        //设置刷新的圈儿
		mList.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.snow_progress));

		// The loading view stays shown until setLoading(false) runs, either from the held-data
		// path below or from onHttpFinished.
		showLoading(true);
		showReload(false);

		loadListData();

		mReloadBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries only when connected; otherwise a no-network notice appears and the
				// reload view stays visible.
				if(Connectivity.isConnected(getActivity())) {
					showReload(false);
					loadListData();
				} else {
					Utils.notifyNoNetwork(getActivity());
				}
			}
		});
	}

	public void showLoading(boolean show) {
		mViewLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	private void showReload(boolean show) {
		mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 请求数据
	 */
	protected void loadListData() {
        // The author list has no paging, so pull is disabled and one unpaged request is made;
        // every other cmd uses paged requests with pull in both directions.
        if(mCmd.equalsIgnoreCase("getauthorlist")){
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
            // Data still held from an earlier view of this fragment instance is rebound without a
            // request, and the saved scroll position is reapplied.
            if(mAuthorListData.size() > 0){
                setAuthorListData(mAuthorListData);
                if(mState != null) {
                    mList.getRefreshableView().onRestoreInstanceState(mState);
                    mState = null;
                }
                setLoading(false);
            }else{
                // Set before the request so that a pull-down during the first load does not start
                // a second one.
                mIsLoading = true;
                loadFromServer();
            }
		}else{
            mList.setMode(PullToRefreshBase.Mode.BOTH);

            setNewsListData(mNewsListData);
            if(mNewsListData.size() > 0) {
                setNewsListData(mNewsListData);
                if(mState != null) {
                    mList.getRefreshableView().onRestoreInstanceState(mState);
                    mState = null;
                }
                setLoading(false);
            } else {
                mIsLoading = true;
                // First load asks for page 1 with 15 items, and the reply fills the empty list.
                loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
            }
        }
	}

    /**
	 * 请求数据
	 */
	protected void loadFromServer() {
		String cmd = mCmd;
        // The cmd given here is matched against onHttpFinished's cmd argument to choose the
        // parser.
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		// Unpaged URL built from the cmd and keyid, used only on the author-list path.
		String url = Protocol.genApiUrlServer(cmd, mId, null);
		mHttpHelper.request(url);

		DEBUG.e(TAG, "loadFromServer: " + cmd + " " + url);
	}

	protected void loadFromServer(int page, int pageSize) {
        String cmd = mCmd;
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        // Paged URL whose page is DEFAULT_PAGE on reload or mPage on pull-up.
        String url = Protocol.genPageUrl(cmd, mId, page, pageSize);
        mHttpHelper.request(url);

		DEBUG.e(TAG, "loadFromServer: " + url);
	}

	////////////////////////////////////////////////////////////

	protected boolean isLoading() {
		return mIsLoading;
	}

	protected void setLoading(boolean state) {
        mIsLoading = state;
        // Ending a load also stops the pull-to-refresh indicator, while starting one only shows
        // the loading view.
        if(!state)
            mList.onRefreshComplete();

		showLoading(state);
	}

	/**
	 * Builds a fresh adapter over the given list on each call, and does nothing while the fragment
	 * has no activity.
	 */
	protected void setNewsListData(ArrayList<News> listData) {
		FragmentActivity activity = getActivity();
		if(activity != null) {
            mNewsListAdapter = new NewsListAdapter(activity, mList, listData, null, this,
				VIEW_TYPE, mCmd, this, null);
			mList.setAdapter(mNewsListAdapter);
            mList.setVisibility(View.VISIBLE);
		}
	}

    protected void setAuthorListData(ArrayList<Author> listData) {
        FragmentActivity activity = getActivity();
        if(activity!=null){
            // Passes this fragment as the adapter's DiaryListener, so love-button taps reach
            // onDiaryClick.
            AuthorListAdapter adapter = new AuthorListAdapter(getActivity(), listData, this);
            mList.setAdapter(adapter);
            mList.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////////////

	@Override
	public void onDestroyView() {
		// Cancelling lets onHttpFinished drop a reply that arrives after the view is gone.
		if(mHttpHelper != null) {
			mHttpHelper.cancel(true);
		}

		super.onDestroyView();
	}

	@Override
	public void onHttpFinished(String cmd, String result, int code, int position) {
		// A reply for a cancelled helper is ignored entirely, including the final
		// setLoading(false).
		if(!mHttpHelper.isCancelled()) {
			// Both author cmds go through the author parser; any other cmd is parsed as a news
			// page.
			if(cmd.equals("getauthorlist")||cmd.equals("getreporterlist")) {//作者列表
                ArrayList<Author> authorListData = new ArrayList<>();
                Parser.ParsedResult parsedResult = Parser.parseAuthorList(result, code, authorListData);
                testData(parsedResult, authorListData);
                if(parsedResult.isSuccess()) {//返回成功
                    mergeAuthorList(authorListData);//合并作者列表
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, null);
					App.instance().getConfig().updateLocale(Config.KEY_AUTHOR);
                }else{
                    String error = parsedResult.getErrorMessage();
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, error);
                    // The reload view is shown only when nothing is on screen; with earlier data
                    // present, the error appears only in the refresh header.
                    if(mAuthorListData.size()==0){
                        showReload(true);
                    }
                }
                setLoading(false);
			} else {
                ArrayList<News> listData = new ArrayList<>(); // the new data
                ArrayList<News> newsTop1 = new ArrayList<>(); // result for top1 list
                Parser.ParsedResult parsedResult = Parser.parseNewsList(result, code, listData, newsTop1);
                if(parsedResult.isSuccess()) { // parse the new list
                    mergeNewsList(listData);
                    // An empty result installs the empty-list view.
                    if(mNewsListData.size() == 0)
                        Utils.setEmptyView(mList, getActivity().getLayoutInflater(),null);
                    Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, null);

                    // The next page to request is one past the page the server reports. For
                    // example, page 2 of 3 gives mPage 3; after page 3, mPage becomes 4, which
                    // exceeds mTotal, so pull-up stops requesting.
                    mPage = parsedResult.page + 1;
                    mTotal = parsedResult.total;
                } else {
					String error = parsedResult.getErrorMessage();
					Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, error);
					if(mNewsListData.size()==0){
					    showReload(true);
                    }
                }
                setLoading(false);
            }
		}
	}

	protected void mergeNewsList(ArrayList<News> listData) {
        // Pull-down replaces the held news, while pull-up appends to it; the adapter is then
        // notified if one exists.
        if(mPullingDown) {
            mNewsListData.clear();
            mNewsListData.addAll(filterScheduleList(listData));
            if(mNewsListAdapter!=null){
                mNewsListAdapter.notifyDataSetChanged();
            }
        } else {
            // appending data to listData
            mNewsListData.addAll(filterScheduleList(listData));
            if(mNewsListAdapter!=null)
                mNewsListAdapter.notifyDataSetChanged();
        }
    }

    // revise the news item according to the displayed cmd
    private ArrayList<News> filterScheduleList(ArrayList<News> list) {
        // Changes items in place and returns the same list; for any cmd other than getlivelist it
        // changes nothing.
        for(int i=0; i<list.size(); i++) {
            News news = list.get(i);
            if(mCmd.equals("getlivelist")) { // on the live list, items of type 4 are shown as type 33
                if(news.getType()==News.TYPE_LINK) {
					news.setType(News.TYPE_LIVE);
				}
            }
        }
        return list;
    }

    protected void mergeAuthorList(ArrayList<Author> listData) {
        boolean refreshUI = true;
        if(refreshUI) {
            // Called only after a successful parse; the reply replaces the held list instead of
            // being merged, and a new adapter is built over it.
            mAuthorListData = listData;
            setAuthorListData(mAuthorListData);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) { // reload
		// Set even when a load is already running, so that the running load's reply replaces the
		// list.
		mPullingDown = true;
		if(!isLoading()) {
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
		}
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // mPage is one past the last loaded page, and requests continue while it does not exceed
        // the page total.
        if(mPage <= mTotal) {
			mPullingDown = false;
			loadFromServer(mPage, PAGE_SIZE);
		} else {
			// No request is made, but the pull indicator must still end; posting runs that after
			// this callback returns.
			mList.post(new Runnable() {
				@Override
				public void run() {
					mList.onRefreshComplete();
				}
			});
		}
    }

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState != null) {
			// After re-creation, the saved scroll state is held until loadListData or onResume
			// applies it.
			mState = savedInstanceState.getParcelable(LIST_STATE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Guarded because mList or its ListView can be null when state is saved.
		if(mList != null && mList.getRefreshableView() != null) {
			mState = mList.getRefreshableView().onSaveInstanceState();
			outState.putParcelable(LIST_STATE, mState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies a state kept from an item click on returning to this screen; it is cleared
		// either way so it is applied at most once.
		if(mState != null) {
			mList.getRefreshableView().onRestoreInstanceState(mState);
		}
		mState = null;

		UT.Ext.commitEvent(123, TAG);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mCmd.equalsIgnoreCase("getauthorlist")){
            ListView list = mList.getRefreshableView();
			// Reads the item through the ListView's own adapter, whose positions match the click
			// position including any header rows.
			Author item = (Author) list.getAdapter().getItem(position);
			mState = list.onSaveInstanceState();
			// Opens the author's user page and sets the main activity's title and back icon to
			// match it.
			MainActivity2.action(getActivity(), "getotheruser", Integer.valueOf(item.getId()),item.getName());
            MainActivity.instance().setCustomTitle(item.getName());
			MainActivity.instance().setImageHome(R.drawable.ic_back_white,true);
		}else{
			ListView list = mList.getRefreshableView();
			News news = (News) list.getAdapter().getItem(position);
			NewsListFragment.openNews(getActivity(), news, mCmd, mId);
			mState = list.onSaveInstanceState();
		}
	}
    @Override
    public void onImageClick(News news) {
        NewsListFragment.openNews(getActivity(), news, mCmd, mId);
    }

	@Override
	public void onTextClick(News news) {
		// A text click opens the posting user's page, built from the news uid and source, rather
		// than the article.
		MainActivity2.action(getActivity(), "getotheruser", news.getUid(), news.getFrom());
	}

	@Override
	public void onDiaryClick(View v, Diary diary) {
		// Only the love button reacts, and only with a toast; nothing is sent to the server here.
		switch (v.getId()){
			case R.id.btn_love:
				Toast.makeText(getActivity(), R.string.great, Toast.LENGTH_SHORT).show();
				break;

			default: break;
		}
	}

	/**
	 * Outside release builds, a failed author reply is replaced by eight placeholder authors with
	 * random view and love counts. The result code is then set to E_OK so onHttpFinished treats it
	 * as a success.
	 */
	private void testData(Parser.ParsedResult parsedResult, ArrayList<Author> authorListData){
		if(!App.RELEASE&&!parsedResult.isSuccess()){//测试数据
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < 8; i++) {
				Author author = new Author();
				author.setName("张三梓");
				author.setDesc("特约评论员");
				Diary diary = new Diary();
				diary.setContent("宣传片拍了一天，腿走丢了");
				// The same Calendar is advanced on each pass, so each date lands up to 120 minutes
				// after the previous one.
				calendar.add(Calendar.MINUTE, (int)(Math.random() * 120));
				diary.setDate(calendar.getTimeInMillis());
				diary.setImages(new String[]{""});
				diary.setViewedNum(""+(int)(Math.random() * 100000));
				diary.setLoveNum(""+(int)(Math.random() * 1000000));
				author.setDiary(diary);
				authorListData.add(author);
			}
			parsedResult.code = ErrorMessage.E_OK;
		}
	}
}
