/*
 * Shows one web page in a ShowImageWebView and hides chosen page elements once it has loaded.
 * newInstance stores the URL and tag in the argument bundle. onCreateView inflates the layout,
 * sets up the WebView and shows the loading view. onActivityCreated then reads the arguments,
 * attaches the two clients and starts the load, so it depends on the fields onCreateView has set.
 * The loading view is shown on each page start and hidden on page finish or when progress reaches
 * 100, when the script from getDomOperationStatements is also run in the page.
 */
package com.tallania.news.fragments;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallania.news.quanjiao.R;
import com.tallania.news.view.ShowImageWebView;
import com.ut.UT;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.fenvedor.library.debug.DEBUG;

public class WebViewFragment extends BaseFragment {

    private ShowImageWebView mWebView;

    private String mUrl;
    private String mTag;

    private View mViewLoading;

    private static final String KEY_URL = "key_url";
    private static final String KEY_TAG = "key_tag";
    private static final String TAG = "WebViewFragment";

    /**
     * Use this to create the fragment: onActivityCreated reads the URL and tag from the bundle
     * built here, and a fragment made any other way has no arguments to read.
     */
    public static WebViewFragment newInstance(String url, String tag){
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TAG, tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutID() {
        return 0;
    }

    @Override
    protected void init() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent the layout's root layout parameters are not resolved against the
        // container; the fragment system attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_help, null);
        // A view built again (back from the back stack) brings a new WebView; the old one goes.
        if (mWebView != null) {
            mWebView.destroy();
        }
        mWebView = (ShowImageWebView)view.findViewById(R.id.web_news);
        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        // Every load goes to the network; cached responses are not used.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Together with overview mode below, the page is laid out at its own viewport width and
        // then zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);

        mViewLoading = view.findViewById(R.id.list_loading_view);
        showLoading(true);

        return view;
    }

    public void showLoading(boolean isLoading){
        // INVISIBLE rather than GONE keeps the loading view's space in the layout.
        mViewLoading.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        mUrl = args.getString(KEY_URL);
        mTag = args.getString(KEY_TAG);

        // The event string is TAG followed directly by the tag, so tag "video" gives
        // "WebViewFragmentvideo" and a null tag gives "WebViewFragmentnull".
        UT.Ext.commitEvent(123, TAG+mTag);

        mWebView.requestFocus();
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(mSearchChromeClient);

        loadUrl();
    }

    /**
     * Built along with the fragment itself, so it already exists when onActivityCreated attaches
     * it.
     */
    private WebChromeClient mSearchChromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            DEBUG.e(TAG, "on page progress changed and progress is "+newProgress);

            if(newProgress == 100){
                // Loading a javascript: URL runs the script in the current page instead of
                // navigating away; the script calls $, so it only acts on pages that define it.
                mWebView.loadUrl(getDomOperationStatements());
                showLoading(false);
            }
        }
    };

    private void loadUrl(){
        mWebView.loadUrl(mUrl);
    }

    @Override
    public void onResume() {
        // WebView.onResume is public from API 11 on. It is looked up by reflection, any failure is
        // only printed, and super.onResume runs either way.
        if (mWebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = mWebView.getClass().getMethod("onResume");
                method.invoke(mWebView, (Object[]) null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDetach() {
        super.onDetach();
        if(mWebView != null) {
            // Reloads and then destroys the WebView when the fragment leaves its activity; after
            // destroy this WebView must not be used again.
            mWebView.reload();
            mWebView.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * Builds one javascript: URL whose code waits for document ready through $(function), sets the
     * top of #wrapper to 0 and hides each selector passed to screenFilter. To hide another
     * element, add a screenFilter line before the closing line. It reads no fields, so it can be
     * called at any time.
     */
    public static String getDomOperationStatements(){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:$(function(){");
        stringBuilder.append("$('#wrapper').css('top','0');");
        // 去除新闻列表 刷新头
        stringBuilder.append("(function(){function screenFilter(dom){$(dom).hide();};");
        stringBuilder.append("screenFilter('.iscroll_header');");
        stringBuilder.append("screenFilter('.listTransBottom');");
        stringBuilder.append("screenFilter('.toposBAKFDGg');");
        stringBuilder.append("screenFilter('.osBAKFDGg');");

        stringBuilder.append("screenFilter('.column_2');");
        stringBuilder.append("screenFilter('.play_page_header');");
        // Closes the inner function, calls it, and then closes the ready callback, so it must stay
        // the last piece appended.
        stringBuilder.append("})()});");
        return stringBuilder.toString();
    }


    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is switched on again at both page start and page finish, matching the
            // setting made in onCreateView.
            view.getSettings().setJavaScriptEnabled(true);

            super.onPageFinished(view, url);
            showLoading(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            showLoading(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
