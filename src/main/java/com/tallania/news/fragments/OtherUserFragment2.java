/*
 * Shows another user's profile header, a paged list of that user's diary entries, and a follow
 * button. ininData fires three requests in a row (the profile, the first diary page and a follow
 * check) without waiting on any of them. All three replies arrive in onHttpFinished, which handles
 * each one according to its command string. Each request replaces mHttpHelper, so onDestroy
 * cancels only the last one started, and the isCancelled check looks only at that one. The live
 * instance is published in a static field from onCreateView until onDestroy, so other code can
 * reach onUserLogined. Diary pages are converted to News; the first page replaces mListData and
 * the later pages, requested by onLoadMore, are appended to it.
 */
package com.tallania.news.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.App;
import com.tallania.news.adapter.OtherListAdapter;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.Author;
import com.tallania.news.model.Diary;
import com.tallania.news.model.News;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.tallania.news.view.CircleImageView;
import com.tallania.news.view.RecyclerViewWithFooter.OnLoadMoreListener;
import com.tallania.news.view.RecyclerViewWithFooter.RecyclerViewWithFooter;

import java.util.ArrayList;

import org.fenvedor.library.debug.DEBUG;

public class OtherUserFragment2 extends BaseFragment
		implements
			View.OnClickListener,
			HttpHelper.HttpListener,
			OnLoadMoreListener {
	public static final String TAG = "UserFragment"; 
	public static final int VIEW_NORMAL = 0; 

	protected static final int DEFAULT_PAGE = 1;
	protected static final int PAGE_SIZE = 10;
	
	private RecyclerViewWithFooter mRecyclerView;
	protected HttpHelper mHttpHelper;
	/**
	 * Set from each successful diary reply to the next page to request.
	 */
	protected int mPage = DEFAULT_PAGE;
	protected int mTotal = 0;

	private boolean mIsLoading;
	private String mCmd;
	private String mAuthorId; 

	protected ArrayList<News> mListData = new ArrayList<News>(); 
	private OtherListAdapter mAdapter;
	/**
	 * Stays true until the first diary page succeeds, so only that first page replaces the list.
	 */
	private boolean mPullingDown = true; 

	private CircleImageView mUser_logo; 
	private ImageView mBgImag; 
	private TextView mUser_name; 
	private TextView mUser_desc; 

	private LoginFragment mLoginDialog; 
	private ImageView mAttention_bt; 
	private Author mAuthor; 



	/**
	 * Non-null only between onCreateView and onDestroy.
	 */
	private static OtherUserFragment2 mOtherUserFragment = null; 
	public static OtherUserFragment2 instance(){
		return mOtherUserFragment; 
	}	

	public static Fragment newInstance(String author_id){
		OtherUserFragment2 f = new OtherUserFragment2(); 
		f.setArguments(author_id);
		return f;
	}

	private void setArguments(String author_id) {
		Bundle args = new Bundle();
		args.putString("authorId", author_id);
		setArguments(args);
	}

	@Override
	protected int getContentViewLayoutID() {
		return 0;
	}

	@Override
	protected void init() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_other_user2, null);
		// Published before the widgets are looked up, so instance() returns this fragment while
		// its view exists.
		mOtherUserFragment = this; 
		findWidgets(v); 
		return v;

	}

	private void findWidgets(View v){
		mRecyclerView = (RecyclerViewWithFooter)v.findViewById(R.id.other_list);
		mUser_logo = (CircleImageView) v.findViewById(R.id.user_logo);
		mBgImag = (ImageView) v.findViewById(R.id.user_bgimg);

		mUser_name = (TextView) v.findViewById(R.id.user_name);
		mUser_desc = (TextView) v.findViewById(R.id.user_desc);

		mAttention_bt = (ImageView) v.findViewById(R.id.attention_bt);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ininData();
		mAttention_bt.setOnClickListener(this);  
	}

	private void ininData(){
		// The author id must have been stored by newInstance.
		mAuthorId = getArguments().getString("authorId");

		mRecyclerView.setLoading();	

		loadAuthor(mAuthorId);
		// The profile, diary and follow requests are all in flight together, and their replies can
		// arrive in any order.
		loadFromServer(mAuthorId, DEFAULT_PAGE, PAGE_SIZE);

		// 判断是否关注  
		userAttention("checkattention", mAuthorId);
	}

	protected void loadAuthor(String authorId) {
		String cmd = "getotheruser";
		mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		String url = Protocol.genApiUrlServer(cmd, authorId, null);
		DEBUG.e(TAG, "loadFromServer: " + cmd + " " + url);

		mHttpHelper.request(url);
	}

	protected void loadFromServer(String id, int page, int pageSize) {		
		mCmd = "getdiarylist";
		mHttpHelper = new HttpHelper(mCmd, this, null, null, 0);
		String url = Protocol.genPageUrl(mCmd, id, page, pageSize);
		DEBUG.e(TAG, "loadFromServer: " + mCmd + " " + url);
		mHttpHelper.request(url);
	}

	//用户关注 
	protected void userAttention(String cmd, String authorId){
		// When no request is sent, the URL stays empty and the log line shows an empty URL.
		String url = ""; 
		User user = App.instance().getUser_2();
		// With no logged-in user, the silent "checkattention" is skipped, while follow and
		// unfollow open the login dialog instead.
		if (user != null && user.isLogined()) {
			mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
			url = Protocol.genUserApiUrl(cmd, authorId, null);
			mHttpHelper.request(url);
		}else { 
			if (!cmd.equals("checkattention")) {
				showLoginDialog(); 
			}
		}
		DEBUG.e(TAG, "loadFromServer: " + cmd + " " + url);
	}

	public void showLoginDialog(){ 
		// Any dialog already shown is dismissed first, so only one login dialog is open at a time.
		if (mLoginDialog !=null) {
			mLoginDialog.dismiss();
		}		
		mLoginDialog = LoginFragment.newInstance();
		mLoginDialog.show(getActivity().getSupportFragmentManager(), "login");
	}

	/**
	 * Once logged in, the follow state is asked for again.
	 */
	public void onUserLogined(){
		if (mLoginDialog !=null) {
			mLoginDialog.dismiss();
			mLoginDialog = null; 
		}		
		//判断是否关注
		userAttention("checkattention", mAuthorId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_bt:
			// The button's selected state stands for "following", so a tap sends the opposite
			// action.
			if (mAttention_bt.isSelected()) {
				userAttention("delattention", mAuthorId);
			}else {
				userAttention("addattention", mAuthorId);
			}			
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		if (mHttpHelper != null) {
			mHttpHelper.cancel(true);
		}
		super.onDestroy();
		mOtherUserFragment = null; 
	}

	@Override
	public void onHttpFinished(String cmd, String content, int code, int position) {
		// onDestroy cancels the last request, so the replies still on their way are dropped too.
		if (mHttpHelper.isCancelled()) {
			return;
		}
		if (cmd.equals("getotheruser")) {
			// A fresh Author is filled by every profile reply.
			mAuthor = new Author(); 
			Parser.ParsedResult value = Parser.parseAuthor(content, code, mAuthor);	
			if (value.isSuccess()) {
				setAuthorInfo(mAuthor); 
			}else{
				String messg = value.getErrorMessage();
				// A failed profile load is reported in the list footer.
				mRecyclerView.setEnd(messg);
			}
		}else
			if (cmd.equals(mCmd)) {
				ArrayList<Diary> result = new ArrayList<Diary>();
				Parser.ParsedResult value = Parser.parseDiaryList(content, code, result);
				if (value.isSuccess()) {
					// The end check compares total with the page number. For example, a reply for
					// page 3 with total 3 sets mPage to 4, which is greater than 3, so the footer
					// shows the end.
					mPage = value.page + 1;
					mTotal = value.total;

					mergeList(diaryToNews(result));

					if (mPage > mTotal) { 
						mRecyclerView.setEnd("没有更多数据");
					}
					// After the first success, later pages are appended instead of replacing the
					// list.
					mPullingDown = false;

				} else {
					String message = value.getErrorMessage();
					mRecyclerView.setEnd(message);
				}
			}else
				if (cmd.equals("checkattention")) {		
					Parser.ParsedResult value = Parser.parseCode(content, code);	
					// Reply codes other than these two leave the button as it is.
					if (value.code == ErrorMessage.E_ATTENTION_NULL) {
						mAttention_bt.setSelected(false);
					}else
						if (value.code == ErrorMessage.E_ATTENTION_EXISTS) {
							mAttention_bt.setSelected(true);						
						}
				}else
					if (cmd.equals("addattention")) {
						Parser.ParsedResult value = Parser.parseCode(content, code);	
						// An "already following" reply is treated the same as a successful follow,
						// and likewise "not following" for an unfollow below.
						if (value.isSuccess() || value.code == ErrorMessage.E_ATTENTION_EXISTS) {
							mAttention_bt.setSelected(true);	
						}
					}else
						if (cmd.equals("delattention")) {
							Parser.ParsedResult value = Parser.parseCode(content, code);	
							if (value.isSuccess() || value.code == ErrorMessage.E_ATTENTION_NULL) {
								mAttention_bt.setSelected(false);	
							}
						}
	}

	protected void mergeList(ArrayList<News> result) {
		if (mPullingDown) {
			// Clearing and refilling keeps the same list object that the item click handler
			// indexes into.
			mListData.clear();  
			mListData.addAll(result);
			setListData(mListData);
		} else {
			mListData.addAll(result); 
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}


	private void setAuthorInfo(Author author){		
		// The avatar shows the default user icon while loading and on error; the background falls
		// back to the profile wallpaper on error.
		Glide.with(getActivity()).load(author.getImage())
		.apply(new RequestOptions()
		.dontAnimate()
		.placeholder(R.drawable.icon_user)
		.error(R.drawable.icon_user))				
		.into(mUser_logo);

		Glide.with(getActivity()).load(author.getBgimg())
		.apply(new RequestOptions()
		.dontAnimate()
		.error(R.drawable.wallpaper_profile))
		.into(mBgImag);
		mUser_name.setText(author.getName());
		mUser_desc.setText(author.getDesc());
	}

	protected void setListData(ArrayList<News> list) {
		FragmentActivity ctx = getActivity(); 
		if (ctx == null) {
			return;
		};
        //垂直
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //可选，设置layoutManager滑动更丝滑
        layoutManager.setSmoothScrollbarEnabled(true);
        //可选，设置自动测量
        layoutManager.setAutoMeasureEnabled(true);
        // A new layout manager and adapter are installed on every call, which only happens while
        // mPullingDown is true.
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

		mAdapter = new OtherListAdapter(getActivity(), mCmd, list);
		mAdapter.setOnMyItemClickListener(new RecyclerViewWithFooter.OnMyItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The position indexes mListData directly, so it relies on the adapter's rows
				// matching that list's order.
				News news = mListData.get(position);
				NewsListFragment.openNews(getActivity(), news, mCmd, mAuthorId);

			}
		});
		mRecyclerView.setAdapter(mAdapter);
		// The load-more listener is attached only once the first page is shown, so onLoadMore
		// follows at least one successful diary page.
		mRecyclerView.setOnLoadMoreListener(this);
	}

	/**
	 * diarylist格式转换化news
	 */
	private ArrayList<News> diaryToNews(ArrayList<Diary> diaryList){		
		ArrayList<News> result = new ArrayList<News>(); 
		for (Diary diary: diaryList) {
			// Each diary maps to one News item, and the order is kept.
			result.add(diary.toNews());
		}		
		return result; 
	}

	@Override
	public void onLoadMore() {
		// Asks for the page stored in mPage by the last successful diary reply.
		loadFromServer(mAuthorId, mPage, PAGE_SIZE);
	}
}
