/*
 * Binds the views of a PlayerActivity2 layout into the activity's fields and later clears them.
 * The constructor looks up each view by resource id under a root view. Where a field has a
 * specific type, it casts the view to that type. It then writes the view straight into the
 * target's fields, so those fields must be reachable from this package. unbind drops the held
 * target and nulls every field the constructor set, so the activity no longer refers to the view
 * tree. A binding can be unbound only once.
 */
package com.tallania.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.jzvd.JZVideoPlayerStandard;

import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.ListViewForScrollView;
import com.tallania.news.view.VideoEnabledWebView;

/**
 * Holds the activity from construction until unbind. A null value means the bindings have already
 * been cleared.
 */
public class PlayerActivity2_ViewBinding implements Unbinder {
  private PlayerActivity2 target;

  /**
   * Uses the activity's window decor view as the lookup root. It must therefore run after the
   * activity's content view is set, or the required lookups below fail.
   */
  @UiThread
  public PlayerActivity2_ViewBinding(PlayerActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayerActivity2_ViewBinding(PlayerActivity2 target, View source) {
    // The target is stored first so that unbind can reach the same activity later.
    this.target = target;

    // findRequiredView returns a plain View. If the id is not found under source, ButterKnife
    // throws an IllegalStateException, and the quoted field description appears in its message.
    target.mViewLoading = Utils.findRequiredView(source, R.id.list_loading_view, "field 'mViewLoading'");
    target.mViewReload = Utils.findRequiredView(source, R.id.reload_layout, "field 'mViewReload'");
    // findRequiredViewAsType also casts the found view to the given class. A view of an
    // incompatible type throws IllegalStateException instead of failing later at use.
    target.mReloadTv = Utils.findRequiredViewAsType(source, R.id.reload_tv, "field 'mReloadTv'", TextView.class);
    target.mReloadBt = Utils.findRequiredView(source, R.id.reload_bt, "field 'mReloadBt'");
    // The layout id is spelled paly_backBt. It must match that resource name exactly as written.
    target.mBackBt = Utils.findRequiredViewAsType(source, R.id.paly_backBt, "field 'mBackBt'", ImageButton.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mTitleTv'", TextView.class);
    target.video_time = Utils.findRequiredViewAsType(source, R.id.video_time, "field 'video_time'", TextView.class);
    target.video_desc = Utils.findRequiredViewAsType(source, R.id.video_desc, "field 'video_desc'", TextView.class);
    // The layout element with this id must be a VideoEnabledWebView or a subclass of it, or the
    // cast check fails.
    target.mDescWebView = Utils.findRequiredViewAsType(source, R.id.video_desc_webview, "field 'mDescWebView'", VideoEnabledWebView.class);
    target.mVideoLove = Utils.findRequiredViewAsType(source, R.id.video_love, "field 'mVideoLove'", TextView.class);
    target.mVideoVisit = Utils.findRequiredViewAsType(source, R.id.video_visit, "field 'mVideoVisit'", TextView.class);
    // mList, mAd_ListView and mComment_ListView are all bound to the same custom list type, each
    // by its own id.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ListViewForScrollView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.video_scroll, "field 'mScrollView'", ScrollView.class);
    target.mShareLayout = Utils.findRequiredViewAsType(source, R.id.shareLayout, "field 'mShareLayout'", LinearLayout.class);
    target.mRetryBt = Utils.findRequiredViewAsType(source, R.id.retryBt, "field 'mRetryBt'", ImageView.class);
    target.mbtnShareWeixin = Utils.findRequiredViewAsType(source, R.id.shareToWeixin, "field 'mbtnShareWeixin'", ImageView.class);
    target.mbtnShareQQ = Utils.findRequiredViewAsType(source, R.id.shareToQQ, "field 'mbtnShareQQ'", ImageView.class);
    target.mbtnShareToFriend = Utils.findRequiredViewAsType(source, R.id.shareToFriend, "field 'mbtnShareToFriend'", ImageView.class);
    target.mbtnShareQzone = Utils.findRequiredViewAsType(source, R.id.shareToQzone, "field 'mbtnShareQzone'", ImageView.class);
    target.btn_share = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'btn_share'", ImageView.class);
    target.btn_size = Utils.findRequiredViewAsType(source, R.id.btn_size, "field 'btn_size'", ImageView.class);
    target.btn_love = Utils.findRequiredViewAsType(source, R.id.btn_love, "field 'btn_love'", ImageView.class);
    target.btn_hide = Utils.findRequiredViewAsType(source, R.id.btn_hide, "field 'btn_hide'", ImageView.class);
    target.btn_Collect = Utils.findRequiredViewAsType(source, R.id.btn_collect, "field 'btn_Collect'", ImageView.class);
    target.mbtnComment = Utils.findRequiredViewAsType(source, R.id.btn_comment, "field 'mbtnComment'", ImageView.class);
    target.info_ly = Utils.findRequiredViewAsType(source, R.id.info_ly, "field 'info_ly'", LinearLayout.class);
    target.mAd_ListView = Utils.findRequiredViewAsType(source, R.id.ad_list, "field 'mAd_ListView'", ListViewForScrollView.class);
    target.tuijian = Utils.findRequiredViewAsType(source, R.id.tuijian, "field 'tuijian'", TextView.class);
    // mAuthor_info, divider and mAuthor_ly are bound as plain Views, so any view type in the
    // layout is accepted for them.
    target.mAuthor_info = Utils.findRequiredView(source, R.id.author_info, "field 'mAuthor_info'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.mAuthor_ly = Utils.findRequiredView(source, R.id.author_ly, "field 'mAuthor_ly'");
    target.mAuthorLogo = Utils.findRequiredViewAsType(source, R.id.author_logo, "field 'mAuthorLogo'", CircleImageView.class);
    target.mAuthorName = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'mAuthorName'", TextView.class);
    target.mbtnAttention = Utils.findRequiredViewAsType(source, R.id.btn_attention, "field 'mbtnAttention'", TextView.class);
    // The video player is found by the id jc and must be a JZVideoPlayerStandard.
    target.mPlayer = Utils.findRequiredViewAsType(source, R.id.jc, "field 'mPlayer'", JZVideoPlayerStandard.class);
    target.mComment_ListView = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'mComment_ListView'", ListViewForScrollView.class);
    target.pinglun = Utils.findRequiredViewAsType(source, R.id.pinglun, "field 'pinglun'", TextView.class);
    target.comment_empty = Utils.findRequiredViewAsType(source, R.id.comment_empty, "field 'comment_empty'", TextView.class);
    target.mPostCommentBt = Utils.findRequiredViewAsType(source, R.id.post_comment, "field 'mPostCommentBt'", ImageView.class);
    target.mLoadmoreBt = Utils.findRequiredViewAsType(source, R.id.comment_loadmore, "field 'mLoadmoreBt'", TextView.class);
    // A new bound field needs a line here and a matching null assignment in unbind. Otherwise the
    // activity keeps a reference after unbinding.
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.comment_fragment, "field 'mFrameLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the reference to a local first, because this.target is cleared before the fields are
    // nulled through it.
    PlayerActivity2 target = this.target;
    // A second unbind throws instead of silently doing nothing, because the target was already set
    // to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field assigned in the constructor is nulled here in the same order. After this the
    // activity holds no view references from this binding.
    target.mViewLoading = null;
    target.mViewReload = null;
    target.mReloadTv = null;
    target.mReloadBt = null;
    target.mBackBt = null;
    target.mTitleTv = null;
    target.video_time = null;
    target.video_desc = null;
    target.mDescWebView = null;
    target.mVideoLove = null;
    target.mVideoVisit = null;
    target.mList = null;
    target.mScrollView = null;
    target.mShareLayout = null;
    target.mRetryBt = null;
    target.mbtnShareWeixin = null;
    target.mbtnShareQQ = null;
    target.mbtnShareToFriend = null;
    target.mbtnShareQzone = null;
    target.btn_share = null;
    target.btn_size = null;
    target.btn_love = null;
    target.btn_hide = null;
    target.btn_Collect = null;
    target.mbtnComment = null;
    target.info_ly = null;
    target.mAd_ListView = null;
    target.tuijian = null;
    target.mAuthor_info = null;
    target.divider = null;
    target.mAuthor_ly = null;
    target.mAuthorLogo = null;
    target.mAuthorName = null;
    target.mbtnAttention = null;
    target.mPlayer = null;
    target.mComment_ListView = null;
    target.pinglun = null;
    target.comment_empty = null;
    target.mPostCommentBt = null;
    target.mLoadmoreBt = null;
    target.mFrameLayout = null;
  }
}
