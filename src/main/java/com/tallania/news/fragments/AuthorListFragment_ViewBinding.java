/*
 * Binds the views of AuthorListFragment's layout to its fields by id, and clears them again. The
 * constructor looks up each view in the source view, and findRequiredView fails when an id is
 * missing, so the layout must contain all five. unbind nulls the fields and may run only once; it
 * throws if the bindings are already cleared.
 */
package com.tallania.news.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallania.news.quanjiao.R;

public class AuthorListFragment_ViewBinding implements Unbinder {
  private AuthorListFragment target;

  @UiThread
  public AuthorListFragment_ViewBinding(AuthorListFragment target, View source) {
    this.target = target;

    target.mViewLoading = Utils.findRequiredView(source, R.id.list_loading_view, "field 'mViewLoading'");
    target.mViewReload = Utils.findRequiredView(source, R.id.reload_layout, "field 'mViewReload'");
    // mList and mReloadTv are also checked against their expected view types.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", PullToRefreshListView.class);
    target.mReloadTv = Utils.findRequiredViewAsType(source, R.id.reload_tv, "field 'mReloadTv'", TextView.class);
    target.mReloadBt = Utils.findRequiredView(source, R.id.reload_bt, "field 'mReloadBt'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthorListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewLoading = null;
    target.mViewReload = null;
    target.mList = null;
    target.mReloadTv = null;
    target.mReloadBt = null;
  }
}
