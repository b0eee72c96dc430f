/*
 * Shows the signed-in user's profile screen (portrait, background, name and description) with
 * push, cache and about settings, and refreshes that profile from the server. Each resume starts a
 * "getuserinfo" request through HttpHelper. onHttpFinished stores the parsed user in App and
 * redraws through updateUI. Portrait upload runs an Uploader task on a background thread, which
 * leaves the response in mResult and mCode and then posts to mHandler so that handleMessage reads
 * them on the handler side. Both paths fall back to userExpired on a 420 code, which clears the
 * stored user and redraws the screen as logged out.
 */
package com.tallania.news.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.tallania.news.AboutActivity;
import com.tallania.news.App;
import com.tallania.news.MainActivity;
import com.tallania.news.MainActivity2;
import com.tallania.news.UserEditorActivity;
import com.tallania.news.UserInfoActivity;
import com.tallania.news.helper.CustomProgress;
import com.tallania.news.helper.DataCleanManager;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.FilePoster;
import com.tallania.news.helper.FlashAlert;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.MsgHandler;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.Config;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.tallania.news.service.PushService;
import com.tallania.news.view.CheckSwitchButton;
import com.tallania.news.view.CircleImageView;

import java.io.File;

import org.fenvedor.library.debug.DEBUG;
import org.json.JSONObject;

