/*
 * Receives WeChat SDK callbacks after a share: each incoming intent is handed to mWXApi, which
 * calls onReq or onResp on this activity. A successful response sends a share request to the user
 * API, and the HTTP result credits any gold it reports to the current user. Any non-zero error
 * code clears the app's new flag and closes the activity at once.
 */
package com.tallania.news.quanjiao.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tallania.news.App;
import com.tallania.news.helper.HttpHelper;
import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Protocol;
import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.fenvedor.library.debug.DEBUG;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler, HttpHelper.HttpListener {

	private static final String TAG = "WXEntryActivity";

	private IWXAPI mWXApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_help);
		
		DEBUG.i("kk","WXEntryActivity");
		
		
		// The API object must exist here, because onNewIntent forwards later intents to it.
		mWXApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		mWXApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that getIntent reflects the latest SDK callback, then
		// dispatches it.
		setIntent(intent);
		mWXApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			return;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Error code 0 means the share succeeded; the activity stays open until the share request
		// made in onShareSuccess completes.
		switch (resp.errCode) {
		case 0:
			onShareSuccess();
			break;
		default:
			DEBUG.i(TAG, "resp.errCode:" + resp.errCode);
			App.instance().setNew(false);
			finish();
			break;
		}
	}

	private void onShareSuccess() {
		String cmd = "share";
		String url = Protocol.genUserApiUrl(cmd, null, null);
		HttpHelper mHttpHelper = new HttpHelper(cmd, this, null, null, 0);
		mHttpHelper.request(url);
	}

	@Override
	public void onHttpFinished(String cmd, String json, int code, int position) {
		// The gold earned is read from the parsed result's page field and credited only when it is
		// positive; finish runs whatever the command or outcome.
		if (cmd.equals("share")) {
			User user = App.instance().getUser_2();
			Parser.ParsedResult value = Parser.parseShare(json, code);
			if (value.isSuccess()) {
				int gold = value.page;
				if (gold > 0){
					user.setGold(user.getGold()+gold);
					user.setGoldActive(gold);
				}
			}
		}

		finish();
	}
}
