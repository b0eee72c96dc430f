/*
 * Binds the views of DiaryDetailFragment's layout to its fields by id, and clears them again. The
 * constructor looks up all nine views in the source view. findRequiredView and
 * findRequiredViewAsType fail when an id is absent or a view has another type, so the inflated
 * layout must contain every one. The ids are taken from several R classes, and each must resolve
 * to the id used in that layout. unbind nulls the fields and may run only once.
 */
package com.tallania.news.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.yalantis.ucrop.R;

public class DiaryDetailFragment_ViewBinding implements Unbinder {
  private DiaryDetailFragment target;

  @UiThread
  public DiaryDetailFragment_ViewBinding(DiaryDetailFragment target, View source) {
    this.target = target;

    // The title id comes from the imported R class, while the others are named through fully
    // qualified R classes.
    target.mViewTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mViewTitle'", TextView.class);
    target.mViewDate = Utils.findRequiredViewAsType(source, com.tallania.news.quanjiao.R.id.date, "field 'mViewDate'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, com.tallania.news.quanjiao.R.id.web_news, "field 'mWebView'", WebView.class);
    target.mViewLoading = Utils.findRequiredView(source, com.luck.picture.lib.R.id.loading, "field 'mViewLoading'");
    target.mViewReload = Utils.findRequiredView(source, com.tallania.news.quanjiao.R.id.reload_layout, "field 'mViewReload'");
    target.mbtnLove = Utils.findRequiredViewAsType(source, com.tallania.news.quanjiao.R.id.btn_love, "field 'mbtnLove'", ImageView.class);
    target.mbtnShare = Utils.findRequiredViewAsType(source, com.tallania.news.quanjiao.R.id.btn_share, "field 'mbtnShare'", ImageView.class);
    target.mReloadTv = Utils.findRequiredViewAsType(source, com.tallania.news.quanjiao.R.id.reload_tv, "field 'mReloadTv'", TextView.class);
    target.mReloadBt = Utils.findRequiredView(source, com.tallania.news.quanjiao.R.id.reload_bt, "field 'mReloadBt'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DiaryDetailFragment target = this.target;
    // The target is moved to a local and the field nulled before clearing, so a second unbind
    // fails at once with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewTitle = null;
    target.mViewDate = null;
    target.mWebView = null;
    target.mViewLoading = null;
    target.mViewReload = null;
    target.mbtnLove = null;
    target.mbtnShare = null;
    target.mReloadTv = null;
    target.mReloadBt = null;
  }
}
