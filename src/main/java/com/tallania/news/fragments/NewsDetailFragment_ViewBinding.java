/*
 * Connects NewsDetailFragment's view fields to the views of its inflated layout, and clears them
 * again. The constructor looks up each view by id in source and assigns it directly to a field of
 * the target. unbind nulls the same fields and drops the target reference, so each binding can be
 * unbound only once.
 */
package com.tallania.news.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.ListViewForScrollView;
import com.tallania.news.view.VideoEnabledWebView;

public class NewsDetailFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound; unbind sets this to null, which makes a second unbind call fail.
   */
  private NewsDetailFragment target;

  @UiThread
  public NewsDetailFragment_ViewBinding(NewsDetailFragment target, View source) {
    this.target = target;

    // Fields bound with findRequiredView are plain View, so no type is checked for them.
    target.mViewLoading = Utils.findRequiredView(source, R.id.list_loading_view, "field 'mViewLoading'");
    target.mViewReload = Utils.findRequiredView(source, R.id.reload_layout, "field 'mViewReload'");
    target.mReloadBt = Utils.findRequiredView(source, R.id.reload_bt, "field 'mReloadBt'");
    target.mbtnShare = Utils.findRequiredView(source, R.id.btn_share, "field 'mbtnShare'");
    target.mAuthor_info = Utils.findRequiredView(source, R.id.author_info, "field 'mAuthor_info'");
    // findRequiredViewAsType also casts the found view to the given class, so a layout element of
    // another type fails here instead of later, when the field is used.
    target.mbtnLove = Utils.findRequiredViewAsType(source, R.id.btn_love, "field 'mbtnLove'", ImageView.class);
    target.mbtnComment = Utils.findRequiredViewAsType(source, R.id.btn_comment, "field 'mbtnComment'", ImageView.class);
    target.mbtnSize = Utils.findRequiredViewAsType(source, R.id.btn_size, "field 'mbtnSize'", ImageView.class);
    target.mbtnCollect = Utils.findRequiredViewAsType(source, R.id.btn_collect, "field 'mbtnCollect'", ImageView.class);
    target.mWebProgressBar = Utils.findRequiredViewAsType(source, R.id.web_progressBar, "field 'mWebProgressBar'", ProgressBar.class);
    target.mLoveTv = Utils.findRequiredViewAsType(source, R.id.loveTv, "field 'mLoveTv'", TextView.class);
    target.mVisitTv = Utils.findRequiredViewAsType(source, R.id.visitTv, "field 'mVisitTv'", TextView.class);
    target.tuijian = Utils.findRequiredViewAsType(source, R.id.tuijian, "field 'tuijian'", TextView.class);
    target.mbtnShareWeixin = Utils.findRequiredViewAsType(source, R.id.shareToWeixin, "field 'mbtnShareWeixin'", LinearLayout.class);
    target.mbtnShareQQ = Utils.findRequiredViewAsType(source, R.id.shareToQQ, "field 'mbtnShareQQ'", LinearLayout.class);
    target.mbtnShareSina = Utils.findRequiredViewAsType(source, R.id.shareToSina, "field 'mbtnShareSina'", LinearLayout.class);
    target.mbtnShareMore = Utils.findRequiredViewAsType(source, R.id.shareMore, "field 'mbtnShareMore'", LinearLayout.class);
    target.mbtnAttention = Utils.findRequiredViewAsType(source, R.id.btn_attention, "field 'mbtnAttention'", TextView.class);
    target.mReloadTv = Utils.findRequiredViewAsType(source, R.id.reload_tv, "field 'mReloadTv'", TextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTv'", TextView.class);
    target.mAuthorLogo = Utils.findRequiredViewAsType(source, R.id.author_logo, "field 'mAuthorLogo'", CircleImageView.class);
    target.mDateTv = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDateTv'", TextView.class);
    target.mAuthorName = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'mAuthorName'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.news_scroll, "field 'mScrollView'", ScrollView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.web_news, "field 'mWebView'", VideoEnabledWebView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ListViewForScrollView.class);
    target.mAd_ListView = Utils.findRequiredViewAsType(source, R.id.ad_list, "field 'mAd_ListView'", ListViewForScrollView.class);
    target.noneVideoView = Utils.findRequiredView(source, R.id.nonVideoLayout, "field 'noneVideoView'");
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoView'", ViewGroup.class);
    target.mPostCommentBt = Utils.findRequiredViewAsType(source, R.id.post_comment, "field 'mPostCommentBt'", ImageView.class);
    target.pinglun = Utils.findRequiredViewAsType(source, R.id.pinglun, "field 'pinglun'", TextView.class);
    target.mComment_ListView = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'mComment_ListView'", ListViewForScrollView.class);
    target.comment_empty = Utils.findRequiredViewAsType(source, R.id.comment_empty, "field 'comment_empty'", TextView.class);
    target.mLoadmoreBt = Utils.findRequiredViewAsType(source, R.id.comment_loadmore, "field 'mLoadmoreBt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsDetailFragment target = this.target;
    // A second call throws instead of silently doing nothing, since the target reference was
    // already dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binding stops holding the fragment.
    this.target = null;

    // Each field set in the constructor is nulled here, so the fragment holds no references to the
    // old views once its view is torn down.
    target.mViewLoading = null;
    target.mViewReload = null;
    target.mReloadBt = null;
    target.mbtnShare = null;
    target.mAuthor_info = null;
    target.mbtnLove = null;
    target.mbtnComment = null;
    target.mbtnSize = null;
    target.mbtnCollect = null;
    target.mWebProgressBar = null;
    target.mLoveTv = null;
    target.mVisitTv = null;
    target.tuijian = null;
    target.mbtnShareWeixin = null;
    target.mbtnShareQQ = null;
    target.mbtnShareSina = null;
    target.mbtnShareMore = null;
    target.mbtnAttention = null;
    target.mReloadTv = null;
    target.mTitleTv = null;
    target.mAuthorLogo = null;
    target.mDateTv = null;
    target.mAuthorName = null;
    target.mScrollView = null;
    target.mWebView = null;
    target.mList = null;
    target.mAd_ListView = null;
    target.noneVideoView = null;
    target.videoView = null;
    target.mPostCommentBt = null;
    target.pinglun = null;
    target.mComment_ListView = null;
    target.comment_empty = null;
    target.mLoadmoreBt = null;
  }
}
