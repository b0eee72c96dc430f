/*
 * Holds a match between two named players with their images and a list of options, and carries it
 * through parcels. Each option has an id, a label and an integer read from "win". setValue fills
 * it from JSON, isValid checks for an id and one to MAX_OPTION options, and getExpired compares
 * the date string with the current time. The three option arrays are index-aligned: entry i of
 * options, optionids and multi describes the same option.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallania.news.helper.Utils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game implements Parcelable {
	public static final int MAX_OPTION = 4;

	private String id = "";
	public String date;
	public String endtime;
	public String player1;
	public String player2;
	public String img1;
	public String img2;
	private String[] optionids;
	private String[] options;
	private int[] multi;

	public Game() {
	}

	public Game(Parcel in) {
		id = in.readString();
		player1 = in.readString();
		player2 = in.readString();
		img1 = in.readString();
		img2 = in.readString();
		date = in.readString();
		optionids = in.createStringArray();
		options = in.createStringArray();
		multi = in.createIntArray();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		if (id != null) {
			this.id = id;
		} else {
			this.id = "";
		}
	}

	public String[] getOptions() {
		return options;
	}

	public String[] getOptionIds() {
		return optionids;
	}

	public int[] getMulti() {
		return multi;
	}

	public void setOptions(String[] options, String[] optionids) {
		this.options = options;
		this.optionids = optionids;
	}

	/**
	 * Requires a non-empty id and between one and MAX_OPTION (4) options.
	 */
	public boolean isValid() {
		return !TextUtils.isEmpty(id) && options != null && options.length != 0 && options.length <= MAX_OPTION;
	}

	public void setValue(JSONObject obj) {
		id = obj.optString("id");
		date = obj.optString("date");
		player1 = obj.optString("name1");
		player2 = obj.optString("name2");
		img1=obj.optString("img1");
		img2=obj.optString("img2");

		JSONArray optionArray = obj.optJSONArray("options");
		// The arrays are replaced only when at least two options arrive. With zero or one, the
		// previous arrays stay, which are null on a new Game.
		if (optionArray != null && optionArray.length() > 1) {
			int len = optionArray.length();
			options = new String[len];
			optionids = new String[len];
			multi = new int[len];
			for (int i = 0; i < len; i++) {
				JSONObject option = optionArray.optJSONObject(i);
				// A non-object entry leaves its slots as null, null and 0, while the arrays keep
				// their full length.
				if (option == null) {
					continue;
				}
				options[i] = option.optString("opt");
				optionids[i] = option.optString("id");
				multi[i] = option.optInt("win");
			}
		}
	}

	/**
	 * Reads date, not endtime, with the minutes pattern. It returns 1 once the current time has
	 * reached that moment, and -1 before then or when the string fails to parse.
	 */
	public int getExpired() {
		long now = System.currentTimeMillis();
		try {
			Date endTime = Utils.YMD_HM.parse(date);
			if (now >= endTime.getTime()) {
				return 1;
			}
		} catch (ParseException e) {
		}
		return -1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * endtime is not written, so it is null after unparceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(player1);
		dest.writeString(player2);
		dest.writeString(img1);
		dest.writeString(img2);
		dest.writeString(date);
		dest.writeStringArray(optionids);
		dest.writeStringArray(options);
		dest.writeIntArray(multi);

	}

	public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
		@Override
		public Game createFromParcel(Parcel in) {
			return new Game(in);
		}

		@Override
		public Game[] newArray(int size) {
			return new Game[size];
		}
	};
}
