/*
 * Tracks, per section key, the newest timestamp the server reports against the last one seen
 * locally, keeps the local ones in preferences, and supplies a stable device id. loadPrefs must
 * run first, because it stores the Context that updateLocale writes with and loads the local
 * dates. setValue fills the server dates, hasNew compares the two sides, and updateLocale adopts
 * the server value. Only keys in KEYS take part, so hasNew returns false for the main and news
 * keys.
 */
package com.tallania.news.model;

import android.content.Context;
import android.text.TextUtils;

import com.tallania.news.helper.Utils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Config {
	public static final String KEY_MAIN = "date_main";
	public static final String KEY_REPORTER = "date_reporter";
	public static final String KEY_AUTHOR = "date_author";
	public static final String KEY_NEWS = "date_news";
	private static final String[] KEYS = { KEY_AUTHOR, KEY_REPORTER };

	private HashMap<String, Long> mDateServer = new HashMap<String, Long>();
	private HashMap<String, Long> mDateLocal = new HashMap<String, Long>();

	private Context mContext;
	private String mDID;

	public void loadPrefs(Context context) {
		mContext = context;
		for (int i = 0; i < KEYS.length; i++) {
			String key = KEYS[i];
			long date = Utils.getPrefLong(context, key);
			mDateLocal.put(key, date);
		}

		// The id is generated once and saved, so later launches read back the same value.
		String keyID = "key_did";
		mDID = Utils.getPrefString(context, keyID);
		if (TextUtils.isEmpty(mDID)) {
			mDID = Utils.getUDID(context);
			Utils.savePref(context, keyID, mDID);
		}
	}

	public boolean hasNew(String key) {
		Long dateLocal = mDateLocal.get(key);
		Long dateServer = mDateServer.get(key);
		// A local date of 0 (nothing saved yet) counts as older than any server date. A key whose
		// server value has not been set reports false.
		return dateLocal != null && dateServer != null && dateServer > dateLocal;
	}

	/**
	 * Copies the server date into memory and preferences only when it is newer, so a repeated call
	 * changes nothing.
	 */
	public void updateLocale(String key) {
		if (hasNew(key)) {
			long date = getDateServer(key);
			mDateLocal.put(key, date);
			Utils.savePref(mContext, key, date);
		}
	}

	private long getDateServer(String key) {
		Long date = mDateServer.get(key);
		return date == null ? 0 : date;
	}

	public void setValue(JSONObject obj) {
		for (int i = 0; i < KEYS.length; i++) {
			String key = KEYS[i];
			mDateServer.put(key, optDate(obj.optString(key)));
		}
	}

	/**
	 * A missing, empty or unparseable string becomes 0, which hasNew never treats as newer than a
	 * stored local date of 0.
	 */
	private Long optDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			try {
				Date d = Utils.YMD_HMS.parse(date);
				return d.getTime();
			} catch (Exception e) {
			}
		}
		return 0L;
	}

	public String getDID() {
		return mDID;
	}
}
