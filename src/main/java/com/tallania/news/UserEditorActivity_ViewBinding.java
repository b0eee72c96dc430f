/*
 * Binds the user editor screen's layout views onto fields of a UserEditorActivity, and later
 * clears them. The constructor looks up each view by resource id inside a source view and, for
 * most of them, casts it to a widget class. unbind nulls the same fields and may run only once for
 * each binding.
 */
package com.tallania.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallania.news.quanjiao.R;

public class UserEditorActivity_ViewBinding implements Unbinder {
  private UserEditorActivity target;

  @UiThread
  public UserEditorActivity_ViewBinding(UserEditorActivity target) {
    // The window's decor view spans the whole activity layout, so every id is searched there. This
    // must run after the content view is set, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserEditorActivity_ViewBinding(UserEditorActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is not under source. The AsType calls also throw if the view is
    // not of the given class. The quoted string names the field in that error.
    target.mBackBt = Utils.findRequiredViewAsType(source, R.id.titlebar_bt, "field 'mBackBt'", ImageButton.class);
    target.mAccountTv = Utils.findRequiredViewAsType(source, R.id.accountTv, "field 'mAccountTv'", TextView.class);
    target.mUserSexTv = Utils.findRequiredViewAsType(source, R.id.usersexTv, "field 'mUserSexTv'", TextView.class);
    target.mNickNameTv = Utils.findRequiredViewAsType(source, R.id.nicknameTv, "field 'mNickNameTv'", TextView.class);
    target.mUserDescTv = Utils.findRequiredViewAsType(source, R.id.userdescTv, "field 'mUserDescTv'", TextView.class);
    target.mUserLogoIv = Utils.findRequiredViewAsType(source, R.id.userlogoIv, "field 'mUserLogoIv'", ImageView.class);
    target.mUserBgIvl = Utils.findRequiredViewAsType(source, R.id.userbgIv, "field 'mUserBgIvl'", ImageView.class);
    // These five action views are bound as plain View, so any widget type in the layout is
    // accepted for them.
    target.mAction_userbg = Utils.findRequiredView(source, R.id.action_userbg, "field 'mAction_userbg'");
    target.mAction_nickname = Utils.findRequiredView(source, R.id.action_editor_nickname, "field 'mAction_nickname'");
    target.mAction_desc = Utils.findRequiredView(source, R.id.action_editor_desc, "field 'mAction_desc'");
    target.mAction_sex = Utils.findRequiredView(source, R.id.action_editor_sex, "field 'mAction_sex'");
    target.mAction_userlogo = Utils.findRequiredView(source, R.id.action_userlogo, "field 'mAction_userlogo'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UserEditorActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackBt = null;
    target.mAccountTv = null;
    target.mUserSexTv = null;
    target.mNickNameTv = null;
    target.mUserDescTv = null;
    target.mUserLogoIv = null;
    target.mUserBgIvl = null;
    target.mAction_userbg = null;
    target.mAction_nickname = null;
    target.mAction_desc = null;
    target.mAction_sex = null;
    target.mAction_userlogo = null;
  }
}
