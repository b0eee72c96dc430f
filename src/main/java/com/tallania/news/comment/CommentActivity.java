/*
 * Shows the comment list for one resource identified by a "resid" extra, loads it page by page,
 * and lets a logged-in user post new comments or like existing ones. Other screens open it through
 * action, and initView sends the first page request. Each request goes through an HttpHelper built
 * with this activity as listener, and onHttpFinished branches on the same command strings.
 * mergeList and setCommentList keep one list object, mCommentList, which the adapter renders,
 * while mPage and mTotal drive load-more. The static instance field points to this activity
 * between initView and onDestroy.
 */
package com.tallania.news.comment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.tallania.news.App;
import com.tallania.news.BaseActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.CommentReplayListAdapter;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.Comment;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.RecyclerViewWithFooter.OnLoadMoreListener;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.debug.DEBUG;

public class CommentActivity extends BaseActivity implements OnLoadMoreListener, View.OnClickListener, HttpHelper.HttpListener {
    public static final String TAG = "CommentFragment";
    @BindView(R.id.backbt)
    ImageButton mBackBt;
    @BindView(R.id.titleTv)
    TextView mTitleTv;
    @BindView(R.id.post_replay)
    ImageView mPostComment;
    @BindView(R.id.replay_list)
    RecyclerViewWithFooter mRecyclerView;
    private CommentReplayListAdapter mAdapter;
    /**
     * Set in initView and cleared in onDestroy, so instance() returns null before the view is set
     * up and after the activity is destroyed.
     */
    private static CommentActivity sCommentActivity = null;
    private String mResId;
    private LoginFragment mLoginDialog;
    /**
     * Holds only the most recently started request; each request method overwrites it, and
     * onDestroy cancels whichever one it holds.
     */
    protected HttpHelper mHttpHelper;
    /**
     * Next page to request. onHttpFinished sets it to the returned page plus one, and onLoadMore
     * sends it.
     */
    protected int mPage = 1;
    /**
     * Compared against mPage to decide when the end footer is shown.
     */
    protected int mTotal = 0;
    protected static final int DEFAULT_PAGE = 1;
    protected static final int PAGE_SIZE = 10;
    private List<Comment> mCommentList = new ArrayList<Comment>();
    /**
     * True until the first successful load, so that load replaces the list and builds the adapter;
     * later pages are appended.
     */
    private boolean mPullingDown = true;

    public static CommentActivity instance() {
        return sCommentActivity;
    }

    /**
     * Callers should start the screen through this launcher, because initView reads the "resid"
     * extra from the intent's extras.
     */
    public static void action(Activity activity, String resid){
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("resid", resid);
        activity.startActivity(intent);
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment;
    }

