package com.tallania.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for article, lyrics and description HTML. Its HTML5 videos go full screen through the
 * {@link VideoEnabledWebChromeClient} the screens set on it.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
