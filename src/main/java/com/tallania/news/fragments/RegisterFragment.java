/*
 * Runs one dialog that either registers an account or resets a lost password by phone code, picked
 * by the "changePwd" argument given to newInstance. Button clicks go to checks that read the form,
 * show a progress dialog and start an HttpHelper request; each reply returns to onHttpFinished,
 * which routes on the command string, parses the reply and shows a toast. The progress dialog
 * doubles as the busy flag. A stored timestamp limits code requests to one per minute, and
 * MsgHandler ticks a one-second countdown on the send-code label.
 */
package com.tallania.news.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallania.news.App;
import com.tallania.news.MainActivity;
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
import org.fenvedor.library.debug.DEBUG;

/**
 * Acts as the listener for its own HTTP replies, view clicks and countdown messages, so every
 * callback reads and writes the fields below directly.
 */
public class RegisterFragment extends DialogFragment implements
		HttpHelper.HttpListener, View.OnClickListener, MsgHandler.MsgListener {
	private static final String TAG = "register";
	/**
	 * Countdown length in seconds; each handler tick takes one off it.
	 */
	private static final int DEFAULT_REMAIN = 60;// 时间间隔
	/**
	 * 60 * 1 * 1000 = 60000 ms, the least gap allowed between two code requests, compared against
	 * the saved timestamp.
	 */
	public static final int CODE_INTERAL = DEFAULT_REMAIN * 1 * 1000;
	/**
	 * Preference key for the time in ms of the last code request; it is set to 0 after a failed
	 * request so the next one is allowed at once.
	 */
	public static final String KEY_CODE_SENT = "key_code_sent";
	/**
	 * Holds only the latest request; each send replaces it, so cancelRequest can reach no earlier
	 * one.
	 */
	protected HttpHelper mHttpHelper;
	private TextView mTitle;
	private Button mBtnRegister;
	private Button mBtnEditor;
	private EditText mEditName;
	private EditText mEditPwd;
	private EditText mEditNickname;
	private RadioButton mRadioSex1;
	private RadioButton mRadioSex2;
	private TextView mTextSendCode;
	private EditText mEditTextPhone;
	private EditText mEditTextCode;
	private EditText mEditTextNewPwd;
	private EditText mEditTextConfirmPwd;
	private View mRegisterLayout;
	private View mGetlostPwdLayout;

	/**
	 * True shows the lost-password form, false the register form.
	 */
	private boolean mbChangePwd;
	/**
	 * Phone from the arguments; register sends this value, not the text in the phone field.
	 */
	private String phone;// 手机号

	/**
	 * Non-null exactly while a request runs; isLoading reads it as the busy flag.
	 */
	private CustomProgress mProgress;
	private static final int MSG_CODE = 1;
	private MsgHandler mHandler = new MsgHandler(this);
	/**
	 * Seconds shown on the send-code label; startSendCode resets it to 60 before each new
	 * countdown.
	 */
	private int mTimeRemain = DEFAULT_REMAIN;

	/**
	 * Stores both values in the arguments Bundle so they survive the fragment being re-created,
	 * and onCreateDialog reads them back.
	 */
	public static RegisterFragment newInstance(boolean changePwd, String phone) {
		RegisterFragment f = new RegisterFragment();
		Bundle args = new Bundle();
		args.putBoolean("changePwd", changePwd);
		args.putString("phone", phone);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		UT.Ext.commitEvent(123, TAG);
		// Assumes the fragment came from newInstance; getArguments() returns null otherwise.
		mbChangePwd = getArguments().getBoolean("changePwd");
		phone = getArguments().getString("phone");
		Dialog dialog = new Dialog(getActivity(), R.style.LoginDialog);
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_register, null, false);
		init(v);
		dialog.setTitle(null);
		dialog.setContentView(v);
		dialog.show();
		return dialog;
	}

	private void init(View view) {
		mTitle = (TextView) view.findViewById(R.id.title_tv);
		mBtnRegister = (Button) view.findViewById(R.id.btn_register);
		mEditName = (EditText) view.findViewById(R.id.editTextName);
		mEditPwd = (EditText) view.findViewById(R.id.editTextPwd);
		mEditNickname = (EditText) view.findViewById(R.id.editTextNikename);
		mRadioSex1 = (RadioButton) view.findViewById(R.id.sex1);
		mRadioSex2 = (RadioButton) view.findViewById(R.id.sex2);
		mRadioSex1.setChecked(true);
		mTextSendCode = (TextView) view.findViewById(R.id.text_sendcode);

		mEditTextPhone = (EditText) view.findViewById(R.id.editTextPhone);
		mEditTextCode = (EditText) view.findViewById(R.id.editTextCode);
		mEditTextNewPwd = (EditText) view.findViewById(R.id.editTextNewPwd);
		mEditTextConfirmPwd = (EditText) view
				.findViewById(R.id.editTextConfirmPwd);
		mBtnEditor = (Button) view.findViewById(R.id.btn_editor);
		mRegisterLayout = (View) view.findViewById(R.id.register_layout);
		mGetlostPwdLayout = (View) view.findViewById(R.id.getlost_layout);

		// The mode flag picks the title and which of the two form layouts is visible.
		if (mbChangePwd) {
			mTitle.setText("找回密码");
			mRegisterLayout.setVisibility(View.GONE);
			mGetlostPwdLayout.setVisibility(View.VISIBLE);
		} else {
			mTitle.setText("账号信息");
			mRegisterLayout.setVisibility(View.VISIBLE);
			mGetlostPwdLayout.setVisibility(View.GONE);
		}

		// Prefills the user name field from the user held by App.
		User user = App.instance().getUser_2();
		mEditName.setText(user.getUserName());

		if (mbChangePwd) {
			mRegisterLayout.setVisibility(View.GONE);
			mGetlostPwdLayout.setVisibility(View.VISIBLE);
		} else {
			mRegisterLayout.setVisibility(View.VISIBLE);
			mGetlostPwdLayout.setVisibility(View.GONE);
		}

		mTextSendCode.setOnClickListener(this);
		View v = view.findViewById(R.id.back_bt);
		v.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnEditor.setOnClickListener(this);

		// Progress is still null on first creation, so this only clears a dialog left over from an
		// earlier one.
		showLoading(false);
	}

	/**
	 * In non-release builds a failed register reply is turned into success with a fixed id and
	 * name, so the success path can run without a working server.
	 */
	private void testData(Parser.ParsedResult value, User user) {
		if (!App.RELEASE && !value.isSuccess()) {
			value.code = ErrorMessage.E_OK;
			user.setId("98798797");
			user.setName("小石头");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_bt:
			dismiss();
			break;
		case R.id.text_sendcode:
			startSendCode();
			break;
		case R.id.btn_register:
			startRegister();
			break;
		case R.id.btn_editor:
			startGetlostpwd();
			break;
		default:
			break;
		}
	}

	/**
	 * Example: lastSent 1000 and now 31000 give 30000, which is not above 60000, so the too-fast
	 * toast shows; with lastSent 0 the check passes.
	 */
	private void startSendCode() {
		String mobile = mEditTextPhone.getEditableText().toString();
		if (!User.isValidMobile(mobile)) {
			Toast.makeText(getActivity(), R.string.e_mobile, Toast.LENGTH_SHORT)
					.show();
		} else {
			// 此处不需要同步，应该不会同时调用
			long lastSent = Utils.getPrefLong(getActivity(), KEY_CODE_SENT);
			long now = System.currentTimeMillis();
			if (now - lastSent > CODE_INTERAL) {
				if (!isLoading()) {
					// The timestamp is saved before the request starts, so a second tap within the
					// minute is refused; onHttpFinished clears it if the request fails.
					Utils.savePref(getActivity(), KEY_CODE_SENT, now);
					// 此处需要注意，锁定可以在http请求开始后，也可以在http回复成功后。失败没有必要锁定。
					mTimeRemain = DEFAULT_REMAIN;
					sendCode(mobile);
					showLoading(true);
					// Schedules the first tick one second from now, taking the label from 60 to
					// 59.
					startTimer();
				}
			} else {
				Toast.makeText(getActivity(), R.string.e_too_fast,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Checks run in order user name, password (empty, then under 6 chars), nickname, and stop at
	 * the first failure with a toast and focus on that field.
	 */
	private void startRegister() {
		String username = mEditName.getEditableText().toString();
		if (username.equals("")) {
			Toast.makeText(getActivity(), R.string.e_username_empty,
					Toast.LENGTH_SHORT).show();
		} else {
			String pwd = mEditPwd.getEditableText().toString();
			if (pwd.equals("")) {
				Toast.makeText(getActivity(), R.string.e_pwd_empty,
						Toast.LENGTH_SHORT).show();
				mEditPwd.requestFocus();
			} else if (pwd.length() < 6) {// 密码长度至少6位
				Toast.makeText(getActivity(), R.string.e_pwd_length,
						Toast.LENGTH_SHORT).show();
				mEditPwd.requestFocus();
			} else {
				String nickname = mEditNickname.getEditableText().toString();
				if (nickname.equals("")) {
					Toast.makeText(getActivity(), R.string.e_name_empty,
							Toast.LENGTH_SHORT).show();
					mEditNickname.requestFocus();
				} else {

					String sex = "";
					// Sex is sent as "1" or "0". sex1 is checked in init, so sex stays empty only
					// if neither radio button is checked.
					if (mRadioSex1.isChecked()) {
						sex = "1";// 1为男
					}
					if (mRadioSex2.isChecked()) {
						sex = "0";// 0为女
					}
					// A tap while a request runs is ignored without a message.
					if (!isLoading()) {
						// hide soft keyboard
						EditText focused = null;
						// If none of the three fields has focus, null is passed to
						// hideSoftKeyboard.
						if (mEditName.isFocused()) {
							focused = mEditName;
						} else if (mEditPwd.isFocused()) {
							focused = mEditPwd;
						} else if (mEditNickname.isFocused()) {
							focused = mEditNickname;
						}
						Utils.hideSoftKeyboard(getActivity(), focused);

						showLoading(true);
						register(username, pwd, phone, nickname, sex);
					}
				}
			}
		}
	}

	/**
	 * Checks run in order phone, code, new password (empty, then under 6 chars), confirmation;
	 * only when all pass does it send the request.
	 */
	private void startGetlostpwd() {
		if (!isLoading()) {

			String mobile = mEditTextPhone.getEditableText().toString();
			if (!User.isValidMobile(mobile)) {
				Toast.makeText(getActivity(), R.string.e_mobile,
						Toast.LENGTH_SHORT).show();
			} else {
				String code = mEditTextCode.getEditableText().toString();
				if (!User.isValidCode(code)) {
					Toast.makeText(getActivity(), R.string.e_code,
							Toast.LENGTH_SHORT).show();
				} else {
					String newpwd = mEditTextNewPwd.getEditableText()
							.toString();
					if (newpwd.equals("")) {
						Toast.makeText(getActivity(), R.string.e_pwd_empty,
								Toast.LENGTH_SHORT).show();
						mEditTextNewPwd.requestFocus();
					} else if (newpwd.length() < 6) {// 密码长度至少6位
						Toast.makeText(getActivity(), R.string.e_pwd_length,
								Toast.LENGTH_SHORT).show();
						mEditTextNewPwd.requestFocus();
					} else {
						String confirm_pwd = mEditTextConfirmPwd
								.getEditableText().toString();
						// An empty or different confirmation gives the same toast and moves focus
						// to the new-password field, not the confirmation field.
						if (confirm_pwd.equals("") || !newpwd.equals(confirm_pwd)) {
							Toast.makeText(getActivity(),
									R.string.e_confirmpwd_empty,
									Toast.LENGTH_SHORT).show();
							mEditTextNewPwd.requestFocus();
						} else {
							EditText focused = null;
							if (mEditTextPhone.isFocused()) {
								focused = mEditTextPhone;
							} else if (mEditTextCode.isFocused()) {
								focused = mEditTextCode;
							} else if (mEditTextNewPwd.isFocused()) {
								focused = mEditTextNewPwd;
							} else if (mEditTextConfirmPwd.isFocused()) {
								focused = mEditTextConfirmPwd;
							}
							Utils.hideSoftKeyboard(getActivity(), focused);

							showLoading(true);
							getlostpwd(mobile, code, newpwd);
						}
					}
				}
			}
		}
	}

	// 获取验证码
	// @phone用户注册手机号
	// @action动作getlost -找回密码
	private void sendCode(String mobile) {
		// The action is always getlost, whichever form is showing.
		String cmd = "regcode";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "getlost"));
		params.add(new BasicNameValuePair("phone", mobile));

		// The cmd string passed here is the one onHttpFinished compares to route the reply.
		mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
		String url = Protocol.genUserUrl(cmd);
		mHttpHelper.request(url);
	}

	// 注册
	private void register(String username, String pwd, String phone,
			String truename, String sex) {
		String cmd = "register";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", pwd));
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("truename", truename));
		params.add(new BasicNameValuePair("sex", sex));

		mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
		String url = Protocol.genUserUrl(cmd);
		mHttpHelper.request(url);
		DEBUG.e(TAG, url);
	}

	// 找回密码
	private void getlostpwd(String phone, String code, String newpwd) {
		String cmd = "getlostpwd";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone", phone));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("newpwd", newpwd));

		mHttpHelper = new HttpHelper(cmd, this, params, null, 0);
		String url = Protocol.genUserUrl(cmd);
		mHttpHelper.request(url);
		DEBUG.e(TAG, url);
	}

	/**
	 * Stops the countdown first so no tick writes to the label after the dialog is gone.
	 */
	@Override
	public void dismiss() {
		stopTimer();
		super.dismiss();
	}

	/**
	 * Posts one tick; handleMessage posts the next, so just one tick is pending at a time.
	 */
	private void startTimer() {
		mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_CODE), 1000);
	}

	private void stopTimer() {
		mHandler.removeMessages(MSG_CODE);
	}

	private void showAgreement() {
		MainActivity.instance().showAgreement();
	}

	private boolean isLoading() {
		return mProgress != null;
	}

	/**
	 * Cancelling the progress dialog aborts the running request and clears the busy flag.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			cancelRequest();
		}
	};

	/**
	 * Clears the busy flag even when there is no request to cancel.
	 */
	protected void cancelRequest() {
		if (mHttpHelper != null) {
			mHttpHelper.cancel(true);
		}
		showLoading(false);
	}

	/**
	 * Callers check isLoading first, so one progress dialog exists at a time; hiding also nulls
	 * the field to mark the fragment idle.
	 */
	public void showLoading(boolean loading) {
		if (loading) {
			mProgress = CustomProgress.show(getActivity(), "请稍后...", true,
					mCancelListener);
		} else {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		}
	}

	/**
	 * Example: from 60 the first tick shows "59秒"; the 60th tick brings it to 0, restores the
	 * send-code text and posts no further tick.
	 */
	@Override
	public void handleMessage(Message msg) {
		mTimeRemain--;
		if (mTimeRemain <= 0) {
			mTextSendCode.setText(R.string.send_code);
		} else {

			// Once the dialog is gone or hidden the chain stops, since no new tick is posted.
			if (isFinishing()) {
				return;
			}
			mTextSendCode.setText(mTimeRemain + "秒");
			startTimer();
		}
	}

	/**
	 * Counts the fragment as finishing when it has no dialog or the dialog is not showing.
	 */
	@Override
	public boolean isFinishing() {
		return getDialog() == null || !getDialog().isShowing();
	}

	/**
	 * Every branch falls through to hiding progress at the end, and a command matching no branch
	 * only hides it.
	 */
	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {
		if (cmd.equals("regcode")) {
			Parser.ParsedResult value = Parser.parseCode(json, code);

			if (value.isSuccess()) {
				Toast.makeText(getActivity(), R.string.sms_code_sended,
						Toast.LENGTH_LONG).show();
			} else {
				// Clearing the timestamp lifts the one-minute limit, and stopping the timer with
				// the label reset lets the user retry at once.
				Utils.savePref(getActivity(), KEY_CODE_SENT, 0L);
				String message = value.getErrorMessage();
				mTextSendCode.setText(R.string.send_code);
				stopTimer();
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			}
		} else if (cmd.equals("register")) {
			User user = new User();
			Parser.ParsedResult value = Parser.parseUser(json, code, user);
			// In non-release builds a failure here is turned into success before the check below.
			testData(value, user);
			if (value.isSuccess()) {
				dismiss();
				Toast.makeText(getActivity(), "注册成功，请耐心等待审核",
						Toast.LENGTH_LONG).show();
			} else {
				String message = value.getErrorMessage();
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (cmd.equals("getlostpwd")) {
			Parser.ParsedResult value = Parser.parseCode(json, code);
			if (value.isSuccess()) {
				Toast.makeText(getActivity(), R.string.e_pwd_changed,
						Toast.LENGTH_LONG).show();
				// Stops the countdown so the label is not updated while the dialog closes.
				mHandler.removeMessages(MSG_CODE);
				dismiss();
			} else {
				String message = value.getErrorMessage();
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			}
		}
		// Runs after dismiss on success too, so the progress dialog is always closed and the busy
		// flag cleared.
		showLoading(false);
	}
}
