/*
 * Handles messages delivered by the push SDK. Each payload raises a static counter, which is shown
 * as the launcher icon badge, and is turned into a notification. The JSON payload is read into a
 * News object whose type picks the activity to open. That activity is stacked above MainActivity
 * in one PendingIntent. A big-picture notification is used when the payload has a bigPicUrl,
 * otherwise a single-line one; the client id, online state, command result and service pid
 * callbacks do nothing.
 */
package com.tallania.news.service;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.tallania.news.AlbumActivity;
import com.tallania.news.MainActivity;
import com.tallania.news.MusicPlayerActivity;
import com.tallania.news.NewsDetailActivity;
import com.tallania.news.PlayerActivity2;
import com.tallania.news.WebViewActivity;
import com.tallania.news.helper.AppNotification;
import com.tallania.news.model.News;
import com.tallania.news.quanjiao.R;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushIntentService extends GTIntentService {

	private int requestCode;

	public PushIntentService() {

		// Each PendingIntent from this instance takes the next code, so with FLAG_UPDATE_CURRENT a
		// later message targeting the same activity leaves the extras of an earlier one alone.
		requestCode = (int) SystemClock.uptimeMillis();
	}

	/**
	 * Shared across instances and raised once per message; the same value serves as the badge
	 * count and is given to AppNotification.
	 */
	public static int cnt = 0; 

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

		
		cnt++;
		ShortcutBadger.applyCount(context, cnt);
		
		
		// The payload bytes are decoded with the platform default charset.
		String data = new String(msg.getPayload());
		String msgid = msg.getMessageId();

		String bigPicUrl = "";
		String logo = "";
		String logoUrl = "";
		String title = "", desc = "";

		String url = "";
		int type = News.TYPE_ARTICLE;
		String resid = "";

		int uid = 0;
		// optString yields an empty string and optInt yields 0 for missing keys. If the payload is
		// not valid JSON, the defaults above remain, so an article notification with empty text
		// and id is still shown.
		try {
			JSONObject jsonObj = new JSONObject(data);
			bigPicUrl = jsonObj.optString("bigPicUrl");
			logo = jsonObj.optString("logo");
			logoUrl = jsonObj.optString("logoUrl");
			title = jsonObj.optString("title");
			desc = jsonObj.optString("text");

			url = jsonObj.optString("url");
			resid = jsonObj.optString("resid");
			type = jsonObj.optInt("type", News.TYPE_ARTICLE);
			uid = jsonObj.optInt("uid");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		News news = new News();
		news.setId(resid);
		news.setType(type);
		news.setUid(uid);
		Intent target = null;

		// type: 0 video, 2 album, 3 music, 1 article, anything else opens the url in a web view
		if (type == News.TYPE_VIDEO) {
			target = new Intent(context, PlayerActivity2.class);
		} else if (type == News.TYPE_ALBUM) {
			target = new Intent(context, AlbumActivity.class);
		} else if (type == News.TYPE_AUDIO) {
			target = new Intent(context, MusicPlayerActivity.class);
		} else if (type == News.TYPE_ARTICLE) {
			target = new Intent(context, NewsDetailActivity.class);
		} else {
			target = new Intent(context, WebViewActivity.class);
			target.putExtra("key_url", url);
		}
		// Every target receives the News object, whose id, type and uid come from the payload.
		target.putExtra("news", news);

		Intent main = Intent.makeMainActivity(new ComponentName(context, MainActivity.class));

		// MainActivity comes first, so it sits under the target in the back stack and leaving the
		// target returns to it.
		Intent[] intents = new Intent[2];

		intents[0] = main;
		intents[1] = target;

		PendingIntent pIntent = PendingIntent.getActivities(context, requestCode++, intents, PendingIntent.FLAG_UPDATE_CURRENT);

		int icon = R.drawable.push_small;
		AppNotification appNotification = new AppNotification(context, cnt);

		// A missing bigPicUrl arrives as an empty string, which selects the single-line layout.
		if (bigPicUrl.equals("")) {
			appNotification.notify_normal_singline(pIntent, icon, title, title, desc, true, true, true);

		} else {
			appNotification.notify_bigPic(pIntent, icon, title, title, desc, bigPicUrl, true, true, true);
		}

	}

	@Override
	public void onReceiveClientId(Context arg0, String arg1) {

	}

	@Override
	public void onReceiveOnlineState(Context arg0, boolean arg1) {

	}

	@Override
	public void onReceiveCommandResult(Context arg0, GTCmdMessage arg1) {

	}

	@Override
	public void onReceiveServicePid(Context arg0, int arg1) {

	}

}
