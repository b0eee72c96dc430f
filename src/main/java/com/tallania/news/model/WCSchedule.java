/*
 * Holds a scheduled entry pairing two countries, read from JSON: names, images, date, score, live
 * id, two categories and a channel. It moves between Android components as a Parcel.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class WCSchedule implements Parcelable{
    private String id, liveId;
    public String date, img1, img2, country2, country1;
    private String score;
    private String cate, cate2;

    /**
     * Starts empty, and setValue fills it through optString, which gives an empty string for a
     * missing key.
     */
    private String channel = "";
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setValue(JSONObject value) {
        country1 = value.optString("country1");
        country2 = value.optString("country2");
        img1 = value.optString("img1");
        img2 = value.optString("img2");
        date = value.optString("date");
        // optString never returns null, so the length check is safe on a missing key. Values over
        // 12 characters lose their last three: a 19-character string keeps its first 16, while 12
        // or fewer stay whole.
        if(date.length()>12)
            date = date.substring(0, date.length()-3);
        score = value.optString("score");
        liveId = value.optString("liveid");
        cate = value.optString("cate");
        cate2 = value.optString("cate2");
        channel  = value.optString("channel");
    }

    public String getLiveId() {
        return liveId;
    }


    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public String getCate2() {
        return cate2;
    }

    public void setCate2(String cate2) {
        this.cate2 = cate2;
    }

    public WCSchedule() {

    }

    public String getChannel() {
        return channel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with WCSchedule(Parcel). id is never assigned in this class, so
        // it travels as null.
        dest.writeString(id);
        dest.writeString(country1);
        dest.writeString(country2);
        dest.writeString(img1);
        dest.writeString(img2);
        dest.writeString(date);
        dest.writeString(score);
        dest.writeString(cate);
        dest.writeString(cate2);
        dest.writeString(channel);
        dest.writeString(liveId);
    }

    /**
     * Reads the eleven strings back in the order writeToParcel writes them.
     */
    public WCSchedule(Parcel in) {
        id = in.readString();
        country1 = in.readString();
        country2 = in.readString();
        img1 = in.readString();
        img2 = in.readString();
        date = in.readString();
        score = in.readString();
        cate = in.readString();
        cate2 = in.readString();
        channel = in.readString();
        liveId = in.readString();
    }

    /**
     * Android uses this to rebuild entries, and arrays of entries, from a Parcel.
     */
    public static final Creator<WCSchedule> CREATOR = new Creator<WCSchedule>() {
        @Override
        public WCSchedule createFromParcel(Parcel in) {
            return new WCSchedule(in);
        }

        @Override
        public WCSchedule[] newArray(int size) {
            return new WCSchedule[size];
        }
    };
}
