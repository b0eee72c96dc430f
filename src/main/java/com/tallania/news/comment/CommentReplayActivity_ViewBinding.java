/*
 * Binds the four @BindView fields of CommentReplayActivity to views found by id under a root view,
 * and clears them on unbind. findRequiredViewAsType throws if a view is missing or has the wrong
 * type, and names the field in its message.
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

public class CommentReplayActivity_ViewBinding implements Unbinder {
  private CommentReplayActivity target;

  @UiThread
  public CommentReplayActivity_ViewBinding(CommentReplayActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentReplayActivity_ViewBinding(CommentReplayActivity target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'mTitleTv'", TextView.class);
    target.mBackBt = Utils.findRequiredViewAsType(source, R.id.backbt_left, "field 'mBackBt'", ImageButton.class);
    target.mPostComment = Utils.findRequiredViewAsType(source, R.id.post_replay, "field 'mPostComment'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.replay_list, "field 'mRecyclerView'", RecyclerViewWithFooter.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommentReplayActivity target = this.target;
    // unbind nulls the target along with the fields, so a second call throws here instead of
    // touching a released activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleTv = null;
    target.mBackBt = null;
    target.mPostComment = null;
    target.mRecyclerView = null;
  }
}
