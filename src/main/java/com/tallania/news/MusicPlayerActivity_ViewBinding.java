/*
 * Wires MusicPlayerActivity's view fields to views in its layout and later drops them, as a
 * butterknife Unbinder. The constructor looks up each id under the source view and writes the
 * result into the matching field of the target, so those fields cannot be private.
 * Utils.findRequiredViewAsType and findRequiredView fail with an exception that names the field
 * when a view is missing or has the wrong type, so the layout must contain every id listed here.
 * unbind sets all of those fields back to null and can succeed once per binding.
 */
package com.tallania.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.ListViewForScrollView;
import com.tallania.news.view.VideoEnabledWebView;

public class MusicPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which sets it to null and uses that null to detect a second call.
   */
  private MusicPlayerActivity target;

  @UiThread
  public MusicPlayerActivity_ViewBinding(MusicPlayerActivity target) {
    // Uses the window's decor view as the search root, so the whole activity tree is searched;
    // this needs setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MusicPlayerActivity_ViewBinding(MusicPlayerActivity target, View source) {
    this.target = target;

    // The quoted text is the field description used in the failure message when a lookup fails.
    target.mTitlebar_bt = Utils.findRequiredViewAsType(source, R.id.titlebar_bt, "field 'mTitlebar_bt'", ImageButton.class);
    target.mStopButton = Utils.findRequiredViewAsType(source, R.id.stopButton, "field 'mStopButton'", ImageButton.class);
    target.mStartButton = Utils.findRequiredViewAsType(source, R.id.startButton, "field 'mStartButton'", ImageButton.class);
    target.mMusic_time = Utils.findRequiredViewAsType(source, R.id.music_time, "field 'mMusic_time'", TextView.class);
    target.mMusic_date = Utils.findRequiredViewAsType(source, R.id.music_date, "field 'mMusic_date'", TextView.class);
    target.mMusic_reder = Utils.findRequiredViewAsType(source, R.id.music_reder, "field 'mMusic_reder'", TextView.class);
    target.mCurrent_time = Utils.findRequiredViewAsType(source, R.id.current_time, "field 'mCurrent_time'", TextView.class);
    target.mTitlebar_text = Utils.findRequiredViewAsType(source, R.id.titlebar_text, "field 'mTitlebar_text'", TextView.class);
    // Ids and field names do not always match: music_from goes to mMusic_author and author_img to
    // mMusic_img, so search by the id when tracing a view.
    target.mMusic_author = Utils.findRequiredViewAsType(source, R.id.music_from, "field 'mMusic_author'", TextView.class);
    target.mMusicName = Utils.findRequiredViewAsType(source, R.id.music_name, "field 'mMusicName'", TextView.class);
    target.mMusicName1 = Utils.findRequiredViewAsType(source, R.id.music_name1, "field 'mMusicName1'", TextView.class);
    target.mMusic_desc = Utils.findRequiredViewAsType(source, R.id.music_desc, "field 'mMusic_desc'", TextView.class);
    target.mReloadTv = Utils.findRequiredViewAsType(source, R.id.reload_tv, "field 'mReloadTv'", TextView.class);
    // The reload button, author block, loading view and reload layout are bound as plain View with
    // no type check.
    target.mReloadBt = Utils.findRequiredView(source, R.id.reload_bt, "field 'mReloadBt'");
    target.mAuthor_info = Utils.findRequiredView(source, R.id.author_info, "field 'mAuthor_info'");
    target.mAuthorLogo = Utils.findRequiredViewAsType(source, R.id.author_logo, "field 'mAuthorLogo'", CircleImageView.class);
    target.mAuthorName = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'mAuthorName'", TextView.class);
    target.mbtnAttention = Utils.findRequiredViewAsType(source, R.id.btn_attention, "field 'mbtnAttention'", TextView.class);
    // Both the lyrics and the author description are VideoEnabledWebView instances.
    target.mWebView_lrc = Utils.findRequiredViewAsType(source, R.id.music_lrc, "field 'mWebView_lrc'", VideoEnabledWebView.class);
    target.mAuthro_desc = Utils.findRequiredViewAsType(source, R.id.author_desc, "field 'mAuthro_desc'", VideoEnabledWebView.class);
    target.mViewLoading = Utils.findRequiredView(source, R.id.list_loading_view, "field 'mViewLoading'");
    target.mViewReload = Utils.findRequiredView(source, R.id.reload_layout, "field 'mViewReload'");
    target.mMusic_img = Utils.findRequiredViewAsType(source, R.id.author_img, "field 'mMusic_img'", ImageView.class);
    target.mBtn_love = Utils.findRequiredViewAsType(source, R.id.btn_love, "field 'mBtn_love'", ImageView.class);
    target.mbtnCollect = Utils.findRequiredViewAsType(source, R.id.btn_collect, "field 'mbtnCollect'", ImageView.class);
    target.mbtnComment = Utils.findRequiredViewAsType(source, R.id.btn_comment, "field 'mbtnComment'", ImageView.class);
    target.mBtn_share = Utils.findRequiredViewAsType(source, R.id.btn_share, "field 'mBtn_share'", ImageView.class);
    // The four share entries are LinearLayout containers, not buttons.
    target.mbtnShareWeixin = Utils.findRequiredViewAsType(source, R.id.shareToWeixin, "field 'mbtnShareWeixin'", LinearLayout.class);
    target.mbtnShareQQ = Utils.findRequiredViewAsType(source, R.id.shareToQQ, "field 'mbtnShareQQ'", LinearLayout.class);
    target.mbtnShareSina = Utils.findRequiredViewAsType(source, R.id.shareToSina, "field 'mbtnShareSina'", LinearLayout.class);
    target.mbtnShareMore = Utils.findRequiredViewAsType(source, R.id.shareMore, "field 'mbtnShareMore'", LinearLayout.class);
    // The related, ad and comment lists are ListViewForScrollView instances that sit in the layout
    // with the music_scroll ScrollView bound below.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", ListViewForScrollView.class);
    target.tuijian = Utils.findRequiredViewAsType(source, R.id.tuijian, "field 'tuijian'", TextView.class);
    target.mAd_ListView = Utils.findRequiredViewAsType(source, R.id.ad_list, "field 'mAd_ListView'", ListViewForScrollView.class);
    target.mMusicProgress = Utils.findRequiredViewAsType(source, R.id.music_progress, "field 'mMusicProgress'", SeekBar.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.music_scroll, "field 'mScrollView'", ScrollView.class);
    target.mComment_ListView = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'mComment_ListView'", ListViewForScrollView.class);
    target.pinglun = Utils.findRequiredViewAsType(source, R.id.pinglun, "field 'pinglun'", TextView.class);
    target.comment_empty = Utils.findRequiredViewAsType(source, R.id.comment_empty, "field 'comment_empty'", TextView.class);
    target.mPostCommentBt = Utils.findRequiredViewAsType(source, R.id.post_comment, "field 'mPostCommentBt'", ImageView.class);
    target.mLoadmoreBt = Utils.findRequiredViewAsType(source, R.id.comment_loadmore, "field 'mLoadmoreBt'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicPlayerActivity target = this.target;
    // A second unbind on the same binding throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call reaches the guard above.
    this.target = null;

    // Every field set in the constructor is nulled so the activity no longer holds its views; a
    // field added to the constructor needs a matching line here.
    target.mTitlebar_bt = null;
    target.mStopButton = null;
    target.mStartButton = null;
    target.mMusic_time = null;
    target.mMusic_date = null;
    target.mMusic_reder = null;
    target.mCurrent_time = null;
    target.mTitlebar_text = null;
    target.mMusic_author = null;
    target.mMusicName = null;
    target.mMusicName1 = null;
    target.mMusic_desc = null;
    target.mReloadTv = null;
    target.mReloadBt = null;
    target.mAuthor_info = null;
    target.mAuthorLogo = null;
    target.mAuthorName = null;
    target.mbtnAttention = null;
    target.mWebView_lrc = null;
    target.mAuthro_desc = null;
    target.mViewLoading = null;
    target.mViewReload = null;
    target.mMusic_img = null;
    target.mBtn_love = null;
    target.mbtnCollect = null;
    target.mbtnComment = null;
    target.mBtn_share = null;
    target.mbtnShareWeixin = null;
    target.mbtnShareQQ = null;
    target.mbtnShareSina = null;
    target.mbtnShareMore = null;
    target.mList = null;
    target.tuijian = null;
    target.mAd_ListView = null;
    target.mMusicProgress = null;
    target.mScrollView = null;
    target.mComment_ListView = null;
    target.pinglun = null;
    target.comment_empty = null;
    target.mPostCommentBt = null;
    target.mLoadmoreBt = null;
  }
}
