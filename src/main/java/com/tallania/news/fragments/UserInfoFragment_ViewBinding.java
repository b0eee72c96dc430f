/*
 * Fills UserInfoFragment's bound view fields from a root view and clears them again. The
 * constructor looks up each id; the required lookups fail if a view is missing or, for typed
 * lookups, has the wrong class. unbind nulls every field and can run only once per binding.
 */
package com.tallania.news.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallania.news.quanjiao.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class UserInfoFragment_ViewBinding implements Unbinder {
  private UserInfoFragment target;

  @UiThread
  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    target.mMagicIndicator = Utils.findRequiredViewAsType(source, R.id.magic_indicator, "field 'mMagicIndicator'", MagicIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.userViewPager, "field 'mViewPager'", ViewPager.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitleTv'", TextView.class);
    target.mRight_tv = Utils.findRequiredViewAsType(source, R.id.toolbarRight_tv, "field 'mRight_tv'", TextView.class);
    target.mDeleteBt = Utils.findRequiredViewAsType(source, R.id.deleteBt, "field 'mDeleteBt'", TextView.class);
    // The bottom toolbar is used as a plain View, so it is looked up without a type check.
    target.mBottom_toolbar = Utils.findRequiredView(source, R.id.bottom_toolbar, "field 'mBottom_toolbar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMagicIndicator = null;
    target.mViewPager = null;
    target.mTitleTv = null;
    target.mRight_tv = null;
    target.mDeleteBt = null;
    target.mBottom_toolbar = null;
  }
}
