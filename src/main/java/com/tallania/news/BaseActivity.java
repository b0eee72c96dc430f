package com.tallania.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: beforeInit() runs before any content view is set, then the layout
 * of getLayoutId() is set (none for 0) and its views bound, then initView(). The views are bound
 * again whenever a subclass sets a content view by id itself, so bound fields always point at the
 * views on screen.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder mUnbinder;

    public abstract int getLayoutId();

    public abstract void initView();

    /** Runs before the content view is set, e.g. to request window features. */
    protected void beforeInit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beforeInit();
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initView();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        mUnbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final Unbinder unbinder = mUnbinder;
        mUnbinder = null;
        if (unbinder != null) {
            // Some screens still use bound views after super.onDestroy() (NewsDetailActivity
            // destroys its WebView there), so the fields are cleared once onDestroy is over.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    unbinder.unbind();
                }
            });
        }
    }
}
