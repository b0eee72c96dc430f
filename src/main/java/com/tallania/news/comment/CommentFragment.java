/*
 * Shows one comment with its replies and lets the user reply, like, and follow the comment's
 * author. newInstance hands in the parent comment and its child comments. init then builds the
 * adapter and, outside the video layout, a header card for the parent comment. Network actions go
 * through genUserApi or postComment, and onHttpFinished branches on the command string to update
 * the list, show a toast or set the follow button. Follow state lives only in the follow button's
 * text, which setAttentionBt writes and onClick reads.
 */
package com.tallania.news.comment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.App;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.CommentReplayListAdapter;
import com.tallania.news.fragments.BaseFragment;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.Comment;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.LoadingView;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.debug.DEBUG;

public class CommentFragment extends BaseFragment implements View.OnClickListener, HttpHelper.HttpListener {

    public static final String TAG = "CommentFragment";
    protected static final int DEFAULT_PAGE = 1;
    protected static final int PAGE_SIZE = 10;
    @BindView(R.id.titleTv)
    TextView mTitleTv;
    @BindView(R.id.backbt_left)
    ImageButton mBackBt_left;
    @BindView(R.id.backbt_right)
    ImageButton mBackBt_right;
    @BindView(R.id.post_replay)
    ImageView mPostComment;
    protected HttpHelper mHttpHelper;
    private Comment comment;
    /**
     * Set in init and cleared in onDestroy; instance() returns null outside that span.
     */
    private static CommentFragment sMCommentFragment = null;

    @BindView(R.id.replay_list)
    RecyclerViewWithFooter mRecyclerView;

    private TextView mAttentionBt;
    private boolean mIsLoading;
    private List<Comment> mReplayList;
    private LoadingView mViewLoading;
    private View mViewReload;
    private CommentReplayListAdapter mAdapter;
    private TextView tipTv;
    private LoginFragment mLoginDialog;
    /**
     * True selects the video layout: no header card, and the right-hand back button instead of the
     * left one.
     */
    private boolean isVideoView;

    public static CommentFragment instance() {
        return sMCommentFragment;
    }

    /**
     * The comment, its replies and the layout flag are stored in fields, and the arguments bundle
     * stays empty.
     */
    public static CommentFragment newInstance(Comment comment, boolean isVideoView) {
        CommentFragment f = new CommentFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        f.comment = comment;
        // May be null; ininData replaces a null list with an empty one.
        f.mReplayList = comment.getChildComments();
        f.isVideoView = isVideoView;
        return f;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_comment_replay;
    }

