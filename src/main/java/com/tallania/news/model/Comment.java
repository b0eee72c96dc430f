/*
 * Models one user comment on a resource, which may hold nested replies, and moves it between JSON,
 * Android parcels and the screen. setValue(JSONObject, list) fills the fields and builds a reply
 * tree from the "chiledList" array by recursion, while setValue(JSONObject) fills only the flat
 * fields. The parcel constructor and writeToParcel must keep the same field order, and children
 * are parceled through the same CREATOR, so a whole reply tree travels in one parcel.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallania.news.helper.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Parcelable {
	private String id = "";
	private String resid = "";
	private String parent_id = "";
	private String ispass = "";
	private String uid = "";
	private String ulogo = "";
	private long date;
	private int loveNum;
	private String name;
	private String content;
	private String isLvoe = "";
	private List<Comment> mChildComments;

	public Comment() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. isLvoe is not in the parcel, so
	 * a rebuilt copy keeps its empty default.
	 */
	public Comment(Parcel in) {
		id = in.readString();
		resid = in.readString();
		parent_id = in.readString();
		ispass = in.readString();
		uid = in.readString();
		name = in.readString();
		ulogo = in.readString();
		content = in.readString();
		loveNum = in.readInt();
		date = in.readLong();
		// readTypedList fills an existing list rather than creating one, and the field has no
		// initializer, so the list is made here first.
		if (mChildComments == null) {
			mChildComments = new ArrayList<Comment>();
		}
		in.readTypedList(mChildComments, CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(resid);
		dest.writeString(parent_id);
		dest.writeString(ispass);
		dest.writeString(uid);
		dest.writeString(name);
		dest.writeString(ulogo);
		dest.writeString(content);
		dest.writeInt(loveNum);
		dest.writeLong(date);
		dest.writeTypedList(mChildComments);
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
		public Comment createFromParcel(Parcel in) {
			return new Comment(in);
		}

		public Comment[] newArray(int size) {
			return new Comment[size];
		}
	};

	/**
	 * Appends one Comment per "chiledList" entry to the caller's list, then keeps that same list
	 * as this comment's children, so the caller and this object share it and any entries already
	 * in it stay at the front. Each child gets a fresh list, so grandchildren hang under their own
	 * parent.
	 */
	public void setValue(JSONObject obj, ArrayList<Comment> comments) {
		setId(obj.optString("id"));
		setParent_id(obj.optString("parent_id"));
		setResid(obj.optString("resid"));
		setDate(obj.optString("createtime"));
		setContent(obj.optString("comment"));
		setUid(obj.optString("uid"));
		setName(obj.optString("uname"));
		setUlogo(obj.optString("ulogo"));
		setLoveNum(obj.optInt("likenum"));
		try {
			// getJSONArray throws when the key is missing or not an array. The catch keeps any
			// children parsed so far, and the list, possibly empty, is still stored below.
			JSONArray subs = obj.getJSONArray("chiledList");
			for (int i = 0; i < subs.length(); i++) {
				Comment comment = new Comment();
				JSONObject childJsonObject = subs.getJSONObject(i);
				ArrayList<Comment> childs = new ArrayList<Comment>();
				comment.setValue(childJsonObject, childs);
				comments.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setChildComments(comments);

	}

	/**
	 * Uses the same field mapping but leaves the child list untouched. optString yields an empty
	 * string and optInt yields zero for absent keys.
	 */
	public void setValue(JSONObject obj) {
		setId(obj.optString("id"));
		setParent_id(obj.optString("parent_id"));
		setResid(obj.optString("resid"));
		setDate(obj.optString("createtime"));
		setContent(obj.optString("comment"));
		setUid(obj.optString("uid"));
		setName(obj.optString("uname"));
		setUlogo(obj.optString("ulogo"));
		setLoveNum(obj.optInt("likenum"));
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

	/**
	 * Any failure, including a null input, leaves the previous timestamp, which starts at 0.
	 */
	public void setDate(String date_) {
		try {
			date = Utils.YMD_HMS.parse(date_).getTime();
		} catch (Exception e) {
		}
	}

	/**
	 * A zero or negative timestamp means nothing was parsed, so it shows as an empty string.
	 */
	public CharSequence getDate() {
		return date > 0 ? Utils.getShortestDateString(date) : "";
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getIspass() {
		return ispass;
	}

	public void setIspass(String ispass) {
		this.ispass = ispass;
	}

	public String getUlogo() {
		return ulogo;
	}

	public void setUlogo(String ulogo) {
		this.ulogo = ulogo;
	}

	public int getLoveNum() {
		return loveNum;
	}

	public void setLoveNum(int loveNum) {
		this.loveNum = loveNum;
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

	public List<Comment> getChildComments() {
		return mChildComments;
	}

	public void setChildComments(List<Comment> childComments) {
		this.mChildComments = childComments;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getIsLvoe() {
		return isLvoe;
	}

	public void setIsLvoe(String isLvoe) {
		this.isLvoe = isLvoe;
	}

}
