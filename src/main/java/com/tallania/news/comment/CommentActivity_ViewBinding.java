/*
 * Binds four views of a CommentActivity to its fields by id and clears them again on unbind. The
 * one-argument constructor searches the activity's window decor view, and the two-argument one
 * searches the given root view. Each lookup throws, naming the field, when the id is missing or
 * the view has another type.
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

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target, View source) {
    this.target = target;

    // The quoted field description is used only in the exception message when this lookup fails.
    target.mBackBt = Utils.findRequiredViewAsType(source, R.id.backbt, "field 'mBackBt'", ImageButton.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'mTitleTv'", TextView.class);
    target.mPostComment = Utils.findRequiredViewAsType(source, R.id.post_replay, "field 'mPostComment'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.replay_list, "field 'mRecyclerView'", RecyclerViewWithFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind throws instead of running again.
    this.target = null;

    target.mBackBt = null;
    target.mTitleTv = null;
    target.mPostComment = null;
    target.mRecyclerView = null;
  }
}