    @Override
    public void initView() {
        sCommentActivity = this;
        // Expects the extras bundle that action fills; without it this line fails before any
        // request is sent.
        mResId = getIntent().getExtras().getString("resid");
        mBackBt.setOnClickListener(this);
        mPostComment.setOnClickListener(this);
        genGetComments(mResId, DEFAULT_PAGE, PAGE_SIZE);
        // The footer shows its loading state while the first page request is in flight.
        mRecyclerView.setLoading();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.post_replay:
                // Posting needs a logged-in user; otherwise the login dialog opens and nothing is
                // sent.
                if(App.instance().getUser_2().isLogined()){
                    Comment comment = new Comment();
                    comment.setResid(mResId);
                    FlashAlert.showPostCommentDialog(this, comment , new FlashAlert.OnPostComment() {
                        @Override
                        public void onSend(String value, Comment comment) {
                            // Comments posted from this screen's button are sent with parent_id
                            // "0", while CommentFragment passes the parent comment's id.
                            postComment(comment.getResid(), "0", value);
                        }
                    });
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.backbt:
                this.finish();
                break;
        }
    }
    /**
     * Dismisses any dialog still held before showing a new one, so this activity keeps at most one
     * login dialog open.
     */
    public void showLoginDialog() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(getSupportFragmentManager(), "login");
    }


    /**
     * Only closes and forgets the dialog; other code reaches this method through instance().
     */
    public void onUserLogined() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
    }

    /**
     * Builds the paged URL for the "getcomment" command; the result comes back in onHttpFinished
     * under that same name.
     */
    private void genGetComments(String id, int page, int pagesize){
        String cmd = "getcomment";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserPageUrl(cmd, id, page, pagesize);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "genGetComments: "+cmd + " ***" + url);
    }

    private void genUserApi(String cmd, String id){
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
        String url = Protocol.genUserApiUrl(cmd, id, null);
        mHttpHelper.request(url);
        DEBUG.e(TAG, "genUserApi: "+cmd + " ***" + url);
    }
    /**
     * The comment text and parent id travel as request parameters, while the resource id goes into
     * the URL.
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
        if(cmd.equals("getcomment")){
            ArrayList<Comment> comments = new ArrayList<Comment>();
            Parser.ParsedResult value = Parser.parseCommentList(json, code, comments);
            if (value.isSuccess()) {
                // Example: page 2 with a total of 3 leaves mPage at 3, so there is no end footer;
                // page 3 of 3 gives 4 > 3, and the end footer appears.
                mPage = value.page + 1;
                mTotal = value.total;
                mergeList(comments);
                if (mPage > mTotal) {
                    mRecyclerView.setEnd("没有更多数据");
                }
                // An empty result shows the empty-state prompt; otherwise the title shows how many
                // comments are held so far, not the server total.
                if (mCommentList.size() == 0) {
                    mRecyclerView.setEmpty("抢先评论",0);
                } else {
                    mTitleTv.setText(mCommentList.size() + "条评论");
                }
                // Cleared only after a success, so a failed first load still takes the replacing
                // path on the next attempt.
                mPullingDown = false;
            } else {
                String message = value.getErrorMessage();
                // Errors with an empty message are dropped without a toast.
                if (!message.equals("")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }else if(cmd.equals("postcomment")){
            Comment comment = new Comment();
            Parser.ParsedResult value = Parser.parseComment(json, code, comment);
            if (value.isSuccess()) {
                // A new comment goes to the top of the list, and the title count grows by one.
                mCommentList.add(0, comment);
                mTitleTv.setText(mCommentList.size() + "条评论");
                // A failed first load built no adapter yet.
                if (mAdapter == null) {
                    setCommentList(mCommentList);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
                // Removes the end footer, so the list leaves its no-more-data state after a post.
                mRecyclerView.removeEnd();
            } else {
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }else  if(cmd.equals("postcomlove")){
            // A like only needs the response code, so no model is parsed.
            Parser.ParsedResult value = Parser.parseCode(json, code);
            if (value.isSuccess()) {
                Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
            } else {
                String message = value.getErrorMessage();
                if (!message.equals("")) {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * On the first load, clears and refills mCommentList in place and builds the adapter. On later
     * loads, appends and refreshes, skipping the refresh if no adapter exists yet.
     */
    protected void mergeList(ArrayList<Comment> comments) {
        if (mPullingDown) {
            mCommentList.clear();
            mCommentList.addAll(comments);
            setCommentList(mCommentList);
        } else {
            mCommentList.addAll(comments);
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The adapter gets mCommentList itself, so later addAll, add(0, ...) and notifyDataSetChanged
     * calls show up in it; assigning a new list object would leave the adapter on the old one.
     * Load-more is only hooked up here, after the first successful load or post.
     */
    private void setCommentList(List<Comment> comments) {
        mAdapter = new CommentReplayListAdapter(this, comments, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnMyItemClickListener(new RecyclerViewWithFooter.OnMyItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // position indexes mCommentList directly, so the adapter rows must follow the list
                // order.
                CommentReplayActivity.action(CommentActivity.this, mCommentList.get(position));
            }
        });
        mAdapter.setPostLoveListener(new CommentReplayListAdapter.onPostLoveListener() {
            @Override
            public void onPostLove(Comment comment, int position) {
                // The like result comes back as "postcomlove" and only shows a toast; the list
                // itself is not changed.
                genUserApi("postcomlove", comment.getId());
            }
        });
        mAdapter.setOnLogoClickListener(new CommentReplayListAdapter.onLogoClickListener() {
            @Override
            public void onLogoClick(Comment comment) {
                MainActivity2.action(CommentActivity.this, "getotheruser", Integer.valueOf(comment.getUid()), comment.getName());
            }
        });
        mRecyclerView.setOnLoadMoreListener(this);
    }

    @Override
    public void onLoadMore() {
        // Requests mPage, which the last successful load already advanced.
        genGetComments(mResId, mPage, PAGE_SIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        sCommentActivity = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-out-right exit with no enter animation for the screen below.
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
