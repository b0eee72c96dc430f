/*
 * Models a diary entry from the server feed and converts it to a News item. setValue parses the
 * JSON, setDate keeps the timestamp and its short display string in step, and the showDay methods
 * fill two display labels, day and month. A parcel carries only id, uid, title, desc, images,
 * type, location, name and logo, in the same order on both sides. Date, content, counts and labels
 * stay at their defaults in a rebuilt copy.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallania.news.helper.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Diary implements Parcelable {
	private String day = "";
	private String month = "";

	private String id = "";
	private String title = "";
	private String name = "";
	private String logo = "";
	private String content = "";
	private String dateString = "";
	private String location = "";
	private long date;
	private String[] images;
	private String loveNum;
	private String viewedNum;
	private int uid;
	private String desc;
	private int type;

	public Diary() {
	}

	public Diary(Parcel in) {
		id = in.readString();
		uid = in.readInt();
		title = in.readString();
		desc = in.readString();
		images = in.createStringArray();
		type= in.readInt();
		location = in.readString();
		name = in.readString();
		logo = in.readString();
	}

	public String getShortestDateString() {
		return date > 0 ? Utils.getShortestDateString(date) : "";
	}

	public String getLongDateString() {
		return Utils.YMD_HM.format(new Date(date));
	}

	public String getNormalDateString() {
		return Utils.YMD.format(new Date(date));
	}

	public long getDate() {
		return date;
	}

	public String getDateString() {
		return dateString;
	}

	/**
	 * Expects the pattern without seconds (YMD_HM). On failure, both date and dateString keep
	 * their previous values.
	 */
	public void setDate(String date_) {
		try {
			date = Utils.YMD_HM.parse(date_).getTime();
			dateString = Utils.getShortestDateString(date);
		} catch (Exception e) {
			// ignore.
		}
	}

	public void setDate(long date) {
		try {
			this.date = date;
			dateString = Utils.getShortestDateString(date);
		} catch (Exception e) {
			// ignore.
		}
	}

	public String getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(String loveNum) {
		this.loveNum = loveNum;
	}

	public String getViewedNum() {
		return viewedNum;
	}

	public void setViewedNum(String viewed_num) {
		this.viewedNum = viewed_num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns null when there is no array, when the index is past the end, or when the URL
	 * contains "default.png" after its first character, so placeholder images count as absent.
	 */
	public String getImage(int i) {
		if (images != null && i < images.length) {
			if (images[i].indexOf("default.png") > 0) {
				return null;
			}
			return images[i];
		}
		return null;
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

	public void setValue(JSONObject obj) {
		setId(obj.optString("id"));
		setDate(obj.optString("date"));
		setTitle(obj.optString("title"));
		// Images are stored only when the first entry has a non-empty "img" value. Otherwise any
		// earlier array is kept.
		JSONArray imgArray = obj.optJSONArray("imgs");
		if (imgArray != null && imgArray.length() > 0) {
			int len = imgArray.length();
			String[] images = new String[len];
			for (int i = 0; i < len; i++) {
				JSONObject imgobj = imgArray.optJSONObject(i);
				images[i] = imgobj.optString("img");
			}
			if (!images[0].equals(""))
				setImages(images);
		}
		setName(obj.optString("name"));
		setLoveNum(obj.optString("love"));
		setViewedNum(obj.optString("view"));
		setLocation(obj.optString("location"));
		desc = obj.optString("desc");
		type = obj.optInt("type",News.TYPE_CONTENT_DIARY); 
		setType(obj.optInt("type",News.TYPE_CONTENT_DIARY));
		setLogo(obj.optString("userlogo"));
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public String[] getImages() {
		return images;
	}

	public String getLoveString() {
		return loveNum;
	}

	public String getViewedString() {
		return viewedNum;
	}

	/**
	 * Puts the whole month-and-day label into month and clears day, so a single line shows. For
	 * example, (3, 5) gives month "3月5日".
	 */
	public void showDay(int month, int day) {
		this.month = month + "月" + day+"日";
		this.day = "";
	}

	/**
	 * Splits the label: day holds the month and day, and month holds the year with its suffix.
	 */
	public void showDay(int year, int month, int day) {
		this.day = month + "月" + day+"日";
		this.month =  year + "年";
	}

	/**
	 * The day label counts from sochiDay minus 7, so sochiDay 10 gives "Day 3". month holds a
	 * fixed prefix followed by the month and day.
	 */
	public void showSochiDay(int month, int sochiDay) {
		this.day = "Day " + (sochiDay - 7);
		this.month = "索契" + month + "月" + sochiDay+"日";
	}

	public void clearShowDay() {
		day = "";
		month = "";
	}

	public String getDay() {
		return day;
	}

	public String getMonth() {
		return month;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(uid);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeStringArray(images);
		dest.writeInt(type);
		dest.writeString(location);
		dest.writeString(name);
		dest.writeString(logo);

	}

	public static final Parcelable.Creator<Diary> CREATOR = new Parcelable.Creator<Diary>() {
		public Diary createFromParcel(Parcel in) {
			return new Diary(in);
		}

		public Diary[] newArray(int size) {
			return new Diary[size];
		}
	};

	/**
	 * Both the source and the author name come from name. Images go through getImage, so
	 * placeholder entries arrive as null.
	 */
	public News toNews() {
		News news = new News();
		news.setId(getId());
		news.setUid(getUid());
		news.setVisit(getViewedString());
		news.setLove(getLoveString());
		news.setTitle(getTitle());
		news.setDesc(getDesc());
		news.setAuthorLogo(getLogo());
		news.setFrom(getName());
		news.setAuthorName(getName());
		if (getImages() != null && getImages().length > 0) {
			for (int i = 0; i < getImages().length; i++)
				news.setImg(i, getImage(i));
		}
		// The date is formatted with seconds, but setDate(String) parses without them, so a parsed
		// date comes out with zero seconds.
		news.setDate(Utils.YMD_HMS.format(new Date(getDate())));
		switch(getType()){
		case 1:
			news.setType(News.TYPE_CONTENT_DIARY);
			break;
		default:
			news.setType(type);
			break;
		}
		news.setType(getType());
		return news;

	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
