/*
 * Lets a logged-in user edit their nickname, description, sex, avatar and background image. It is
 * started with a User parcelable in the "user" extra. initView fills the screen from that User and
 * routes every tap through onClick. Text fields open a bottom input dialog, sex opens a two-choice
 * bottom dialog, and images go through SelectPhotoAcitivty, whose result is uploaded as a
 * multipart file. Each request runs through one HttpHelper field, and replies arrive in
 * onHttpFinished. A successful update triggers a fresh getuserinfo fetch, which is stored in App
 * and redrawn by updateUI. Back returns TO_CHANGE if any update or upload was started.
 */
package com.tallania.news;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tallania.news.fragments.UserFragment;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.fenvedor.library.debug.DEBUG;
import org.fenvedor.library.net.FlashHttp;

public class UserEditorActivity extends BaseActivity implements View.OnClickListener, HttpHelper.HttpListener{

    /**
     * Result code that the back button passes to setResult, together with the starting intent,
     * when isChanged is true.
     */
    public static final int TO_CHANGE = 101;
    public static final int NO_CHANGE = 111;
    public static final String TAG = "UserInfoFragment";
    /**
     * Request code that selectPhoto passes to startActivityForResult.
     */
    public static final int TO_SELECT_PHOTO = 33;

    @BindView(R.id.titlebar_bt) ImageButton mBackBt;
    @BindView(R.id.action_editor_nickname) View mAction_nickname;//修改昵称按钮
    @BindView(R.id.nicknameTv) TextView mNickNameTv;
    @BindView(R.id.action_editor_desc) View mAction_desc;//修改简介按钮
    @BindView(R.id.userdescTv) TextView mUserDescTv;
    @BindView(R.id.action_editor_sex)View mAction_sex;//修改性别按钮
    @BindView(R.id.usersexTv) TextView mUserSexTv;
    @BindView(R.id.action_userlogo) View mAction_userlogo;//修改头像
    @BindView(R.id.userlogoIv)ImageView mUserLogoIv;
    @BindView(R.id.action_userbg) View mAction_userbg;//修改背景
    @BindView(R.id.userbgIv)ImageView mUserBgIvl;
    @BindView(R.id.accountTv)TextView mAccountTv; //显示注册名

    /**
     * Starts as the copy from the intent. Each network call and updateUI replaces it with
     * App.instance().getUser_2(), which may be null.
     */
    private User mUser;

    /**
     * Set in initView and cleared in onDestroy. instance() therefore returns the live screen, or
     * null before initView and after destruction.
     */
    private static UserEditorActivity sUserEditorActivity = null;
    private boolean isChangeUserLogo = false;
    private boolean isChangeUserBg = false;
    /**
     * Holds only the latest request, because each call replaces it. onDestroy can cancel only that
     * one.
     */
    protected HttpHelper mHttpHelper;
    /**
     * Path of the most recently picked temp image. onHttpFinished deletes the file after a
     * successful update.
     */
    private String mImagePath;
    /**
     * The launching intent. It is reused as the result data when going back.
     */
    private Intent mIntent; //用于返回修改结果
    /**
     * Set true as soon as any update or upload starts, before its reply arrives, whether or not
     * the user is logged in.
     */
    private boolean isChanged = false; //修改信息返回是否成功

    /**
     * Puts the user under "user". initData reads it back with getParcelable, so this is the
     * expected way to start the screen.
     */
    public static void action(Context context,User user){
        Intent intent = new Intent(context, UserEditorActivity.class);
        intent.putExtra("user",user);
        context.startActivity(intent);
    }

    public static UserEditorActivity instance(){
        return sUserEditorActivity;
    }
    /**
     * Returns a new UserFragment, not an instance of this activity.
     */
    public static Fragment newInstance() {
        return new UserFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_usereditor;
    }

    @Override
    public void initView() {
        // The static handle is set before initData runs, so instance() already returns this screen
        // during initialization.
        sUserEditorActivity = this;
        // The views are filled from the intent before any click listener is attached.
        initData();
        mBackBt.setOnClickListener(this);
        mAction_nickname.setOnClickListener(this);
        mAction_desc.setOnClickListener(this);
        mAction_sex.setOnClickListener(this);
        mAction_userlogo.setOnClickListener(this);
        mAction_userbg.setOnClickListener(this);
        // Each row and its value view share the same listener, so tapping either one reaches the
        // same case in onClick.
        mNickNameTv.setOnClickListener(this);
        mUserDescTv.setOnClickListener(this);
        mUserSexTv.setOnClickListener(this);
        mUserLogoIv.setOnClickListener(this);
        mUserBgIvl.setOnClickListener(this);


    }

