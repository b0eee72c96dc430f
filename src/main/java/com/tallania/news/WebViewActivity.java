package com.tallania.news;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallania.news.fragments.WebViewFragment;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

/**
 * Shows a web page: the String extra "key_url", in a WebViewFragment under a title bar with the
 * title of the optional News extra "news". Opened from a push message of a type the app has no
 * own screen for.
 */
public class WebViewActivity extends BaseActivity {

    public static final String KEY_URL = "key_url";
    public static final String KEY_NEWS = "news";
    private static final String TAG = "WebViewActivity";

    @Override
    public int getLayoutId() {
        return R.layout.views_webview;
    }

    @Override
    public void initView() {
        TextView title = (TextView) findViewById(R.id.views_title_text);
        News news = getIntent().getParcelableExtra(KEY_NEWS);
        if (news != null && !TextUtils.isEmpty(news.getTitle())) {
            title.setText(news.getTitle());
        } else {
            title.setText(R.string.app_name);
        }
        findViewById(R.id.views_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra(KEY_URL);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.views_web_container, WebViewFragment.newInstance(url, TAG))
                .commit();
    }
}
