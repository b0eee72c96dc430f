package com.tallania.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of WebViewFragment (layout fragment_help, id web_news). The fragment sets its
 * settings and clients itself.
 */
public class ShowImageWebView extends WebView {

    public ShowImageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
