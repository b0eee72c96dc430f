/*
 * Shows one author's diary entries in a pull-to-refresh list, loaded from the server one page at a
 * time. The author arrives as a fragment argument and supplies both the request id and the adapter
 * header. Each load goes through loadFromServer and comes back in onHttpFinished. There the result
 * is parsed, a pull-down replaces the list and a pull-up appends to it, and the first entry of
 * each calendar day is marked to show a date. mListData, mPage/mTotal and the saved scroll state
 * mState are shared across these callbacks and across view re-creation.
 */
package com.tallania.news.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.App;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.DiaryListAdapter;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import java.util.ArrayList;
import java.util.Calendar;

import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.Connectivity;

public class DiaryListFragment extends BaseFragment implements
        HttpHelper.HttpListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, DiaryListAdapter.DiaryListener {
    public interface NewsLoaderListener {
        void onNewsLoaded(ArrayList<News> list);

        void onNewsClick(News news);
    }

    private static final String TAG = "DiaryList";
    protected static final int PAGE_SIZE = 20;
    protected static final int DEFAULT_PAGE = 1;

    protected PullToRefreshListView mList;
    private DiaryListAdapter mAdapter;

    protected HttpHelper mHttpHelper;
    protected int mPage = DEFAULT_PAGE;
    protected int mTotal = 0;
    private boolean mIsLoading;
    private View mViewLoading;
    private View mViewReload;
    protected ArrayList<Diary> mListData = new ArrayList<Diary>();
    protected boolean mPullingDown = true;

    private String mId;
    private Author mAuthor;

    /**
     * The author is stored under the key "news", and onCreateView reads it back under that same
     * key, so both must change together.
     */
    public static DiaryListFragment newInstance(Author author) {
        DiaryListFragment fragment = new DiaryListFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable("news", author);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void init() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.fragment_diary_list;
        // The author comes from the arguments on every view creation, so it is set before
        // loadListData or loadFromServer use it.
        mAuthor = getArguments().getParcelable("news");

        View view = inflater.inflate(layout, null);

        mList = (PullToRefreshListView) view.findViewById(R.id.list);
        mList.getRefreshableView().setSelector(
                android.R.color.transparent);
        mList.getRefreshableView().setDividerHeight(0);

        mViewLoading = view.findViewById(R.id.list_loading_view);
        mViewReload = view.findViewById(R.id.reload_layout);
        View reloadBt = view.findViewById(R.id.reload_bt);
        reloadBt.setOnClickListener(new View.OnClickListener() {
            // Retries from page 1 only when connected, hiding the reload panel first so it cannot
            // stay over a list that then loads.
            @Override
            public void onClick(View v) {
                if (Connectivity.isConnected(getActivity())) {
                    showReload(false);
                    loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
                } else {
                    Utils.notifyNoNetwork(getActivity());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnRefreshListener(this);
        mList.setOnItemClickListener(this);

        mList.getLoadingLayoutProxy().setLoadingDrawable(getResources().getDrawable(R.drawable.snow_progress));

        showLoading(true);

        showReload(false);

        loadListData();
    }


    public void showLoading(boolean loading) {
        mViewLoading.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean reload) {
        mViewReload.setVisibility(reload ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * mListData survives when only the view is re-created, so a non-empty list is rebound and its
     * saved scroll position applied instead of being fetched again; mState is cleared so the
     * position is restored once.
     */
    protected void loadListData() {
        if (mListData.size() > 0) {
            setListData(mListData);

            if (mState != null) {
                mList.getRefreshableView().onRestoreInstanceState(mState);
                mState = null;
            }

            setLoading(false);
        } else {
            // The adapter is built over the same mListData object that mergeList appends to, which
            // is why notifyDataSetChanged alone can refresh it after a pull-up.
            mAdapter = new DiaryListAdapter(getActivity(), mAuthor, mListData, this);
            mList.setAdapter(mAdapter);

            mIsLoading = true;
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
        }

    }

    protected void setListData(ArrayList<Diary> listData) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mAdapter = new DiaryListAdapter(activity, mAuthor, listData, this);
            mList.setAdapter(mAdapter);
        }
    }

    /**
     * Each call replaces mHttpHelper, so onDestroyView cancels, and onHttpFinished checks, only
     * the most recent request.
     */
    protected void loadFromServer(int page, int pageSize) {
        String cmd = "getdiarylist";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);

        mId = mAuthor.getId();
        String url = Protocol.genPageUrl(cmd, mId, page, pageSize);
        DEBUG.e(TAG, "loadFromServer: " + cmd + " " + url);
        mHttpHelper.request(url);
    }

    protected boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Clearing the flag also ends the pull-to-refresh animation; setting it only shows the loading
     * view.
     */
    protected void setLoading(boolean loading) {
        mIsLoading = loading;
        if (!loading) {
            mList.onRefreshComplete();
        }
        showLoading(loading);
    }

    @Override
    public void onDestroyView() {
        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        if (!mHttpHelper.isCancelled()) {
            ArrayList<Diary> result = new ArrayList<Diary>();
            Parser.ParsedResult value = Parser.parseDiaryList(json, code, result);
            testData(value, result);
            if (value.isSuccess()) {
                // The next page to request is the returned page plus one, e.g. page 2 gives mPage
                // 3; onPullUpToRefresh compares it against mTotal to decide whether more pages
                // exist.
                mPage = value.page + 1;
                mTotal = value.total;
                mAuthor.setBgimg(value.value);
                mergeList(result);
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, null);
            } else {
                String message = value.getErrorMessage();
                Utils.setRefreshViewMessage(mList, PullToRefreshBase.Mode.BOTH, message);
                // The reload panel appears only when nothing is shown; with rows already listed
                // the error text is shown in the refresh header instead.
                if (mListData.size() == 0) {
                    showReload(true);
                }
            }
            setLoading(false);
        }
    }

    /**
     * In non-release builds a failed parse is replaced by 15 generated entries, each timestamp
     * advancing 0 to 119 minutes from the previous one. The code is set to E_OK so onHttpFinished
     * takes the success path.
     */
    protected void testData(Parser.ParsedResult value, ArrayList<Diary> result) {
        if (!App.RELEASE && !value.isSuccess()) {
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < 15; i++) {
                Diary item = new Diary();
                item.setId("" + i);

                calendar.add(Calendar.MINUTE, (int) (Math.random() * 120));
                item.setDate(calendar.getTimeInMillis());

                item.setViewedNum("" + (int) (Math.random() * 10000));
                item.setLoveNum("" + (int) (Math.random() * 10000));

                String content = "\u610f\u5927\u5229\u9009\u624b\u610f\u5916\u6454\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012\u5012";
                item.setContent(content);
                item.setTitle(content);
                result.add(item);
            }

            value.code = ErrorMessage.E_OK;
        }
    }

    /**
     * Pull-down swaps in the new page as the whole list under a fresh adapter. Pull-up appends in
     * place and recomputes the day markers over the combined list, after clearing the old ones so
     * no stale marker is left behind.
     */
    protected void mergeList(ArrayList<Diary> result) {
        if (mPullingDown) {
            mListData = filterList(result);
            setListData(mListData);
        } else {
            ArrayList<Diary> list = mListData;
            clearShowDay(list);
            list.addAll(result);
            filterList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void clearShowDay(ArrayList<Diary> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).clearShowDay();
        }
    }

    /**
     * Marks the first entry of each new calendar day, which assumes entries on the same day are
     * adjacent. The zero start values never match a real date, so the first entry is always
     * marked. For entries on 5 Mar, 5 Mar and 4 Mar, the first and third are marked. The month is
     * passed plus one because Calendar.MONTH counts from 0. The list is changed in place and
     * returned as the same object.
     */
    private ArrayList<Diary> filterList(ArrayList<Diary> list) {
        int year = 0;
        int month = 0;
        int day = 0;

        Calendar calendar = Calendar.getInstance();

        for (int i = 0; i < list.size(); i++) {
            Diary diary = list.get(i);
            calendar.setTimeInMillis(diary.getDate());
            int nday = calendar.get(Calendar.DAY_OF_MONTH);
            int nmonth = calendar.get(Calendar.MONTH);
            int nyear = calendar.get(Calendar.YEAR);
            if (year != nyear || month != nmonth || nday != day) {
                year = nyear;
                month = nmonth;
                day = nday;
                diary.showDay(year, month + 1, day);
            }
        }
        return list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The direction is recorded even when a load is already running, and the new request is
        // skipped in that case.
        mPullingDown = true;
        if (!isLoading()) {
            setLoading(true);
            loadFromServer(DEFAULT_PAGE, PAGE_SIZE);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When mPage has passed mTotal there is nothing to fetch. Ending the refresh is posted to
        // the list's queue so it runs after this callback returns.
        if (mPage <= mTotal) {
            mPullingDown = false;
            loadFromServer(mPage, PAGE_SIZE);
        } else {
            mList.post(new Runnable() {
                @Override
                public void run() {
                    mList.onRefreshComplete();
                }
            });
        }
    }

    private Parcelable mState;
    private static final String LIST_STATE = "listState";

    /**
     * Keeps the saved scroll state only; it is applied later by loadListData or onResume, once the
     * list has an adapter.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(LIST_STATE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mList != null && mList.getRefreshableView() != null) {
            // Also stored in mState, so an onResume that follows without re-creating the view
            // restores the same position.
            mState = mList.getRefreshableView().onSaveInstanceState();
            outState.putParcelable(LIST_STATE, mState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mState != null) {
            mList.getRefreshableView().onRestoreInstanceState(mState);
        }
        mState = null;
        UT.Ext.commitEvent(123, "DiaryList");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView list = mList.getRefreshableView();
        if (position == 1) {
            MainActivity2.action(getActivity(), "getotheruser", Integer.valueOf(mAuthor.getId()), mAuthor.getName());
        }
        Diary diary = (Diary) list.getAdapter().getItem(position);
        if (diary != null) {
            // Scroll position is saved before leaving, so onResume can return the user to this
            // entry.
            mState = list.onSaveInstanceState();
            NewsListFragment.openNews(getActivity(), diary.toNews(), "getdiarylist", mId);
        }
    }

    @Override
    public void onDiaryClick(View v, Diary diary) {
        switch (v.getId()) {
            case R.id.btn_love:
                Toast.makeText(getActivity(), R.string.great, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
