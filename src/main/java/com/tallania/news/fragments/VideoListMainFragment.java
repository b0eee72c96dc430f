/*
 * Fetches the video category list from the server and builds one NewsListFragment tab per category
 * in a TabHost and ViewPager through TabsAdapter, with a background image taken from the response.
 * onCreateView inflates the layout and finds the widgets; onActivityCreated starts loadFromServer.
 * onHttpFinished parses the reply and either builds the tabs or shows a reload panel whose button
 * retries. mHttpHelper doubles as the in-flight flag: it is non-null while a request is out and
 * set back to null when one finishes, so repeat loads are ignored meanwhile. onPageSelected
 * scrolls the horizontal tab strip to keep the selected tab in view.
 */
package com.tallania.news.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.App;
import com.tallania.news.adapter.TabsAdapter;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.Category;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import java.util.ArrayList;

public class VideoListMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, HttpHelper.HttpListener, View.OnClickListener
{
    private static final String TAG = "VideoMain";

    private ImageView mImgBg;
    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private HttpHelper mHttpHelper;
    private View mEmpty;
    private ViewPager mViewPager;
    private View mViewLoading;
    private View mViewReload;
    private TextView mReloadTv;
    private View mReloadBt;

    private HorizontalScrollView mScroll;

    public static VideoListMainFragment newInstance()
    {
        return new VideoListMainFragment();
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void init() {

    }

    public VideoListMainFragment()
    {

    }

    /**
     * Inflates fragment_video_list_main directly and wires the widgets before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_video_list_main, null);
        findWidgets(view);
        return view;
    }

    private void findWidgets(View view)
    {
        mImgBg = (ImageView) view.findViewById(R.id.img_bg);

        // A TabHost found by id needs setup() before tabs are added. Its tab bar starts hidden and
        // is shown only when there are two or more categories.
        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.getTabWidget().setVisibility(View.GONE);

        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mScroll = (HorizontalScrollView) view.findViewById(R.id.scroll);
        mEmpty = view.findViewById(R.id.no_game);

        mViewLoading = view.findViewById(R.id.loading);
        mViewLoading.setVisibility(View.INVISIBLE);

        mViewReload = view.findViewById(R.id.reload_layout);
        mReloadTv = (TextView) view.findViewById(R.id.reload_tv);
        mReloadBt = view.findViewById(R.id.reload_bt);
        // Hides the reload panel and retries; if a request is still pending, loadFromServer does
        // nothing.
        mReloadBt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showReload(false);
                loadFromServer();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        UT.Ext.commitEvent(123, "VideoMain");
        mEmpty.setVisibility(View.INVISIBLE);
        // load data from server
        showReload(false);
        loadFromServer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    public void showLoading(boolean show)
    {
        mViewLoading.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showReload(boolean show)
    {
        mViewReload.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * True while a request object exists, meaning from loadFromServer until onHttpFinished runs.
     */
    private boolean isLoading()
    {
        return (mHttpHelper != null);
    }

    private void setLoading(boolean loading)
    {
        showLoading(loading);
    }

    /**
     * The reply arrives at onHttpFinished, because this fragment is passed as the HttpHelper
     * listener.
     */
    private void loadFromServer()
    {
        if (!isLoading())
        {
            setLoading(true);
            String cmd = "getcate";
            mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
            String url = Protocol.genApiUrlServer(cmd, null, null);
            mHttpHelper.request(url);
        }
    }

    /**
     * Removes any earlier tabs before rebuilding, so a second successful load replaces the tabs
     * instead of adding more. Each tab's fragment gets the category id as "keyid" and
     * "getvideolist" as "cmd".
     */
    private void setCategoryTabs(ArrayList<Category> result)
    {
        if (mTabsAdapter != null)
            mTabsAdapter.removeAllTabs();
        int posDefault = -1;
        mTabsAdapter = new TabsAdapter(getActivity(), getChildFragmentManager(), mTabHost,
                mViewPager, this);
        for (int i = 0; i < result.size(); i++)
        {
            Category category = result.get(i);
            String name = category.getName();
            LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.category_item, null);
            TextView text1 = (TextView)view.findViewById(R.id.tv_title);
            text1.setText(name);
            Bundle args = new Bundle();
            args.putString("keyid", category.getId());
            args.putString("cmd", "getvideolist");
            mTabsAdapter.addTab(mTabHost.newTabSpec(name).setIndicator(view), NewsListFragment.class, args);
        }

        // if only one tab, hide it
        mTabsAdapter.notifyDataSetChanged();

        // With no categories the empty view is shown; with one, the tab bar stays hidden; with two
        // or more, it is shown.
        int numTab = result.size();
        if (numTab == 0)
        {
            mEmpty.setVisibility(View.VISIBLE);
        } else if (numTab == 1)
        {
            // the tab bar stays hidden
        } else
        {
            mTabHost.getTabWidget().setVisibility(View.VISIBLE);
            if (posDefault != -1)
                mTabHost.setCurrentTab(posDefault);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {

    }

    @Override
    public void onPageSelected(int page)
    {
        // Page 0 never triggers a scroll. For a later tab lying wholly or partly outside the
        // visible window [scrollX, scrollX + width], the strip scrolls so the previous tab is also
        // visible. For example, left 600 and a previous tab 200 wide give scrollTo(400).
        if (page > 0)
        {

            TabWidget tabWidget = mTabHost.getTabWidget();
            View tabV = tabWidget.getChildTabViewAt(page);
            int left = tabV.getLeft();
            int right = tabV.getRight();
            if (left < mScroll.getScrollX()
                    || right > (mScroll.getScrollX() + mScroll.getWidth()))
            {
                View tabVleft = tabWidget.getChildTabViewAt(page - 1);
                int wleft = tabVleft.getWidth();
                mScroll.scrollTo(left - wleft, 0);
            }
        }
    }

    /**
     * Needs a successful load first; before that mTabsAdapter is null.
     */
    public void removeFragments()
    {
        mTabsAdapter.removeAllTabs();
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position)
    {
        // A cancelled request returns here before anything is parsed.
        if (mHttpHelper.isCancelled())
        {
            return; // if cancelled, do nothing
        }

        ArrayList<Category> result = new ArrayList<Category>();
        Parser.ParsedResult parsedResult = Parser.parseCategoryList(json, code, result);
        // Runs before the isSuccess check, so in non-release builds a failed result has its code
        // set to ErrorMessage.E_OK first.
        testData(parsedResult, result);
        if (parsedResult.isSuccess())
        {
            // value carries the background image URL; when it is empty the current image stays,
            // and a failed load falls back to the placeholder.
            String url = parsedResult.value;
            if (!TextUtils.isEmpty(url))
            {
                Glide.with(getContext()).load(url).apply(new RequestOptions().dontAnimate().placeholder(R.drawable.img_placeholder)
                        .error(R.drawable.img_placeholder)).into(mImgBg);
            }
            this.setCategoryTabs(result);
        } else
        {
            String errMess = parsedResult.getErrorMessage();
            // Only a non-empty message replaces the reload text; otherwise the layout's own text
            // stays.
            if (!errMess.equals(""))
            {
                mReloadTv.setText(errMess);
            }
            showReload(true);
        }
        // Runs after both branches, so the spinner always stops and a new load is allowed.
        setLoading(false);
        // request finished, allow loading again
        mHttpHelper = null;
    }

    /**
     * Changes only the parsed result's code; result is not read.
     */
    private void testData(Parser.ParsedResult parsedResult,
                          ArrayList<Category> result)
    {
        if (!App.RELEASE)
        {
            if (!parsedResult.isSuccess())
            {
                parsedResult.code = ErrorMessage.E_OK;
            }
        }
    }

    @Override
    public void onClick(View v)
    {

    }
}
