/*
 * Binds PhotoUploadActivity's six @BindView fields to views found by id under a root view, and
 * sets them back to null on unbind. A missing view or one of the wrong type fails during
 * construction, before the activity uses the fields.
 */
package com.tallania.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallania.news.quanjiao.R;

public class PhotoUploadActivity_ViewBinding implements Unbinder {
  private PhotoUploadActivity target;

  @UiThread
  public PhotoUploadActivity_ViewBinding(PhotoUploadActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PhotoUploadActivity_ViewBinding(PhotoUploadActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // string names the field in that message.
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content_Et, "field 'mContent'", EditText.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title_Et, "field 'mTitle'", EditText.class);
    target.mBackBt = Utils.findRequiredViewAsType(source, R.id.titlebar_bt, "field 'mBackBt'", ImageView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mTitlebar_text = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitlebar_text'", TextView.class);
    target.mTitlebar_rTv = Utils.findRequiredViewAsType(source, R.id.toolbarRight_tv, "field 'mTitlebar_rTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PhotoUploadActivity target = this.target;
    // Unbinding is allowed only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;
    target.mTitle = null;
    target.mBackBt = null;
    target.mRecyclerView = null;
    target.mTitlebar_text = null;
    target.mTitlebar_rTv = null;
  }
}
