/*
 * Shows one comment as a list header above its replies, and lets the user reply, like, open an
 * author's profile and follow or unfollow the author. The comment arrives as the "comment" intent
 * extra written by action. initView reads it before initData builds the adapter and addHeaderView
 * builds the header, so both can read mReplayList. Every network request goes through genUserApi
 * or postComment, which each create a new HttpHelper with this activity as listener.
 * onHttpFinished then dispatches on the command string to update the list, show a toast or set the
 * follow button.
 */
package com.tallania.news.comment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.App;
import com.tallania.news.BaseActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.adapter.CommentReplayListAdapter;
import com.tallania.news.fragments.LoginFragment;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.Comment;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.debug.DEBUG;

public class CommentReplayActivity extends BaseActivity implements View.OnClickListener,
		HttpHelper.HttpListener {

	private CommentReplayListAdapter mAdapter;
	protected static final int PAGE_SIZE = 10;
	protected static final int DEFAULT_PAGE = 1;
	private boolean mIsLoading;
	@BindView(R.id.backbt_left)
	ImageButton mBackBt;
	@BindView(R.id.titleTv)
	TextView mTitleTv;
	@BindView(R.id.post_replay)
	ImageView mPostComment;
	@BindView(R.id.replay_list)
	RecyclerViewWithFooter mRecyclerView;

	private LoginFragment mLoginDialog;
	private List<Comment> mReplayList;
	/**
	 * The parent comment read from the intent; its child comments seed mReplayList, and its id,
	 * uid and resid feed the reply, like and follow requests made from the header and toolbar.
	 */
	private Comment comment;
	/**
	 * Set in initView and cleared after super.onDestroy, so instance returns null before the first
	 * view setup and after destruction; callers must check for null.
	 */
	private static CommentReplayActivity sCommentReplayActivity=null;
	private TextView mAttentionBt;
	public static CommentReplayActivity instance(){
		return sCommentReplayActivity;
	}
	/**
	 * Starts this activity with the comment under the "comment" key, the same key initView reads
	 * back with getParcelable, so Comment must be Parcelable.
	 */
	public static void action(Activity activity, Comment comment){
		Intent intent=new Intent(activity,CommentReplayActivity.class);
		intent.putExtra("comment",comment);
		activity.startActivity(intent);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_comment_replay;
	}

	@Override
	public void initView() {
		sCommentReplayActivity=this;
		comment=getIntent().getExtras().getParcelable("comment");

		// May be null; initData replaces null with an empty list before anything reads its size.
		mReplayList = comment.getChildComments();
		initData();

		mBackBt.setOnClickListener(this);
		mPostComment.setOnClickListener(this);

	}



	private void initData() {
		if (mReplayList == null) {
			mReplayList = new ArrayList<>();
		}
		// The title count is set only for a non-empty list, for example 3 replies give "3条回复";
		// with no replies the layout's own title stays.
		if (mReplayList.size()>0){
			mTitleTv.setText(mReplayList.size()+"条回复");
		}
		mAdapter = new CommentReplayListAdapter(this, mReplayList, true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
		// Runs after the list and adapter exist; the header reads comment and mReplayList, so the
		// assignments in initView must come first.
		addHeaderView();

		mAdapter.setOnMyItemClickListener(new RecyclerViewWithFooter.OnMyItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Replying to a reply uses that reply's resid and id as the parent, while the
				// toolbar button uses the top comment.
				FlashAlert.showPostCommentDialog(CommentReplayActivity.this, mReplayList.get(position), new FlashAlert.OnPostComment() {
					@Override
					public void onSend(String value, Comment comment) {
						postComment(comment.getResid(),comment.getId(),value);
					}
				});
			}
		});
		mAdapter.setPostLoveListener(new CommentReplayListAdapter.onPostLoveListener() {
			@Override
			public void onPostLove(Comment comment, int position) {
				// Sends postcomlove with the reply's id; onHttpFinished only shows a toast for the
				// outcome, and nothing in the list is updated here.
				genUserApi("postcomlove",comment.getId());
			}
		});
		mAdapter.setOnLogoClickListener(new CommentReplayListAdapter.onLogoClickListener() {
			@Override
			public void onLogoClick(Comment comment) {
				MainActivity2.action(CommentReplayActivity.this, "getotheruser",Integer.valueOf(comment.getUid()),comment.getName());
			}
		});
		// With no replies the footer shows end text; a successful postcomment later removes it
		// with removeEnd.
		if (mReplayList.size()==0){
			mRecyclerView.setEnd("抢先评论");
		}
	}

	/**
	 * Header tip view, made visible once at least one reply exists, either when the header is
	 * built or after a successful post.
	 */
	private TextView tipTv;
	private void addHeaderView() {
		// Inflated with the list as parent but not attached, so the row's layout params apply; the
		// list attaches it through addHeaderView.
		View header= LayoutInflater.from(this).inflate(R.layout.list_item_comment2,mRecyclerView,false);
		CircleImageView ulogo= (CircleImageView) (header.findViewById(R.id.user_logo));
		TextView user_name= (TextView) (header.findViewById(R.id.user_name));
		mAttentionBt= (TextView) (header.findViewById(R.id.attentBt));
		TextView content= (TextView) (header.findViewById(R.id.content));
		final TextView loveNum= (TextView) (header.findViewById(R.id.lovenum));
		final ImageView loveImg= (ImageView) (header.findViewById(R.id.loveImg));
		View loveView= (header.findViewById(R.id.loveView));
		TextView date= (TextView) (header.findViewById(R.id.date));
		TextView replayNum= (TextView) (header.findViewById(R.id.replaynum));
		user_name.setText(comment.getName());
		loveNum.setText(comment.getLoveNum()+"");
		content.setText(comment.getContent());
		tipTv= (TextView) header.findViewById(R.id.tipTv);
		if (mReplayList.size()>0){
			tipTv.setVisibility(View.VISIBLE);
		}
		mAttentionBt.setText("关注");
		mAttentionBt.setOnClickListener(this);
		loveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows the stored count plus one, for example 5 shows 6, before the server
				// answers; the stored count is not changed here, so repeated taps keep showing 6
				// while each still sends a request.
				loveNum.setText((comment.getLoveNum()+1)+"");
				loveImg.setImageResource(R.drawable.a0z);
				genUserApi("postcomlove",comment.getId());
			}
		});
		ulogo.setOnClickListener(this);
		// The follow button is hidden when the logged-in user wrote the comment, so the user
		// cannot follow themself from here.
		if (App.instance().getUser_2().isLogined()&&App.instance().getUser_2().getUid().equals(comment.getUid())){
			mAttentionBt.setVisibility(View.GONE);
		}
		date.setText(comment.getDate());
		replayNum.setText(mReplayList.size()+"回复");
		// The user icon drawable is used both while loading and when loading fails.
		Glide.with(this).load(comment.getUlogo()).apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user)).into(ulogo);
		mRecyclerView.addHeaderView(header);
	}

	@Override
	public void onClick(View view) {
		// Dispatches by view id; the toolbar views are registered in initView, and the header's
		// attentBt and user_logo in addHeaderView.
		switch (view.getId()) {
			case R.id.post_replay:
				if (App.instance().getUser_2().isLogined()){
					// Posting needs a logged-in user; otherwise the login dialog opens instead.
					FlashAlert.showPostCommentDialog(CommentReplayActivity.this, comment, new FlashAlert.OnPostComment() {
						@Override
						public void onSend(String value, Comment comment) {
							postComment(comment.getResid(),comment.getId(),value);
						}
					});
				}else {
					showLoginDialog();
				}
                break;
			case R.id.backbt_left:
				finish();
				break;
			case R.id.user_logo:
				// uid must be a numeric string, because Integer.valueOf parses it for the profile
				// screen.
				MainActivity2.action(this, "getotheruser",Integer.valueOf(comment.getUid()),comment.getName());
			break;
			case R.id.attentBt:
				if (App.instance().getUser_2().isLogined()){
					// The follow state is read from the button text that setAttentionBt writes.
					// Changing either string breaks the toggle.
					if (mAttentionBt.getText().toString().equals("已关注"))
					genUserApi("delattention",comment.getUid());
					else genUserApi("addattention",comment.getUid());
				}else {
					showLoginDialog();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Dismisses any dialog still held before showing a new one, so at most one login dialog is
	 * held by this activity.
	 */
	public void showLoginDialog() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
		mLoginDialog = LoginFragment.newInstance();
		mLoginDialog.show(getSupportFragmentManager(), "login");
	}
	/**
	 * Drops the held login dialog and sends checkattention for the author; the result sets the
	 * follow button through onHttpFinished.
	 */
	public void onUserLogined() {
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}
		genUserApi("checkattention", String.valueOf(comment.getUid()));
	}
	protected HttpHelper mHttpHelper;
	/**
	 * Each call replaces mHttpHelper, so onDestroy cancels only the most recent request.
	 */
	private void genUserApi(String cmd, String id) {
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genUserApiUrl(cmd, id, null);
		mHttpHelper.request(url);
		DEBUG.e(TAG, "genUserApi: " + cmd + " ***" + url);
	}
	/**
	 * Sends the reply text and parent id as name-value pairs passed to HttpHelper, with the
	 * resource id going into the postcomment URL.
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
	public static final String TAG = "CommentFragment";
	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {
		if (cmd.equals("postcomment")) {
			Comment reply = new Comment();
			// parseComment fills reply from the JSON; on success the new reply goes to index 0,
			// the end text is removed and the title updated, for example 2 replies become "3条回复".
			Parser.ParsedResult value = Parser.parseComment(json, code, reply);
			if (value.isSuccess()) {
				mReplayList.add(0, reply);
				mRecyclerView.removeEnd();
				tipTv.setVisibility(View.VISIBLE);
				mTitleTv.setText(mReplayList.size()+"条回复");
				mAdapter.notifyDataSetChanged();
			} else {
				String msg = value.getErrorMessage();
				// An empty error message shows no toast.
				if (!msg.equals("")) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			}

		} else if (cmd.equals("postcomlove")) {
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()) {
				Toast.makeText(this, "已赞", Toast.LENGTH_SHORT).show();
			} else {
				String  msg = value.getErrorMessage();
				if (!msg.equals("")) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}else if (cmd.equals("checkattention")||cmd.equals("addattention")){
			Parser.ParsedResult value = Parser.parseCode(json, code);
			// 824: the user is already followed
			if (value.isSuccess()||value.code==ErrorMessage.E_ATTENTION_EXISTS){
				setAttentionBt(true);
			}else setAttentionBt(false);
		}else if (cmd.equals("delattention")){
			Parser.ParsedResult value = Parser.parseCode(json, code);
			// 825: the user is not followed
			if (value.isSuccess()||value.code==ErrorMessage.E_ATTENTION_NULL){
				setAttentionBt(false);
			}
		}
	}


	/**
	 * Writes the two texts the attentBt click branch compares against, with gray text for followed
	 * and the primary colour for not followed.
	 */
	private void setAttentionBt(boolean isAtten) {
		if (isAtten){
			mAttentionBt.setTextColor(getResources().getColor(R.color.common_text_gray));
			mAttentionBt.setText("已关注");
		}else {
			mAttentionBt.setTextColor(getResources().getColor(R.color.colorPrimary));
			mAttentionBt.setText("关注");
		}
	}

	@Override
	public void onDestroy() {
		// Cancels only the latest request before teardown; helpers replaced earlier are not
		// cancelled here.
		if (mHttpHelper != null) {
			mHttpHelper.cancel(true);
		}
		super.onDestroy();
		sCommentReplayActivity=null;
	}

	@Override
	public void finish() {
		// The exit animation runs after super.finish on every call to finish, including the back
		// button, with no enter animation (0).
		super.finish();
		overridePendingTransition(0, R.anim.push_up_out);
	}
}
