/*
 * Shows a dialog with two panels: a name-and-password login form and a phone-verification form
 * that leads to registration. onClick routes each button to a start method, which checks the input
 * and then sends one HttpHelper request tagged with a command string; onHttpFinished branches on
 * that string. Sending a code also starts a one-second countdown driven by mHandler, and a
 * successful code check hands off to RegisterFragment. A successful login stores the user in App,
 * tells each open screen that exposes an instance, and then dismisses the dialog.
 */
package com.tallania.news.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.AlbumActivity;
import com.tallania.news.App;
import com.tallania.news.MusicPlayerActivity;
import com.tallania.news.PlayerActivity2;
import com.tallania.news.comment.CommentFragment;
import com.tallania.news.helper.CustomProgress;
import com.tallania.news.helper.ErrorMessage;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.MsgHandler;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.helper.Utils;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.ut.UT;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginFragment extends DialogFragment implements HttpHelper.HttpListener,
		View.OnClickListener, MsgHandler.MsgListener {

	private static final String TAG = "LoginFragment";

	private TextView mRight_text;
	private TextView mGetlostpwdBt;
	private TextView mTitleTv;
	private View mNextStepBt;
	private View mBtnLogin;
	private EditText mEditName;
	private EditText mEditPwd;
	private EditText mEditcode;
	private EditText mEditphone;
	private TextView mTextSendCode;

	private ImageButton mBackBt;
	private View mGetcode_layout;
	private View mLogin_layout;
	/**
	 * Slide animations that showLayout plays when it swaps the two panels: the login panel slides
	 * out and in on the left, the code panel on the right.
	 */
	private Animation login_showAnim;
	private Animation login_hidAnim;
	private Animation register_showAnim;
	private Animation register_hidAnim;

	/**
	 * Set only while the login progress dialog is showing. isLoading reads it, so sending a code
	 * is also blocked while a login is in progress.
	 */
	private CustomProgress mProgress;

	/**
	 * Length of the resend countdown, in one-second ticks.
	 */
	private static final int DEFAULT_REMAIN = 60;

	/**
	 * Holds only the latest request. Each send, check or login replaces it, so cancelLogin can
	 * cancel only the most recent one.
	 */
	protected HttpHelper mHttpHelper;

	/**
	 * Cancelling the progress dialog, for example with the back key, clears mProgress and aborts
	 * the pending request.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelLogin();
		}
	};

	private RegisterFragment mRegisterDialog;

	private MsgHandler mHandler = new MsgHandler(this);
	/**
	 * Seconds left on the resend countdown. It is reset to DEFAULT_REMAIN on each accepted send,
	 * and handleMessage decrements it.
	 */
	private int mTimeRemain = DEFAULT_REMAIN;

	private String phone = null;

	private static final int MSG_CODE = 1;

	/**
	 * The arguments Bundle is empty; the dialog needs no parameters.
	 */
	public static LoginFragment newInstance() {
		LoginFragment f = new LoginFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// 使用自定义的theme设置dialog的样式
		Dialog d = new Dialog(getActivity(), R.style.LoginDialog);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_login, null, false);
		// init must run before setContentView because it finds views in v, sets their listeners
		// and fills the saved name and password.
		init(v);
		d.setContentView(v);
		return d;
	}

	private void init(View v) {
		login_hidAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_left);
		login_showAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_left);
		register_hidAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_out_right);
		register_showAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.slide_in_right);
		mGetcode_layout = (View) v.findViewById(R.id.getcode_layout);
		mLogin_layout = (View) v.findViewById(R.id.login_layout);
		mLogin_layout.setVisibility(View.VISIBLE);
		mGetcode_layout.setVisibility(View.GONE);

		mRight_text = (TextView) v.findViewById(R.id.right_text);
		mGetlostpwdBt = (TextView) v.findViewById(R.id.getlostpwd_bt);
		mBackBt = (ImageButton) v.findViewById(R.id.back_bt);
		mNextStepBt = v.findViewById(R.id.nextStep_bt);
		mBtnLogin = v.findViewById(R.id.btn_login);
		mEditName = (EditText) v.findViewById(R.id.editTextName);
		mEditPwd = (EditText) v.findViewById(R.id.editTextPwd);
		mEditphone = (EditText) v.findViewById(R.id.editTextPhone);
		mEditcode = (EditText) v.findViewById(R.id.editTextCode);

		mTitleTv = (TextView) v.findViewById(R.id.title_text);
		mTitleTv.setText(getActivity().getText(R.string.btn_login));

		mTextSendCode = (TextView) v.findViewById(R.id.text_sendcode);
		mTextSendCode.setOnClickListener(this);
		mGetlostpwdBt.setOnClickListener(this);
		mNextStepBt.setOnClickListener(this);
		mRight_text.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBackBt.setOnClickListener(this);

		// Restores the last name used. The password is restored only when the savePwd preference
		// is true, matching what login saves.
		String name = Utils.getPrefString(getActivity(), "name");
		String pwd = null;
		boolean savePwd = Utils.getPrefBoolean(getActivity(), "savePwd");
		if (savePwd) {
			pwd = Utils.getPrefString(getActivity(), "pwd");
		}
		if (name != null) {
			mEditName.setText(name);
		}
		if (pwd != null) {
			mEditPwd.setText(pwd);
		}

		// Clears any progress state, so isLoading starts out false.
		showLoading(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bt:
			this.dismiss();
			break;
		case R.id.right_text:
			showLayout();
			break;
		case R.id.btn_login:
			startLogin();
			break;
		case R.id.getlostpwd_bt:
			// The lost-password link opens the register dialog in change-password mode with no
			// phone filled in.
			showRegisterDialog(true, null);
			break;
		case R.id.text_sendcode:
			startSendCode();
			break;
		case R.id.nextStep_bt:
			startValidCode();
			break;
		default:
			break;
		}
	}

	/**
	 * Dismisses any earlier register dialog first, so at most one is tracked in mRegisterDialog.
	 */
	public void showRegisterDialog(boolean changePwd, String phone) {
		if (mRegisterDialog != null)
			mRegisterDialog.dismiss();

		mRegisterDialog = RegisterFragment.newInstance(changePwd, phone);
		mRegisterDialog.show(getActivity().getSupportFragmentManager(),
				"register");
	}

	/**
	 * Throttling uses the timestamp saved under KEY_CODE_SENT, not mTimeRemain, so it still
	 * applies after the dialog is reopened. If a login is in progress, the click is ignored with
	 * no message.
	 */
	private void startSendCode() {
		phone = mEditphone.getEditableText().toString();

		if (!User.isValidMobile(phone)) {
			Toast.makeText(getActivity(), R.string.e_mobile, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		long lastSent = Utils
				.getPrefLong(getActivity(), RegisterFragment.KEY_CODE_SENT);
		long now = System.currentTimeMillis();
		if (now - lastSent > RegisterFragment.CODE_INTERAL) {
			if (!isLoading()) {
				// The timestamp is saved before the request goes out. A failed reply in
				// onHttpFinished resets it to zero.
				Utils.savePref(getActivity(), RegisterFragment.KEY_CODE_SENT, now);
				mTimeRemain = DEFAULT_REMAIN;
				sendCode(phone);
				// The label keeps its text until the first tick one second later, which shows 59.
				startTimer();
			}
		} else {
			Toast.makeText(getActivity(), R.string.e_too_fast,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The phone and code must both pass the User checks before the checkcode request is sent; each
	 * failure shows its own toast.
	 */
	private void startValidCode() {
		phone = mEditphone.getEditableText().toString();

		if (!User.isValidMobile(phone)) {
			Toast.makeText(getActivity(), R.string.e_mobile, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		String code = mEditcode.getEditableText().toString();
		if (!User.isValidCode(code)) {
			Toast.makeText(getActivity(), R.string.e_code, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		validCode(phone, code);
	}

	private void sendCode(String mobile) {
		String cmd = "regcode";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", mobile));
		params.add(new BasicNameValuePair("action", "register"));

		mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
		String url = Protocol.genUserSignupCode(mobile);
		mHttpHelper.request(url);
	}

	private void validCode(String mobile, String code) {
		String cmd = "checkcode";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", mobile));
		params.add(new BasicNameValuePair("code", code));

		mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
		String url = Protocol.genUserUrl(cmd);
		mHttpHelper.request(url);
	}

	private void startTimer() {
		// Each tick posts the next one. A chain stops when handleMessage stops posting, or when
		// stopTimer removes the pending message.
		mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_CODE), 1000);
	}

	private void stopTimer() {
		mHandler.removeMessages(MSG_CODE);
	}

	@Override
	public void handleMessage(Message msg) {
		// Example: from 60, ticks show 59 down to 1, then the 60th tick restores the send-code
		// label and posts nothing more. If the dialog is no longer showing, the chain ends without
		// updating the label.
		mTimeRemain--;
		if (mTimeRemain <= 0) {
			mTextSendCode.setText(R.string.send_code);
		} else if (!isFinishing()) {
			mTextSendCode.setText(mTimeRemain + "秒");
			startTimer();
		}
	}

	@Override
	public boolean isFinishing() {
		// Counts as finishing when the dialog is gone or hidden, which stops the countdown in
		// handleMessage.
		return getDialog() == null || !getDialog().isShowing();
	}

	@Override
	public void dismiss() {
		// Removes the pending tick so handleMessage does not run after the dialog is gone.
		stopTimer();
		super.dismiss();
	}

	private void showLayout() {
		// Toggles on the current visibility of the code panel, so repeated taps on right_text swap
		// back and forth.
		if (mGetcode_layout.getVisibility() == View.VISIBLE) {
			mGetcode_layout.startAnimation(register_hidAnim);
			mGetcode_layout.setVisibility(View.GONE);
			mLogin_layout.startAnimation(login_showAnim);
			mLogin_layout.setVisibility(View.VISIBLE);
			mRight_text.setText("注册账号");
			mTitleTv.setText(getActivity().getText(R.string.btn_login));
		} else {
			mGetcode_layout.startAnimation(register_showAnim);
			mGetcode_layout.setVisibility(View.VISIBLE);
			mLogin_layout.startAnimation(login_hidAnim);
			mLogin_layout.setVisibility(View.GONE);
			mRight_text.setText("已有账号");
			mTitleTv.setText(getActivity().getText(R.string.btn_register));
		}
	}

	/**
	 * Only in non-release builds, and only when login failed: sets the result code to
	 * ErrorMessage.E_OK, fills in a fixed test id and name, and shows the server's error message
	 * together with the test name.
	 */
	private void testData(Parser.ParsedResult value, User user) {
		if (!App.RELEASE) {
			if (!value.isSuccess()) {
				String message = value.getErrorMessage();
				value.code = ErrorMessage.E_OK;
				user.setId("98798797");
				user.setName("小石头");
				message += "\n测试账号：<" + user.getName() + "> 登录";
				if (!message.equals("")) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	/**
	 * Called only after the server accepts the code. The entered phone is passed to the register
	 * dialog, which takes over from this one.
	 */
	private void startRegister() {
		phone = mEditphone.getEditableText().toString();
		showRegisterDialog(false, phone);
		this.dismiss();
	}

	private void startLogin() {
		String name = mEditName.getEditableText().toString();
		// All spaces are removed, not just the ends, e.g. "  a b " becomes "ab". The password is
		// used exactly as typed.
		name = name.trim().replace(" ", "");
		if (name.equals("")) {
			Toast.makeText(getActivity(), R.string.e_no_username,
					Toast.LENGTH_SHORT).show();
			return;
		}

		String pwd = mEditPwd.getEditableText().toString();
		if (pwd.equals("")) {
			Toast.makeText(getActivity(), R.string.e_pwd_empty,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (pwd.length() < 6) {
			Toast.makeText(getActivity(), R.string.e_pwd_length,
					Toast.LENGTH_SHORT).show();
			mEditPwd.requestFocus();
			return;
		}

		if (!isLoading()) {
			UT.updateUserAccount(name, "Try");

			EditText focusView = null;
			if (mEditName.isFocused()) {
				focusView = mEditName;
			} else if (mEditPwd.isFocused()) {
				focusView = mEditPwd;
			}
			// The keyboard is hidden only if one of the two fields has focus.
			if (focusView != null)
				Utils.hideSoftKeyboard(getActivity(), focusView);

			showLoading(true);
			login(name, pwd);
		}
	}

	private boolean isLoading() {
		return mProgress != null;
	}

	/**
	 * Safe to call with no request made yet, since mHttpHelper is checked for null.
	 */
	protected void cancelLogin() {
		showLoading(false);
		if (mHttpHelper != null) {
			mHttpHelper.cancel(true);
		}
	}

	private void login(String name, String pwd) {
		// The name is always saved; the password is saved only if savePwd is already true. init
		// reads both back the next time the dialog opens.
		Utils.savePref(getActivity(), "name", name);
		if (Utils.getPrefBoolean(getActivity(), "savePwd")) {
			Utils.savePref(getActivity(), "pwd", pwd);
		}

		String cmd = "login";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("pwd", pwd));

		mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
		String url = Protocol.genUserLogin();
		mHttpHelper.request(url);
	}

	/**
	 * Showing again while mProgress is set would replace it without dismissing the old one, so
	 * startLogin calls this only after checking isLoading.
	 */
	public void showLoading(boolean isLoading) {
		if (isLoading) {
			mProgress = CustomProgress.show(getActivity(), "正在登录...", true,
					mCancelListener);
		} else if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {
		// The code, check and login requests all report here and are told apart by the command
		// string each one was created with.
		if (cmd.equals("regcode")) {
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()) {
				Toast.makeText(getActivity(), R.string.sms_code_sended,
						Toast.LENGTH_LONG).show();
			} else {
				// allow resending right away after a failed request
				Utils.savePref(getActivity(), RegisterFragment.KEY_CODE_SENT, 0L);
				mTextSendCode.setText(R.string.send_code);
				stopTimer();

				String message = value.getErrorMessage();
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			}
		} else if (cmd.equals("checkcode")) {
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()) {
				// Success closes this dialog and opens registration with the verified phone.
				startRegister();
			} else {
				String message = value.getErrorMessage();
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			}
		} else if (cmd.equals("login")) {
			User user = new User();
			Parser.ParsedResult value = Parser.parseUser(json, code, user);
			// Runs before the success check, so in non-release builds a failed login goes on as if
			// it had succeeded.
			testData(value, user); // TEST on DEBUG
			if (value.isSuccess()) {
				UT.updateUserAccount(user.getUserName(), "Success");
				App.instance().setUser(user);
				// Each screen is notified only if its instance accessor returns non-null, which in
				// practice means it is currently alive.
				if (UserFragment.instance() != null) {
					UserFragment.instance().onDialogDis();
					UserFragment.instance().updateUI();
				}
				if (CommentFragment.instance() != null) {
					CommentFragment.instance().onUserLogined();
				}
				if (OtherUserFragment2.instance() != null) {
					OtherUserFragment2.instance().onUserLogined();
				}
				if (NewsDetailFragment.instance() != null) {
					NewsDetailFragment.instance().onUserLogined();
				}
				if (PlayerActivity2.instance() != null) {
					PlayerActivity2.instance().onUserLogined();
				}
				if (MusicPlayerActivity.instance() != null) {
					MusicPlayerActivity.instance().onUserLogined();
				}
				if (AlbumActivity.instance() != null) {
					AlbumActivity.instance().onUserLogined();
				}

				this.dismiss();
			} else {
				String message = value.getErrorMessage();
				if (!message.equals("")) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
		// Runs after every reply, whatever the command was, so the progress dialog never outlives
		// a finished login.
		showLoading(false);
	}
}