public class UserFragment extends BaseFragment
        implements View.OnClickListener, HttpHelper.HttpListener, MsgHandler.MsgListener {

    /**
     * Request code passed to requestPermissions when camera or storage access is missing.
     */
    private static final int  STORAGE_AND_CAMERA_PERMISSIONS = 2;
    public static final String TAG = "UserFragment";
    /**
     * Request code for UserEditorActivity. Its answer is read in onActivityResult, which refreshes
     * the screen when the result code is 101.
     */
    public static final int TO_CHANGR_USERINFO = 0x16;

    /**
     * Set in onCreateView and cleared in onDestroy, so instance() returns null before the view is
     * first built and after the fragment is destroyed.
     */
    private static UserFragment mUserFragment = null;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean isGetting = false;

    private ImageView mBgImag;
    /**
     * Service class handed to PushManager.initialize when the push switch is turned on.
     */
    private Class userPushService = PushService.class;
    private View mInfo;
    private View user_wallpaper;
    private TextView mDesc;
    private TextView mName;
    private View mMenuLoading;
    private View mMyNews;
    private CheckSwitchButton mPushButton;
    private View mClearCache;
    private TextView mCacheSize;
    private View mAbout;
    private View mFeedback;
    private LoginFragment            mLoginDialog;
    private CircleImageView mPortrait;
    private ImageView mUserEditor;
    private TextView   my_favourite;
    private TextView   my_postnews;
    private TextView   my_attention;
    private View  mbtnSignout;
    private CustomProgress mProgress;


    private Uri mImageUri;
    private File mFile;
    private User mUser;

    protected HttpHelper        mHttpHelper;
    protected PullToRefreshListView mList;

    /**
     * Gives other classes the fragment whose view was built most recently. Callers must handle
     * null.
     */
    public static UserFragment instance() {
        return mUserFragment;
    }

    public static Fragment newInstance() {
        return new UserFragment();
    }

    @Override
    protected int getContentViewLayoutID() {
        // The layout is inflated directly in onCreateView, so this layout id is not used to build
        // the view.
        return 0;
    }

    @Override
    protected void init() {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registers the static instance before the widgets exist, so instance() may return this
        // fragment while the view is still being set up.
        mUserFragment = this;
        View  view    = inflater.inflate(R.layout.fragment_user,null);
        findWidgets(view);
        initData();
        Utils.px2dip(getActivity(),607.5f);
        return view;
    }

    /**
     * Adds the sizes of the external and internal cache folders and shows the total as formatted
     * text. If either lookup throws, the label keeps its previous text. Also called after clearing
     * the cache to show the new size.
     */
    public void initData(){
        try {
            long cacheSize  =  DataCleanManager.getFolderSize(getActivity().getExternalCacheDir()) +
                     DataCleanManager.getFolderSize(getActivity().getCacheDir());
            mCacheSize.setText(DataCleanManager.getFormatSize(cacheSize));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    private void findWidgets(View view) {


        mCacheSize = (TextView)view.findViewById(R.id.action_clear_size);
        mPortrait = (CircleImageView)view.findViewById(R.id.image_user);
        user_wallpaper = view.findViewById(R.id.user_wallpaper);
        mBgImag = view.findViewById(R.id.bgimg);
        mUserEditor = view.findViewById(R.id.user_editor);
        mPushButton = view.findViewById(R.id.push_Button);
        mInfo = view.findViewById(R.id.info);
        mDesc  = (TextView)view.findViewById(R.id.user_info);
        mName = (TextView)view.findViewById(R.id.name);
        my_postnews = (TextView)view.findViewById(R.id.my_postnews);
        my_favourite = (TextView)view.findViewById(R.id.my_favourite);
        my_attention = (TextView)view.findViewById(R.id.my_attention);
     mbtnSignout = view.findViewById(R.id.btn_signout);
        // The sign-out button starts hidden. showLogined makes it visible once a logged-in user is
        // found.
        mbtnSignout.setVisibility(View.GONE);
        mMyNews = view.findViewById(R.id.action_my_news);

        mClearCache = view.findViewById(R.id.action_clear_cache);
        mAbout = view.findViewById(R.id.action_about);

        mFeedback = view.findViewById(R.id.action_feedback);
        mFeedback.setVisibility(View.GONE);



        // The switch starts from the saved push preference. The listener is attached afterwards,
        // so this initial setChecked does not fire it.
        mPushButton.setChecked(Utils.isPush(getContext()));

        mPushButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved first and the push service is then started or stopped, so
                // the stored preference matches the switch on the next launch.
                if (isChecked) {
                    Utils.savePushStyle(getActivity(), true);
                    PushManager.getInstance().initialize(getActivity(), userPushService);
                } else {
                    Utils.savePushStyle(getActivity(), false);
                    PushManager.getInstance().stopService(getActivity());
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here, after the view exists. The feedback row gets no listener,
        // so its click case is not reached through this registration.
        my_favourite.setOnClickListener(this);
        mInfo.setOnClickListener(this);
        my_attention.setOnClickListener(this);
        my_postnews.setOnClickListener(this);
        mMyNews.setOnClickListener(this);
        mClearCache.setOnClickListener(this);
        mPortrait.setOnClickListener(this);
        user_wallpaper.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mbtnSignout.setOnClickListener(this);
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the profile from the server each time the fragment becomes visible.
        loadUserInfo();

    }

    /**
     * Reads the current user from App. For a logged-in user it fills in the name, description and
     * portrait. The background is loaded only when its URL is non-empty; otherwise the layout's
     * image stays. For anyone else it shows the login artwork, hides the user widgets, dismisses
     * any progress dialog and hides the keyboard.
     */
    public void updateUI() {

        mUser = App.instance().getUser_2();
        if (mUser != null && mUser.isLogined()) {
            showLogined(true);
            mName.setText(mUser.getName());
            mDesc.setText(mUser.getUserdesc());
            // Glide needs an Activity here, so the portrait is skipped while the fragment is
            // detached.
            if (getActivity() != null)
            Glide.with(getActivity()).
                    load(mUser.getImage()).
                    apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user))
                    .into(mPortrait);

            if(!mUser.getBgimage().equals("")){
                Glide.with(getActivity()).
                        load(mUser.getBgimage()).
                        apply(new RequestOptions().dontAnimate().error(R.drawable.wallpaper_profile))
                        .into(mBgImag);
            }

        } else {
            mPortrait.setImageResource(R.drawable.log_in_register);
            mBgImag.setImageResource(R.drawable.wallpaper_profile);
            showLogined(false);
            showLoading(false);
            clearNameFocus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUserFragment = null;
    }

    /**
     * Toggles the widgets that only make sense for a logged-in user: sign-out, name, description
     * and edit icon.
     */
    protected void showLogined(boolean show) {
        if (show) {
            mbtnSignout.setVisibility(View.VISIBLE);
            mName.setVisibility(View.VISIBLE);
            mDesc.setVisibility(View.VISIBLE);
            mUserEditor.setVisibility(View.VISIBLE);
        } else {
            mbtnSignout.setVisibility(View.GONE);
            mName.setVisibility(View.GONE);
            mDesc.setVisibility(View.GONE);
            mUserEditor.setVisibility(View.GONE);
        }
    }

    /**
     * true shows a cancelable progress dialog wired to mCancelListener. false dismisses it and
     * drops the reference, so a later call with false does nothing.
     */
    private void showLoading(boolean loading) {

        mName.setEnabled(!loading);
        if (mMenuLoading != null) {
            mMenuLoading.setVisibility(View.INVISIBLE);
        }

        if (loading) {
            mProgress = CustomProgress.show(getActivity(),null,true,mCancelListener);
        } else if (mProgress != null) {
            mProgress.dismiss();
            mProgress = null;
        }
    }

    private void clearNameFocus() {
        mName.clearFocus();
        mName.setCursorVisible(false);
        Utils.hideSoftKeyboard(MainActivity.instance(), mName);
    }

    /**
     * Only a logged-in user triggers the request. Its reply arrives in onHttpFinished under the
     * same "getuserinfo" command string.
     */
    private void loadUserInfo() {
        mUser = App.instance().getUser_2();
        if (mUser != null && mUser.isLogined()) {
            String cmd = "getuserinfo";
            mHttpHelper = new HttpHelper(cmd, this, null, null,0);
            String url = Protocol.genUserInfo();
            DEBUG.e(TAG, "loadUserInfo: "+url);
            mHttpHelper.request(url);
        }
    }

    private void setLoading(boolean isLoading) {
        showLoading(isLoading);
    }


    /**
     * Cancelling the progress dialog interrupts the upload through FilePoster.cancel; the
     * cancelled Uploader then hands no result on.
     */
    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            cancelUpload();
        }
    };
    /**
     * Does nothing unless an upload was started. cancel(true) may interrupt the worker thread, and
     * FilePoster.cancel stops the transfer itself.
     */
    private void cancelUpload() {
        if (mUploader != null) {
            mUploader.cancel(true);
            FilePoster.cancel();
        }
    }

    /**
     * Stores the file in mFile for the Uploader to read, then starts the task. The string passed
     * to execute is not read by doInBackground.
     */
    public void uploadPhoto(File file) {

        mProgress = CustomProgress.show(getActivity(),"正在上传...",true,mCancelListener);

        mFile = file;
        mUploader = new Uploader();
        mUploader.execute("");
    }

    @Override
    public void onClick(View v) {
        // Profile, portrait, posts, favourites and follows open UserInfoActivity with tab index 0,
        // 1 or 2 when a user is logged in. Otherwise they show the login dialog.
        switch(v.getId()) {
            case R.id.info:
                Intent intent = new Intent(getContext(),UserEditorActivity.class);
                intent.putExtra("user",mUser);

                startActivityForResult(intent,TO_CHANGR_USERINFO);
                break;
            case R.id.user_wallpaper:
            case R.id.image_user:
            case R.id.my_postnews:
                if (App.instance().getUser_2().isLogined()) {
                    UserInfoActivity.action(getActivity(), mUser.getUid(),0);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.my_favourite:
                if (App.instance().getUser_2().isLogined()) {
                    UserInfoActivity.action(getActivity(), mUser.getUid(),1);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.my_attention:
                if (App.instance().getUser_2().isLogined()) {
                    UserInfoActivity.action(getActivity(), mUser.getUid(),2);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.action_my_news:
                if (App.instance().getUser_2().isLogined()) {
                    MainActivity2.action(getActivity(), "getmypost", null, "");
                } else {
                    showLoginDialog();
                }
                break;
            // Clears the external cache, Glide's memory cache and the internal cache. Only the
            // internal result decides the success toast. initData then recomputes the displayed
            // size.
            case R.id.action_clear_cache:
                DataCleanManager.cleanExternalCache(getActivity());
                Glide.get(getActivity()).clearMemory();
                boolean isSuccess  = DataCleanManager.cleanInternalCache(getActivity());
                if(isSuccess){
                    Toast.makeText(getActivity(),"清理成功",Toast.LENGTH_SHORT).show();
                }
                initData();
                break;

            case R.id.action_about:
                AboutActivity.action(getActivity(), "");
                break;
            case R.id.action_feedback:
                checkForOpenOrGet(true);
                break;
            // Sign-out passes false, so userExpired clears the user and redraws without showing
            // the expiry alert.
            case R.id.btn_signout:
                userExpired(false);
        }
    }


    /**
     * If any one of camera, read storage or write storage is not granted, all three are requested
     * together under code 2. Only when all are granted does it go on to openOrGet.
     */
    private void checkForOpenOrGet(boolean isOpen) {
        final String permissions[] = new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), permissions, STORAGE_AND_CAMERA_PERMISSIONS);
        } else {
            openOrGet(isOpen);
        }
    }

    private void openOrGet(boolean isOpen) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the platform's RESULT_OK value.
        final int SUCCEED = -1;

        if (resultCode == SUCCEED) {
            switch (requestCode) {
                // Request 1 sends the picked image to the crop screen as a 400x400 square. The
                // crop returns under request code 3, which uploads the file.
                case 1:
                    cropImageUri(mImageUri, 400, 400, 3);
                    break;
                case 3:
                    DEBUG.i(TAG, "CROP_BIG_PICTURE: data = " + data);
                    if (mImageUri != null) {
                        uploadPhoto(new File(mImageUri.toString()));
                    }
                    break;
                case 5:
                    DEBUG.i(TAG, "CHOOSE_BIG_PICTURE: data = " + data);
                    if (mImageUri != null) {
                        uploadPhoto(new File(mImageUri.toString()));
                    }
                    break;
                // Request 7 treats the user as expired: it clears the user and shows the expiry
                // alert.
                case 7:
                    userExpired(true);
                    break;
                default:
                    break;
            }
        }
        // Checked apart from the SUCCEED branch: a result code of 101 always redraws the profile,
        // whatever the request code.
        if(resultCode == 101){
           updateUI();
        }
    }

    /**
     * Asks a crop activity for a square (1:1) crop scaled to outputX by outputY. The crop is
     * written back to the same uri as JPEG rather than returned as bitmap data, which is why the
     * later steps read mImageUri instead of the returned Intent.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onHttpFinished(String cmd, String result, int code, int feedId) {

        Parser.ParsedResult parsedResult;

        if(cmd.equals("getuserinfo")) {
            App app = App.instance();
            mUser = app.getUser_2();
            if (mUser != null) {
                parsedResult = Parser.parseUserInfo(result, code, mUser);
                if (parsedResult.isSuccess()) {
                    App.instance().setUser(mUser);
                    updateUI();
                }else if(parsedResult.code == 0x01a4){
                    userExpired(true);
                }
            }
            // Runs whatever the reply was, so a progress dialog never outlives the request.
            setLoading(false);

        }
    }


    /**
     * Built with this fragment as its listener. The Uploader posts to it from the background
     * thread, so the upload result is handled through handleMessage.
     */
    private MsgHandler mHandler = new MsgHandler(this);

    /**
     * Written by Uploader.doInBackground and read in handleMessage. The empty message carries no
     * data, so these fields are how the result gets across.
     */
    StringBuilder mResult = null;
    int mCode = 0;
    @Override
    public void handleMessage(Message msg) {
        Context ctx = MainActivity.instance();
        // mCode first holds the HTTP status from FilePoster.post. Only on 200 is the body parsed,
        // and mCode is then overwritten with the JSON "code" field. A JSON code of 200 puts the
        // new "img" URL on the App user and reloads the portrait. 420 expires the session. A body
        // that fails to parse shows an upload failure toast.
        if (mCode == 200) {
            try {
                JSONObject obj = new JSONObject(mResult.toString());

                mCode = obj.optInt("code");
                if (mCode == 200) {

                    String url = obj.optString("img");


                    User user = App.instance().getUser_2();
                    if (user != null) {
                        user.setImage(url);
                        updateUserImg();
                    }
                } else if(mCode == 420) {
                    userExpired(true);
                }
            } catch (Exception e) {
                Toast.makeText(ctx, "上传失败", Toast.LENGTH_LONG).show();
            }

        } else {
            // For a non-200 status, a message is shown only when ErrorMessage has non-empty text
            // for that code.
            String message = ErrorMessage.getErrorMessage(mCode);
            if (!message.equals("")) {
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        }
        // userExpired() may already have dismissed and cleared the progress dialog
        if (mProgress != null) {
            mProgress.dismiss();
        }

    }

    Uploader mUploader;
    /**
     * Runs the portrait POST off the main thread and hands the result to mHandler.
     */
    private class Uploader extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String cmd = "changeportrait";
            String url = Protocol.genUserApiUrl(cmd, null, null);

            // A new buffer is created for each upload, so handleMessage never sees the text of an
            // earlier response.
            mResult = new StringBuilder();
            mCode = FilePoster.post(url, mFile, mResult);

            // A cancelled upload sends no message, so handleMessage does not run for it and the
            // dialog stays as the cancel left it.
            if (!isCancelled()) {
                mHandler.sendEmptyMessage(0);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            FilePoster.cancel();
            super.onCancelled();
        }
    }


    public void updateArrangedNum() {
        App.instance().getArrangedMatchList().size();
    }


    public void updateNewMark(Config config) {
    }

    /**
     * Reloads only the portrait from the App user's image URL, with the default icon as
     * placeholder and error image. Without a user it shows the login artwork.
     */
    public void updateUserImg() {

        User user = App.instance().getUser_2();
        if (user != null) {
            Glide.with(getContext()).
                    load(user.getImage()).
                    apply(new RequestOptions().dontAnimate().placeholder(R.drawable.icon_user).error(R.drawable.icon_user)).into(mPortrait);

        } else {
            mPortrait.setImageResource(R.drawable.log_in_register);
        }
    }



    /**
     * Lowers the logged-in user's unread count by one. The count is not clamped, so a stored 0
     * becomes -1.
     */
    public void decreaseFinished() {
        User user = App.instance().getUser_2();
        if (user != null && user.isLogined()) {
            user.setUnreadNum(user.getUnreadNum() - 1);
            updateUnReadNum();
        }
    }

    public void updateUnReadNum() {

    }

    @Override
    public boolean isFinishing() {
        return MainActivity.instance().isFinishing();
    }

    /**
     * Dismisses any login dialog still held before showing a new one, so repeated taps leave a
     * single dialog on screen.
     */
    public void showLoginDialog() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = LoginFragment.newInstance();
        mLoginDialog.show(getActivity().getSupportFragmentManager(), "login");
    }

    public void onDialogDis() {
        if (mLoginDialog != null) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending user-info request started by loadUserInfo when the views go away.
        if (mHttpHelper != null) {
            mHttpHelper.cancel(true);
        }
        super.onDestroyView();
    }
    /**
     * With true, it clears the user, redraws and shows the expiry alert from
     * R.string.user_expired. In both cases it then clears the user and redraws again, so false
     * works as a plain sign-out. Each step catches its own exception, so a failed alert does not
     * stop the logout.
     */
    public void userExpired(boolean isExpired) {
        if(isExpired){
            try {
                String expiredMsg = (String)getText(R.string.user_expired);
                App.instance().setUser(null);
                updateUI();
                FlashAlert.showAlert(getActivity(), expiredMsg, null, R.layout.alert_dialog_brasil, null, null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        try {
            App.instance().setUser(null);
            updateUI();
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
