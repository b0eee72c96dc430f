package com.tallania.news.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Client of the article WebViews: shows the page's ProgressBar while a page loads and hides it
 * when the page has finished.
 */
public class MyWebViewClient extends WebViewClient {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    public MyWebViewClient(WebView webView, ProgressBar progressBar) {
        mWebView = webView;
        mProgressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        // The article may have grown once its images arrived.
        if (mWebView != null) {
            mWebView.requestLayout();
        }
    }
}
