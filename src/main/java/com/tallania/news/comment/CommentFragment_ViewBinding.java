/*
 * Binds CommentFragment's annotated view fields to views in an inflated layout and clears them
 * again. The constructor looks up each id in source and assigns the result to the matching field,
 * and unbind nulls those same fields. unbind may run only once per binding.
 */
package com.tallania.news.comment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallania.news.quanjiao.R;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

public class CommentFragment_ViewBinding implements Unbinder {
  private CommentFragment target;

  @UiThread
  public CommentFragment_ViewBinding(CommentFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has a
    // different type, and names the field in the message.
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'mTitleTv'", TextView.class);
    target.mBackBt_left = Utils.findRequiredViewAsType(source, R.id.backbt_left, "field 'mBackBt_left'", ImageButton.class);
    target.mBackBt_right = Utils.findRequiredViewAsType(source, R.id.backbt_right, "field 'mBackBt_right'", ImageButton.class);
    target.mPostComment = Utils.findRequiredViewAsType(source, R.id.post_replay, "field 'mPostComment'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.replay_list, "field 'mRecyclerView'", RecyclerViewWithFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mBackBt_left = null;
    target.mBackBt_right = null;
    target.mPostComment = null;
    target.mRecyclerView = null;
  }
}