    public void initData() {
        mIntent = getIntent();
        // getExtras() must not be null and must hold a "user" parcelable. Every setText call below
        // depends on mUser being present.
        mUser = mIntent.getExtras().getParcelable("user");
        mUserDescTv.setText(mUser.getUserdesc());
        mAccountTv.setText(mUser.getUserName());
        mNickNameTv.setText(mUser.getName());
        mUserSexTv.setText(mUser.getSex());
        // Both images skip the fade animation and show a drawable on load error. The background is
        // also scaled with centerInside.
        Glide.with(this)
                .load(mUser.getImage())
                .apply(new RequestOptions().dontAnimate().error(R.drawable.icon_user))
                .into(mUserLogoIv);
        Glide.with(this)
                .load(mUser.getBgimage())
                .apply(new RequestOptions().centerInside().dontAnimate().error(R.drawable.wallpaper_profile))
                .into(mUserBgIvl);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // If nothing was changed, no result is set, so the caller receives the default
            // canceled result.
            case R.id.titlebar_bt:
                if (isChanged){
                    setResult(TO_CHANGE,mIntent);
                }
            	finish();
                break;
            case R.id.action_editor_nickname:
            case R.id.nicknameTv:
                changeNickName();
                break;
            case R.id.action_editor_desc:
            case R.id.userdescTv:
                changeDesc();
                break;
            case R.id.action_editor_sex:
            case R.id.usersexTv:
                showDialog();
                break;
            case R.id.action_userlogo:
            case R.id.userlogoIv:
                // Records which image the picker result is for. The matching upload method clears
                // the flag, and so does a tap on the other image, since a picker can be cancelled.
                isChangeUserLogo = true;
                isChangeUserBg = false;
                selectPhoto("changeportrait");
                break;
            case R.id.action_userbg:
            case R.id.userbgIv:
                isChangeUserBg = true;
                isChangeUserLogo = false;
                selectPhoto("changeuserbgimg");
                break;
            case R.id.input_cancel:
                hideInput();
                break;
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }
    /**
     * "truename" is the parameter key sent for the nickname. The dialog is prefilled with the
     * current name.
     */
    private void changeNickName(){
    	String inputTitle = "请输入昵称";
    	showInputDialog(inputTitle, mUser.getName(), "truename");
    }
    /**
     * "desc" is the key sent for the description, prefilled with the current text.
     */
    private void changeDesc(){
    	String inputTitle = "请输入简介";
    	showInputDialog(inputTitle, mUser.getUserdesc(), "desc");
    }
  //上传用户信息
    private void updateUserInfo(String key,String value) {
    	// Reloads the user from App rather than using the intent copy. isChanged is set before the
    	// login check, so back still reports TO_CHANGE if nothing was sent.
    	mUser = App.instance().getUser_2();
    	isChanged = true;
    	if(mUser == null || !mUser.isLogined())
    		return;
    	List<NameValuePair> mParams = new ArrayList<NameValuePair>();
    	// Both branches add the same single pair, so any key is sent as exactly one key/value
    	// parameter.
    	if(key.equals("truename")){
    		mParams.add(new BasicNameValuePair(key,value));
    	}else{
    		mParams.add(new BasicNameValuePair(key,value));
    	}
        String cmd = "updateuserinfo";
        // The cmd string travels with the request and comes back to onHttpFinished. There,
        // anything other than getuserinfo is treated as an update reply.
        mHttpHelper = new HttpHelper(cmd, this, mParams, null, 0);

        String url = Protocol.genUserApiUrl(cmd, null, null);
        DEBUG.e(TAG, "loadUserInfo: " + url);
        mHttpHelper.request(url);
    }