    @Override
    protected void init() {
        sMCommentFragment = this;
        ininData();
        mBackBt_left.setOnClickListener(this);
        mBackBt_right.setOnClickListener(this);
        mPostComment.setOnClickListener(this);
    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return enter ? AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in)
                : AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
    }
    private void ininData() {
        if(mReplayList == null){
            mReplayList = new ArrayList<>();
        }
        // The adapter and the handlers below all read mReplayList, so a later add(0, ...) followed
        // by notifyDataSetChanged shows the new reply.
        mAdapter = new CommentReplayListAdapter(getActivity(), mReplayList, true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // The header is added only outside the video layout, which is why tipTv and mAttentionBt
        // stay null there.
        if(!isVideoView){
            addHeaderView();
            mBackBt_left.setVisibility(View.VISIBLE);
            mBackBt_right.setVisibility(View.GONE);
        } else {
            mBackBt_left.setVisibility(View.GONE);
            mBackBt_right.setVisibility(View.VISIBLE);
        }
        mAdapter.setOnMyItemClickListener(new RecyclerViewWithFooter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Tapping a reply opens the post dialog for that reply, so the reply sent uses the
                // dialog's comment id as parent_id.
                FlashAlert.showPostCommentDialog(getActivity(), mReplayList.get(position), new FlashAlert.OnPostComment() {
                    @Override
                    public void onSend(String value, Comment comment) {
                        postComment(comment.getResid(), comment.getId(), value);
                    }
                });
            }
        });
        mAdapter.setPostLoveListener(new CommentReplayListAdapter.onPostLoveListener() {
            @Override
            public void onPostLove(Comment comment, int position) {
                genUserApi("postcomlove", comment.getId());
            }
        });
        mAdapter.setOnLogoClickListener(new CommentReplayListAdapter.onLogoClickListener() {
            @Override
            public void onLogoClick(Comment comment) {
                MainActivity2.action(getActivity(), "getotheruser", Integer.valueOf(comment.getUid()), comment.getName());
            }
        });
        // With no replies, the footer shows the first-to-reply prompt; otherwise the title shows
        // the reply count.
        if(mReplayList.size() == 0) {
            mRecyclerView.setEnd("抢先评论");
        } else {
            mTitleTv.setText(mReplayList.size() + "回复");
        }
    }

    /**
     * Inflates the parent-comment card, fills it from comment, wires the follow, avatar and like
     * taps, and adds the card as the list header.
     */
    private void addHeaderView() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_comment2, mRecyclerView, false);
        CircleImageView ulogo = (CircleImageView) header.findViewById(R.id.user_logo);
        TextView user_name = (TextView) header.findViewById(R.id.user_name);
        final TextView content = (TextView) header.findViewById(R.id.content);
        final TextView loveNum = (TextView) header.findViewById(R.id.lovenum);
        TextView date = (TextView) header.findViewById(R.id.date);
        TextView replayNum = (TextView) header.findViewById(R.id.replaynum);
        user_name.setText(comment.getName());
        loveNum.setText("" + comment.getLoveNum());
        content.setText(comment.getContent());

        mAttentionBt = (TextView) header.findViewById(R.id.attentBt);
        tipTv = (TextView) header.findViewById(R.id.tipTv);
        // The tip label appears only when replies exist; a successful post turns it on later.
        if(mReplayList.size()>0){
            tipTv.setVisibility(View.VISIBLE);
        }
        // Starts as not followed. In this class, the real state is requested only from
        // onUserLogined.
        mAttentionBt.setText("关注");
        mAttentionBt.setOnClickListener(this);
        ulogo.setOnClickListener(this);
        // no follow button on the user's own comment
        if(App.instance().getUser_2().isLogined() && App.instance().getUser_2().getUid().equals(comment.getUid())){
            mAttentionBt.setVisibility(View.GONE);
        }
        // Liking the parent comment here uses the same "postcomlove" command as liking a reply.
        loveNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genUserApi("postcomlove", comment.getId());
            }
        });
        date.setText(comment.getDate());
        replayNum.setText(mReplayList.size() + "回复");
        // Shows the default user icon while loading and on error, with no fade.
        Glide.with(this.getActivity())
                .load(comment.getUlogo())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .placeholder(R.drawable.icon_user)
                        .error(R.drawable.icon_user)
                )
                .into(ulogo);
        mRecyclerView.addHeaderView(header);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_replay:
                if(App.instance().getUser_2().isLogined()){
                    // Sends a reply to the parent comment: postComment puts its id in parent_id
                    // and its resid in the URL.
                    FlashAlert.showPostCommentDialog(getActivity(), comment, new FlashAlert.OnPostComment() {
                        @Override
                        public void onSend(String value, Comment comment) {
                            postComment(comment.getResid(), comment.getId(), value);
                        }
                    });
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.backbt_left:
            case R.id.backbt_right:
                // Both back buttons pop this fragment off the back stack at once.
                getFragmentManager().popBackStackImmediate();
                break;
            case R.id.user_logo:
                // Opens the author's profile through the "getotheruser" command.
                MainActivity2.action(getActivity(), "getotheruser", Integer.valueOf(comment.getUid()), comment.getName());
                break;
            case R.id.attentBt:
                if(App.instance().getUser_2().isLogined()){
                    // The button text is the only record of follow state, so these strings must
                    // stay identical to the ones set in setAttentionBt.
                    if (mAttentionBt.getText().toString().equals("已关注")) {
                        genUserApi("delattention", comment.getUid());
                    } else {
                        genUserApi("addattention", comment.getUid());
                    }
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    /**
     * Dismisses any held login dialog before showing a new one through the host activity's
     * fragment manager.
     */
    public void showLoginDialog() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(getActivity().getSupportFragmentManager(), "login");
    }


    public void onUserLogined() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
        if (isVideoView) {
            // Video view has no header and so no follow button.
            return;
        }
        // The answer arrives as "checkattention" and sets the follow button through
        // setAttentionBt.
        genUserApi("checkattention", String.valueOf(comment.getUid()));
    }
    /**
     * Sends a command about one id with no request body; onHttpFinished receives the response
     * under the same command.
     */
    private void genUserApi(String cmd, String id){
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, id, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "genUserApi: "+cmd + " ***" + url);
    }
    /**
     * Posts a reply with the text and parent id as parameters and the resource id in the URL.
     */
    private void postComment(String resid, String parentId, String content) {
        String cmd = "postcomment";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("comment", content));
        params.add(new BasicNameValuePair("parent_id", parentId));
        mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
        String url = Protocol.genUserApiUrl(cmd, resid, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
    }

    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        if(cmd.equals("postcomment")){
            Comment comment = new Comment();
            Parser.ParsedResult value = Parser.parseComment(json, code, comment);
            if (value.isSuccess()) {
                // The new reply goes to the top of the list.
                mReplayList.add(0, comment);
                mRecyclerView.removeEnd();
                // tipTv exists only when the header was built, so the video layout skips this
                // step.
                if(!isVideoView){
                    tipTv.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            } else {
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }else  if(cmd.equals("postcomlove")){
            Parser.ParsedResult value = Parser.parseCode(json, code);
            if (value.isSuccess()) {
                Toast.makeText(getActivity(), "已赞", Toast.LENGTH_SHORT).show();
            } else {
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }else if(cmd.equals("checkattention") || cmd.equals("addattention")){
            Parser.ParsedResult value =Parser.parseCode(json, code);
            // If addattention fails with E_ATTENTION_EXISTS, the user already follows the author,
            // so the button shows followed. Any other failure shows not followed.
            if(!value.isSuccess() && value.code !=ErrorMessage.E_ATTENTION_EXISTS){
                setAttentionBt(false);
            }else {
                setAttentionBt(true);
            }
        } else if (cmd.equals("delattention")){
            Parser.ParsedResult value = Parser.parseCode(json, code);
            // A delete that fails with E_ATTENTION_NULL also leaves the user unfollowed; other
            // failures keep the button as it was.
            if(value.isSuccess() || value.code ==ErrorMessage.E_ATTENTION_NULL){
                setAttentionBt(false);
            }
        }
    }
    /**
     * Followed shows gray text with the followed label; not followed shows the primary color with
     * the follow label, which onClick compares against.
     */
    private void setAttentionBt(boolean isAtten){
        if(isAtten){
            mAttentionBt.setTextColor(getActivity().getResources().getColor(R.color.common_text_gray));
            mAttentionBt.setText("已关注");
        }else {
            mAttentionBt.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
            mAttentionBt.setText("关注");
        }
    }

    private void showLoading(boolean loading) {
        mViewLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showReload(boolean reload) {
        mViewReload.setVisibility(reload ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setLoading(boolean loading) {
        mIsLoading = loading;
        showLoading(loading);
    }

    protected void setListData(ArrayList<News> list) {

    }

    @Override
    public void onDestroy() {
        // Cancels the request held in mHttpHelper, which is only the latest one started, before
        // the fragment is torn down.
        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        super.onDestroy();
        // Cleared after super.onDestroy, so instance() returns null from here on.
        sMCommentFragment = null;
    }
}
