/*
 * Builds the app's dialogs: a three-option submission picker, a share sheet with an optional
 * collect toggle, an alert, a two-button ask dialog and a comment input box. Most builders are
 * static; each inflates a layout, wires click listeners, shows the dialog and returns it. The
 * share sheet is the stateful part. showShare fills mIconList and the adapter and sends a
 * collection check through HttpHelper with this instance as listener. onHttpFinished later swaps
 * the sixth icon and flips isCollection. That flow needs showShare to have run on the same
 * instance first, since the callback uses the mContext and mShareAdapter set there.
 */
package com.tallania.news.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.App;
import com.tallania.news.PhotoUploadActivity;
import com.tallania.news.YWRecordVideoActivity;
import com.tallania.news.adapter.ShareAdapter;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.model.Comment;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.share.Share;
import com.tallania.news.share.WeiboShareActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlashAlert implements HttpHelper.HttpListener{

    private static final String TAG = "FlashAlert";
    /**
     * Mirrors whether the shown article is collected. A tap on the collect item reads it to choose
     * between addcollection and delcollection, and only server responses change it.
     */
    private boolean isCollection = false;
    private OnPostComment mOnPostComment;
    private ShareAdapter mShareAdapter;
    private Context mContext;
    /**
     * Backs the share grid. Index 5 is the collect item, present only when showShare ran with
     * isDetail false.
     */
    private List<Integer> mIconList = new ArrayList<>();
    private static HttpHelper mHttpHelper;
    /**
     * Kept so that a second login request dismisses the previous dialog instead of stacking
     * another one.
     */
    private LoginFragment mLoginDialog;

    /**
     * 只用于作品系列的投稿弹框
     * @param context
     * @param content
     * @return
     */
    public static Dialog showSend(final Activity context,  String content) {
        // The icon order here must match the names array and the switch positions below: 0 text, 1
        // image, 2 video.
        final List<Integer> icons = new ArrayList<>();
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_share2, null);
        GridView gridView = (GridView) layout.findViewById(R.id.share_gridview);
        icons.add(R.drawable.weitoutiao_allshare);
        icons.add(R.drawable.image_allshare);
        icons.add(R.drawable.aiw);
        ShareAdapter adapter = new ShareAdapter(context, icons);
        adapter.setShareNames(new String[]{"文字",  "图片","视频"});
        gridView.setAdapter(adapter);
        //为每个ITEM设置点击触发事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each choice starts its target screen and then dismisses the sheet; any other
                // position just closes it.
                switch (position) {
                    case 0:
                        PhotoUploadActivity.action(context, 7, 11);
                        dlg.dismiss();
                        break;
                    case 1:
                        PhotoUploadActivity.action(context, 7, 1);
                        dlg.dismiss();
                        break;
                    case 2:
                        YWRecordVideoActivity.action(context);
                        dlg.dismiss();
                        break;
                    default:
                        dlg.dismiss();
                        break;
                }
            }
        });

        TextView tvContent = (TextView) layout.findViewById(R.id.share_title);//标题
        if (tvContent != null) {
            // TextUtils.isEmpty also covers null, so a missing content hides the title view rather
            // than showing an empty row.
            if (TextUtils.isEmpty(content)) {//如果注释为空
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setText(content);
            }
        }
        View close = layout.findViewById(R.id.btn_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }
        dlg.setCanceledOnTouchOutside(true);
        // A tap on the sheet's background cancels the dialog, in addition to the close button and
        // touches outside the window.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
        // Applied after show(), pinning the sheet to the bottom at full width, with its height
        // wrapping the content.
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }
    /**
     * 分享文章到第三方（weixin、qq）
     * @param context
     * @param news
     * @param url
     * @param content
     * @param weixin
     * @return
     */
    public Dialog showShare(final Context context, final News news, final String url, String content,
                            final IWXAPI weixin,boolean isDetail) {
        // The instance list is filled afresh, and the case numbers below depend on this order.
        mIconList.clear();
        mIconList.add(R.drawable.btn_share_weixin);
        mIconList.add(R.drawable.btn_share_friend);
        mIconList.add(R.drawable.btn_share_qq);
        mIconList.add(R.drawable.btn_share_qzone);
        mIconList.add(R.drawable.btn_share_sina);
        // With isDetail true the list stops at five items, so position 5 never exists and no
        // collection request is made.
        if (!isDetail) {
            mIconList.add(R.drawable.btn_share_nocollect);
        }
        // Stored for the toasts in onHttpFinished, which runs after this method has returned.
        mContext = context;
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The collection check runs only for a logged-in user and only when the collect item
        // exists. Its answer arrives in onHttpFinished and sets that item's icon.
        if (App.instance().getUser_2().isLogined() && !isDetail) {
            collect("checkcollection",news.getId());
        }
        View layout = inflater.inflate(R.layout.fragment_share, null);
        GridView gridView = (GridView) layout.findViewById(R.id.share_gridview);
        // A new adapter on every call replaces the one onHttpFinished notifies, so a late response
        // to an earlier sheet updates the newest one.
        mShareAdapter = new ShareAdapter(context, mIconList);
        gridView.setAdapter(mShareAdapter);
        //设置监听事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Positions 0 and 1 go to the same WeChat share and differ only in the
                        // last flag; positions 2 and 3 use the Tencent instance held by App.
                        Share.shareWX(context, weixin, news,url, false);
                        dlg.dismiss();
                        break;
                    case 1:
                        Share.shareWX(context, weixin, news,url, true);
                        dlg.dismiss();
                        break;
                    case 2:
                        Share.shareToQQ(context, news,url, App.instance().mTencent);
                        dlg.dismiss();
                        break;
                    case 3:
                        Share.shareToQzone(context, news,url, App.instance().mTencent);
                        dlg.dismiss();
                        break;
                    case 4:
                        WeiboShareActivity.action(context, news);
                        dlg.dismiss();
                        break;
                    // The sheet stays open after a collect toggle so the icon can change in place
                    // when the response arrives. A logged-out user gets the login dialog instead,
                    // and the sheet closes.
                    case 5:
                        if (App.instance().getUser_2().isLogined()) {
                            if (!isCollection) {
                                collect("addcollection",news.getId());
                            } else{
                                collect("delcollection",news.getId());
                            }
                        } else {
                            showLoginDialog(context);
                            dlg.dismiss();
                        }
                        break;
                    default:
                        dlg.dismiss();
                        break;
                }
            }
        });

        TextView tvContent = (TextView) layout.findViewById(R.id.share_title);//标题
        if (tvContent != null) {
            if (TextUtils.isEmpty(content)) {//如果注释为空
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setText(content);
            }
        }
        View close = layout.findViewById(R.id.btn_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }
        dlg.setCanceledOnTouchOutside(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.cancel();
            }
        });
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    /**
     * 弹出登录对话框
     * @param context
     */
    public void showLoginDialog(Context context) {
        // context must be a FragmentActivity, because the cast below needs its support fragment
        // manager.
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "login");
    }

    /**
     * 收藏或是取消收藏网络请求
     * @param cmd
     * @param id
     */
    private void collect(String cmd, String id) {
        // Passes this as the listener so the response reaches onHttpFinished, which branches on
        // these same cmd strings. The URL is built from cmd and the article id.
        HttpHelper  httpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, id, null);
        httpHelper.request(url);
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        // Both the initial check and an add request end with the item marked as collected on
        // success; any other failure resets it to not collected.
        if (cmd.equals("checkcollection") || cmd.equals("addcollection")) {//初始化/添加收藏
            Parser.ParsedResult result = Parser.parseCode(json, code);
            // E_COLLENTION_EXISTS (already collected) counts as success, so the icon shows
            // collected instead of resetting.
            if (!result.isSuccess() && result.code != ErrorMessage.E_COLLENTION_EXISTS) {
                mIconList.set(5,R.drawable.btn_share_nocollect);
                isCollection = false;
                mShareAdapter.notifyDataSetChanged();
                result.getErrorMessage();
            } else {
                // Only an add request shows a toast, so the silent check made when the sheet opens
                // never shows a message.
                if (cmd.equals("addcollection")) {
                    Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
                }
                // Example: a checkcollection answered with E_COLLENTION_EXISTS (827) is not a
                // success but passes the test above, so the icon becomes btn_share_collect and
                // isCollection becomes true.
                mIconList.set(5, R.drawable.btn_share_collect);
                isCollection = true;
                mShareAdapter.notifyDataSetChanged();
            }
        } else if (cmd.equals("delcollection")) {//删除收藏
            Parser.ParsedResult result = Parser.parseCode(json, code);
            // A failed removal leaves isCollection and the icon unchanged, so the next tap on the
            // item again asks for removal.
            if (result.isSuccess()) {
                Toast.makeText(mContext, "取消收藏成功", Toast.LENGTH_SHORT).show();
                isCollection = false;
                mIconList.set(5, R.drawable.btn_share_nocollect);
                mShareAdapter.notifyDataSetChanged();
            } else {
                result.getErrorMessage();
            }
        }
    }

    /**
     * 提示对话框
     *
     * @param context
     * @return
     */
    public static Dialog showAlert(Context context, String content, String ok, int layoutId, final View.OnClickListener alertOk, DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // layoutId 0 selects the default alert layout. A custom layout must contain a view with
        // the ucrop text id, because tvContent is used below without a null check.
        View layout = inflater.inflate(layoutId == 0 ? R.layout.alert_dialog_brasil : layoutId, null);
        // Asks for a minimum width far above any screen width, so the content stretches to the
        // widest the dialog window allows.
        layout.setMinimumWidth(10000);
        TextView tvContent = (TextView) layout.findViewById(com.yalantis.ucrop.R.id.text);
        tvContent.setText(content);
        TextView btnOk = (TextView) layout.findViewById(R.id.btn_ok);
        if (btnOk != null) {
            btnOk.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before alertOk runs. dismiss does not fire the
                    // cancel listener, so cancelListener only sees the close button, an outside
                    // touch or back.
                    dlg.dismiss();
                    if (alertOk != null) {
                        alertOk.onClick(v);
                    }
                }
            });
            // A null or empty ok keeps the button text defined in the layout.
            if (!TextUtils.isEmpty(ok)) {
                btnOk.setText(ok);
            }
        }
        View close = layout.findViewById(R.id.btn_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }
        dlg.setCanceledOnTouchOutside(true);
        if (cancelListener != null)
            dlg.setOnCancelListener(cancelListener);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }
    /**
     * 评论内容输入框
     *
     * @param context
     * @return
     */
    public static Dialog showPostCommentDialog (final Context context, final Comment comment, final OnPostComment postComment){
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.alert_dialog_input_comment, null);
        final EditText mInput;
        final TextView mInputOk = (TextView)view.findViewById(R.id.input_send);
        mInput = (EditText) view.findViewById(R.id.input);
        //过滤emoji表情
        InputFilter inputFilter = new InputFilter() {
            // Matches a surrogate pair in either of the two listed high-surrogate ranges, or a
            // single character in U+2600 to U+27FF.
            Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" rejects the whole inserted chunk when any character in it matches,
                // so a paste containing one match is dropped entirely. Returning null keeps the
                // input as typed.
                Matcher matcher = pattern.matcher(source);
                if (matcher.find())
                    return "";
                return null;
            }
        };
        mInput.setFilters(new InputFilter[]{inputFilter});
        mInputOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = mInput.getText().toString();
                // Only an empty string is rejected here; text made only of spaces still reaches
                // onSend.
                if (value == null || value.equals("")) {
                    Toast.makeText(context, "内容不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The callback runs before the dialog closes. With no callback the text is
                    // discarded, but the dialog still closes.
                    if (postComment != null) {
                        postComment.onSend(value,comment);
                    }
                    dlg.dismiss();
                }
            }
        });

        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(view);
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The keyboard is requested in onShow, once the dialog's window is showing, so that
        // showSoftInput has a displayed input to attach to.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dlg.show();
        return dlg;
    }

    /**
     * 认证dialog
     * @param context
     * @param content
     * @param ok
     * @param cancel
     * @param layoutId
     * @param alertOk
     * @param cancelListener
     * @return
     */
    public static Dialog showAsk(Context context, String content, String ok, String cancel, int layoutId, final View.OnClickListener alertOk,  DialogInterface.OnCancelListener cancelListener) {
        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(layoutId==0?R.layout.alert_dialog_brasil_ask:layoutId, null);
        // Same width request as showAlert. Here the text view is null-checked, so a custom layout
        // may omit it, and empty content hides it.
        layout.setMinimumWidth(10000);
        TextView tvContent = (TextView) layout.findViewById(com.yalantis.ucrop.R.id.text);
        if (tvContent != null) {
            if (TextUtils.isEmpty(content)) {//如果注释为空
                tvContent.setVisibility(View.GONE);
            } else {
                tvContent.setText(content);
            }
        }
        TextView btn = (TextView) layout.findViewById(R.id.btn_ok);
        if (btn != null) {
            btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    if (alertOk != null) {
                        alertOk.onClick(v);
                    }
                }
            });
            if (!TextUtils.isEmpty(ok)) {
                btn.setText(ok);
            }
        }
        TextView btnCancel = (TextView) layout.findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            // Both buttons call the same alertOk with the clicked view, so a caller tells ok from
            // cancel by v.getId(). Neither fires cancelListener, because both use dismiss.
            btnCancel.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    if (alertOk != null) {
                        alertOk.onClick(v);
                    }
                }
            });
            if (!TextUtils.isEmpty(cancel)) {
                btnCancel.setText(cancel);
            }
        }
        View close = layout.findViewById(R.id.btn_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel(), unlike the buttons' dismiss(), reaches cancelListener, as outside
                    // touches and back do.
                    dlg.cancel();
                }
            });
        }
        dlg.setCanceledOnTouchOutside(true);
        if (cancelListener != null)
            dlg.setOnCancelListener(cancelListener);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
        // Only the width is set to match the parent; unlike the share sheets, the gravity is left
        // as the style gives it.
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dlg;
    }

    public interface OnAlertSelectId {
        public void onClick(int which);
    }

    /**
     * Callback for showPostCommentDialog. It receives the non-empty input text and the comment
     * passed to the builder.
     */
    public interface OnPostComment {
        public void onSend(String value,Comment comment);
    }
}