    private void loadUserInfo() {
        // Fetching the profile also requires a logged-in user. Otherwise nothing is requested and
        // the screen keeps its current values.
        mUser = App.instance().getUser_2();
        if(mUser == null || !mUser.isLogined())
            return;
        String cmd = "getuserinfo";
        mHttpHelper = new HttpHelper(cmd, this, null, null, 0);

        // This URL comes from genUserInfo rather than genUserApiUrl, and no parameters are sent.
        String url = Protocol.genUserInfo();
        DEBUG.e(TAG, "loadUserInfo: " + url);
        mHttpHelper.request(url);
    }
  //上传用户头像
    private void uploadUserLogo(File file) {
    	// The flag is cleared on entry, so a later picker result without a new tap is not uploaded
    	// as the avatar. A null file sends nothing, but isChanged stays true.
    	isChanged = true;
    	isChangeUserLogo = false;
    	if(null != file){
    		List<NameValuePair> mParams = new ArrayList<NameValuePair>();
    		// The image is sent as the only file, under the part name img1. mParams stays empty,
    		// so the file is the whole payload.
    		FlashHttp.FileInfo[] files =new FlashHttp.FileInfo[]{
    				new FlashHttp.FileInfo(file, "img1"), 
    		};
    		files[0].considerExif(true);
    		String cmd = "changeportrait";
    		String url = Protocol.genUserApiUrl(cmd, null, null);
    		DEBUG.e(TAG, "onSend: " + url);
    		mHttpHelper = new HttpHelper(
    				cmd,
    				this,
    				mParams,
    				files, 
    				0);
    		mHttpHelper.request(url);
    	}
    }
  //上传用户头像背景
    private void uploadUserBgimg(File file) {
    	// Same flow as uploadUserLogo. It differs only in the cmd changeuserbgimg and in clearing
    	// isChangeUserBg instead.
    	isChanged = true;
    	isChangeUserBg = false;
    	if(null != file){
    		List<NameValuePair> mParams = new ArrayList<NameValuePair>();
    		FlashHttp.FileInfo[] files =new FlashHttp.FileInfo[]{
    				new FlashHttp.FileInfo(file, "img1"), 
    		};
    		files[0].considerExif(true);
    		String cmd = "changeuserbgimg";
    		String url = Protocol.genUserApiUrl(cmd, null, null);
    		DEBUG.e(TAG, "uploadUserBgimg: " + url);
    		mHttpHelper = new HttpHelper(
    				cmd, 
    				this,
    				mParams,
    				files, 
    				0);
    		mHttpHelper.request(url);
    	}
    }

