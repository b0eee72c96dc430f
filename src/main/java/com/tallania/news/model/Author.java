package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A user seen from outside: an author in the lists, or the owner of a user page. diary is the
 * author's latest post and is never null.
 */
public class Author implements Parcelable {
    private String id = "";
    private String name = "";
    private String image = "";
    private String desc = "";
    private String bgimg = "";
    private Diary diary = new Diary();

    public Author() {
    }

    /**
     * Reads one author list item: uid, nickname, img, desc, bgimg and the latest post as the
     * object "diary". A null item leaves the author empty.
     */
    public void setValue(JSONObject obj) {
        if (obj == null) {
            return;
        }
        id = obj.optString("uid");
        name = obj.optString("nickname");
        image = obj.optString("img");
        desc = obj.optString("desc");
        bgimg = obj.optString("bgimg");
        JSONObject post = obj.optJSONObject("diary");
        diary = new Diary();
        if (post != null) {
            diary.setValue(post);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getBgimg() {
        return bgimg;
    }

    public void setBgimg(String bgimg) {
        this.bgimg = bgimg;
    }

    public Diary getDiary() {
        return diary;
    }

    public void setDiary(Diary diary) {
        this.diary = diary != null ? diary : new Diary();
    }

    /** Date of the latest post as list rows show it ("" when it has none). */
    public String getLastestDate() {
        return diary.getShortestDateString();
    }

    /** The i-th picture of the latest post, or null. */
    public String getDiaryThumb(int i) {
        return diary.getImage(i);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(desc);
        dest.writeString(bgimg);
        dest.writeParcelable(diary, flags);
    }

    protected Author(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
        desc = in.readString();
        bgimg = in.readString();
        setDiary((Diary) in.readParcelable(Diary.class.getClassLoader()));
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };
}
