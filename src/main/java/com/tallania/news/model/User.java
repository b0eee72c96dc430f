/*
 * Represents a user account that can be filled from a JSON object, written to an Android Parcel
 * and restored from it. Its annotated fields are marked for a table named user, with userid as
 * primary key. Login state comes from a non-empty userid together with the ispass flag, and the
 * static helpers check only the length of a mobile number and a code.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

import org.fenvedor.library.db.Annotation;
import org.json.JSONException;
import org.json.JSONObject;

@Annotation.Table(name="user")
public class User implements Parcelable{

    public int getUnreadNum() {
        return unread;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getGoldActive() {
        return goldlogin;
    }

    public void setGoldActive(int gold) {
        goldlogin = gold;
    }

    public void setWinRate(int rate) {
        winrate = rate;
    }

    /**
     * Returns the integer as text: 57 gives "57" and an unset rate gives "0".
     */
    public String getWinRate() {
        return ""+winrate;
    }

    /**
     * Negative counts are clamped, so -3 is stored as 0.
     */
    public void setUnreadNum(int unreadNum) {
        this.unread = unreadNum;
        if(unread<0)
            unread = 0;
    }
    @Annotation.Column
    @Annotation.Primary
    private String userid = "";
    @Annotation.Column
    private String uid = "";
    @Annotation.Column
    private String name = "";
    @Annotation.Column
    private String username = "";
    @Annotation.Column
    private String userdesc="";
    /**
     * These fields and goldrank carry no Column annotation, unlike the ones around them. They are
     * still filled by setValue or by setters and travel through the Parcel.
     */
    private int unread;
    private int gold, winrate;
    @Annotation.Column
    private String image;
    @Annotation.Column
    private String bgimage;
    @Annotation.Column
    private long date;
    private String sex, rank="";
    private int rankid;
    private String value;
    private int goldlogin;
    @Annotation.Column
    private String ispass;
    public static final int MOBILE_LEN = 11;
    public static final int CODE_LEN = 6;

    public String getUserdesc() {
        return userdesc;
    }

    public void setUserdesc(String userdesc) {
        this.userdesc = userdesc;
    }

    public User() {

    }

    public String getId() {
        return userid;
    }

    public void setUserName(String name) {
        this.username = name;
    }

    public String getUserName() {
        return username;
    }

    public void setId(String id) {
        this.userid = id;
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

    public String getBgimage() {
        return bgimage;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    public long getDate() {
        return date;
    }

    /**
     * Stamps the current time in milliseconds. Apart from the Parcel constructor, nothing else in
     * this class assigns date.
     */
    public void setDate() {
        date = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * userid and uid use getString, so a missing key throws JSONException. If userid is missing
     * nothing changes; if uid is missing, userid is already overwritten. Missing optional strings
     * become empty and missing numbers become 0. goldrank and value are not touched.
     */
    public void setValue(JSONObject json) throws JSONException{
        userid = json.getString("userid");
        uid = json.getString("uid");
        userdesc = json.optString("desc");
        ispass = json.optString("ispass");
        name = json.optString("nickname");
        image = json.optString("img");
        unread = json.optInt("unreadnum");
        username = json.optString("username");
        gold = json.optInt("gold");
        sex = json.optString("sex");
        winrate = json.optInt("winrate");
        rank = json.optString("rank");
        rankid = json.optInt("rankid");
        bgimage = json.optString("bgimg");
        goldlogin = json.optInt("goldlogin");
    }


    /**
     * Needs a non-empty userid and a passing ispass. After setValue, a missing ispass key is an
     * empty string, which passes.
     */
    public boolean isLogined() {
        return userid!=null && !userid.equals("") && isPassed();
    }

    /**
     * Only null or exactly "N" fails; "n" or any other text passes.
     */
    public boolean isPassed(){
        return ispass!=null && !ispass.equals("N");
    }

    /**
     * Checks length only: any 11-character string passes, digits or not.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile!=null && mobile.length()==MOBILE_LEN;
    }

    /**
     * Likewise, any string of exactly 6 characters passes.
     */
    public static boolean isValidCode(String code) {
        return code!=null && code.length()==CODE_LEN;
    }
    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
    private String goldrank;
    public String getGoldrank() {
        return goldrank;
    }

    public void setGoldrank(String goldrank) {
        this.goldrank = goldrank;
    }

    public int getRankId() {
        return rankid;
    }

    public void setRankId(int rankId) {
        rankid = rankId;
    }

    public String getRankValue() {
        return value;
    }

    public void setRankValue(String rankValue) {
        value = rankValue;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid){
        this.uid = uid;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex){
        this.sex = sex;
    }

    public String getIspass() {
        return ispass;
    }

    public void setIspass(String ispass) {
        this.ispass = ispass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 18 values in a fixed order that User(Parcel) reads back one for one. A new field must
     * be added at the same position in both, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(uid);
        dest.writeString(ispass);
        dest.writeString(name);
        dest.writeString(username);
        dest.writeString(sex);
        dest.writeString(userdesc);
        dest.writeString(image);
        dest.writeString(bgimage);
        dest.writeLong(date);
        dest.writeString(rank);
        dest.writeInt(rankid);
        dest.writeString(goldrank);
        dest.writeInt(unread);
        dest.writeInt(gold);
        dest.writeInt(winrate);
        dest.writeInt(goldlogin);
        dest.writeString(value);
    }

    /**
     * Every field of the class is in the Parcel, so a restored User matches the sender field by
     * field.
     */
    protected User(Parcel in) {
        userid = in.readString();
        uid = in.readString();
        ispass = in.readString();
        name = in.readString();
        username = in.readString();
        sex = in.readString();
        userdesc = in.readString();
        image = in.readString();
        bgimage = in.readString();
        date = in.readLong();
        rank = in.readString();
        rankid = in.readInt();
        goldrank = in.readString();
        unread = in.readInt();
        gold = in.readInt();
        winrate = in.readInt();
        goldlogin = in.readInt();
        value = in.readString();
    }

    /**
     * Lets Android rebuild users, and arrays of them, from a Parcel.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