    private void hideInput(){
    	// Hides the soft keyboard by using the window token of the activity's decor view.
    	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    
    @Override
    public void onHttpFinished(String cmd, String json, int code, int position) {
        // Only the profile fetch is handled here. Every other cmd (text updates, sex, both
        // uploads) falls to the generic branch below.
        if (cmd.equals("getuserinfo")) {
            App application = App.instance();
            mUser = application.getUser_2();
            if (mUser != null) {
                // mUser is handed to the parser. On success the same object is stored in App and
                // shown, and on failure the user_expired text is shown instead.
                Parser.ParsedResult parsedResult = Parser.parseUserInfo(json, code, mUser);
                if(!parsedResult.isSuccess()){

                	String errString = (String) getText(R.string.user_expired);
                	Toast.makeText(this, errString, Toast.LENGTH_SHORT).show();
                	
                } else {
                	App.instance().setUser(mUser);
                	updateUI();
                }
            }
        } else {
        	// Update replies only need a success flag and an error message, so the generic code
        	// parse is used.
        	Parser.ParsedResult parsed = Parser.parseCode(json, code);
        	if(parsed.isSuccess()){
        		Toast.makeText(this, "更新成功！", Toast.LENGTH_SHORT).show();
        		// Deletes the temp image once any update succeeds. mImagePath is not cleared, so a
        		// later text edit retries the same path; File.delete just returns false if the
        		// file is gone.
        		if(!TextUtils.isEmpty(mImagePath)){
    	        	File file = new File(mImagePath);
    	        	file.delete();
    	        }
            	// Fetches the profile again so the screen shows the server's values. That reply
            	// comes back through the getuserinfo branch above.
            	loadUserInfo();
        	}else{
        		String err = parsed.getErrorMessage();
        		// An empty error message shows no toast.
        		if(!err.equals("")){
        			Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
        		}
        	}
        }
    }

    /**
     * Re-reads the user from App and leaves the views unchanged if it is missing or logged out.
     * Unlike initData, these loads keep Glide's default animation and scaling.
     */
    private void updateUI() {
    	mUser = App.instance().getUser_2();
        if (mUser != null && mUser.isLogined()) {
        	mNickNameTv.setText(mUser.getName());
        	mUserDescTv.setText(mUser.getUserdesc());
        	mUserSexTv.setText(mUser.getSex());
        	Glide.with(this)
			.load(mUser.getImage())
			.apply(new RequestOptions().error(R.drawable.icon_user))
			.into(mUserLogoIv);
        	Glide.with(this)
			.load(mUser.getBgimage())
			.apply(new RequestOptions().error(R.drawable.wallpaper_profile))
			.into(mUserBgIvl);
        }
    }

    /**
     * The cmd extra tells the picker which upload it is choosing for. Its result returns through
     * onActivityResult.
     */
    private void selectPhoto(String cmd){
        Intent intent = new Intent(this, SelectPhotoAcitivty.class);
        intent.putExtra("cmd",cmd);
        startActivityForResult(intent,TO_SELECT_PHOTO );
    }
    
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only result code RESULT_PHOTO is handled, and requestCode is not checked. The pending flag
    	// decides whether "tempPath" goes up as avatar or background.
    	if(resultCode==SelectPhotoAcitivty.RESULT_PHOTO){
    		// For RESULT_PHOTO, data must be non-null and carry "tempPath". The path is kept for
    		// deletion after the upload succeeds.
    		mImagePath = data.getStringExtra("tempPath");
        	// onClick sets the two flags exclusively, so at most one of these uploads runs per
        	// result.
        	if(isChangeUserLogo){
        		uploadUserLogo(new File(mImagePath));
        	}
        	if(isChangeUserBg){
        		uploadUserBgimg(new File(mImagePath));
        	}
    	}
    	// super is called for every result, whether handled or not.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Choosing the first button sends sex "1", and the second sends "0". Each choice sends the
     * update at once and closes the dialog.
     */
    private Dialog showDialog() {
		final Dialog dlg = new Dialog(this,R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_select, null);

		Button btnActionMan = (Button) layout.findViewById(R.id.action_button);
		btnActionMan.setText("男");
		Button btnActionWoman = (Button) layout.findViewById(R.id.action_button2);
		btnActionWoman.setText("女");
		Button btnActionCancel = (Button) layout.findViewById(R.id.action_button3);
		
		btnActionMan.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateUserInfo("sex", "1");
				dlg.dismiss();
			}
		});
		
		btnActionWoman.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateUserInfo("sex", "0");
				dlg.dismiss();
			}
		});
		
		btnActionCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		// Touching outside or pressing back closes the dialog without sending anything.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		// Full-width sheet anchored to the bottom edge, with its height fitted to the content.
		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		dlg.show();
		return dlg;
	}
    /**
     * Prefills the current value and sends key with the edited text when OK is tapped. inputValue
     * must be non-null because its length is read.
     */
    private Dialog showInputDialog(String inputTitle,String inputValue,final String key){
    	
    	final Dialog dlg = new Dialog(this,R.style.MMTheme_DataSheet);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_input, null);

		TextView mInput_title = (TextView)layout.findViewById(R.id.input_title);
		TextView mInputCancel = (TextView)layout.findViewById(R.id.input_cancel);
		TextView mInputOk = (TextView)layout.findViewById(R.id.input_ok);
		final EditText mInput = (EditText)layout.findViewById(R.id.input);
		
		mInput_title.setText(inputTitle);
		mInput.setText(inputValue);
		// Places the cursor after the existing text so typing appends to it.
		if(inputValue.length()>0){
			mInput.setSelection(inputValue.length());
		}
		
		mInputOk.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String value = mInput.getText().toString();
				// An empty nickname is refused with a toast and the dialog stays open. An empty
				// description is still sent.
				if(key.equals("truename") && (value == null || value.equals(""))){
					Toast.makeText(UserEditorActivity.this, "要有名字哟！", Toast.LENGTH_SHORT).show();
				}else{
					if(value == null){
						value = "";
					}
					updateUserInfo(key, value);
					dlg.dismiss();
				}
			}
		});
		mInputCancel.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The keyboard is requested only once the dialog is showing, when the input field is
		// attached to a window.
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) UserEditorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mInput, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		dlg.show();
		return dlg;
    }
    
    @Override
    protected void onDestroy() {
        // Only the most recent request is cancelled. Earlier helpers were already replaced and are
        // not reachable from here.
        if (mHttpHelper != null){
            mHttpHelper.cancel(true);
        }

        super.onDestroy();
        // Cleared after super.onDestroy, so instance() returns null for any later caller.
        sUserEditorActivity = null;
    }

    @Override
    public void finish() {
        // The slide-out animation applies to every finish, including the back-button path in
        // onClick.
        super.finish();
        this.overridePendingTransition(0,R.anim.slide_out_right);
    }
}
