/*
 * Models one feed item of any content type, such as video, article, album or ad, filled from JSON
 * by setValue. Image getters hide URLs containing default.png; for video items they derive the
 * second and third images from the main picture URL. Visit and like counts stay as raw strings and
 * are formatted when read. Parceling round-trips a fixed subset of 21 fields in matching order,
 * and equality and hashing go by id.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallania.news.helper.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.fenvedor.library.db.Annotation;
import org.json.JSONArray;
import org.json.JSONObject;

@Annotation.Table(name = "news")
public class News implements Parcelable {
	// 视频
	public static final int TYPE_VIDEO = 0;
	public static final int TYPE_VIDEO_LIST = 999;  
	// 专辑
	public static final int TYPE_ALBUM = 2;
	// 文章
	public static final int TYPE_ARTICLE = 1;
	// 音频
	public static final int TYPE_AUDIO = 3;
	// Web
	public static final int TYPE_WEB = 34;
	// ad
	public static final int TYPE_AD = 8;
	// ad
	public static final int TYPE_AD_VIDEO = 21;
	// 外连
	public static final int TYPE_LINK = 4;
	public static final int TYPE_SHORT_TEXT = 12;
	public static final int TYPE_MAGMA = 15;
	public static final int TYPE_GUESS = 20;
	public static final int TYPE_EPG = 30;
	public static final int TYPE_SUBJECT = 31;
	public static final int TYPE_GOODS_STORE = 32;
	public static final int TYPE_LIVE = 33;
	public static final int TYPE_CONTENT_DIARY = 1111111;
	
	@Annotation.Column
	private String videourl;
	@Annotation.Column
	private String picurl = "";
	/**
	 * Second and third image URLs. For TYPE_VIDEO items the getters ignore these and derive from
	 * picurl instead.
	 */
	private String img2 = "";
	private String img3 = "";
	@Annotation.Column
	private String desc;
	/**
	 * Raw count strings as received; getVisit and getLove format them on read.
	 */
	private String visit;
	private String love;
	@Annotation.Column
	private int type;
	@Annotation.Column
	private String cateid;
	@Annotation.Primary
	@Annotation.Column
	private String id;
	@Annotation.Column
	private String title;
	@Annotation.Column
	private String content;
	/**
	 * Publication time as received; pub_date holds its parsed millis.
	 */
	private String pub_dateString = "";
	@Annotation.Column
	private String vid;
	@Annotation.Column
	private int comments;
	@Annotation.Column
	private int comment;
	@Annotation.Column
	private int readed;
	@Annotation.Column
	private String url;
	@Annotation.Column
	private long pub_date;
	private String from = "";
	private String uploader = "";
	private String authorName = "";
	private String authorDesc = "";
	private String authorId = "";
	private String authorLogo = "";
	
	@Annotation.Column
	private int uid;
	@Annotation.Column
	private String lrc;
	
	/**
	 * Parallel arrays filled by parseAlbumThumbs: entry k of each belongs to the same photo.
	 */
	private String[] albumImgs;
	private String[] albumTitles;
	
	private int isAd;
	private int isTop = 0;
	
	/**
	 * Display labels set by showDay or showSochiDay and emptied by clearShowDay.
	 */
	private String day = "", month = "";


	@Annotation.Column
	private String zq;
	@Annotation.Column
	private String zc;
	/**
	 * Starts as an empty list, separate from the album arrays; setValue does not fill it.
	 */
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	
	/**
	 * Selection flag held only in memory: it is not a column, not parceled and not set from JSON.
	 */
	private boolean isChecked;
	
    public News() {
    }

    /**
     * Reads the 21 values in exactly the order writeToParcel writes them. img2, img3, authorId,
     * uploader, album data, photos, isAd, isTop and the label fields are not carried and keep
     * their defaults.
     */
    public News(Parcel source) {
		id = source.readString();
		title = source.readString();
		videourl = source.readString();
		picurl = source.readString();
		desc = source.readString();
		type = source.readInt();
		cateid = source.readString();
		content = source.readString();
		vid = source.readString();
		comments = source.readInt();
		comment = source.readInt();
		pub_date = source.readLong();
		readed = source.readInt();
		url = source.readString();
		uid = source.readInt();
		from = source.readString();
		authorName = source.readString();
		pub_dateString = source.readString();
		authorLogo = source.readString();
		
		visit = source.readString();
		love = source.readString();
    }
    
	public String getVisit() {
		// An empty count shows as "0". Otherwise the text must parse as an int, so null or
		// non-numeric text throws here.
		return visit.equals("")? "0":Utils.getNumString(Integer.valueOf(visit));
	}

	public void setVisit(String visit) {
		this.visit = visit;
	}

	/**
	 * Same rules as getVisit, except that a count never loaded (null) gives null.
	 */
	public String getLove() {
		return love == null ? null : love.equals("")? "0":Utils.getNumString(Integer.valueOf(love));
	}

	public void setLove(String love) {
		this.love = love;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getPicurl() {
		// Hides placeholder images: a URL containing default.png after its first character reads
		// as empty.
		return picurl.indexOf("default.png") > 0 ? "" : picurl;
	}
	
	/**
	 * Indexes 0 to 2 map to picurl, img2 and img3; any other index is ignored.
	 */
	public void setImg(int index, String value){
		switch (index) {
		case 0:
			picurl = value;
			break;
		case 1:
			img2 = value;
			break;
		case 2:
            img3 = value;
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uses the same mapping as setImg, with the placeholder filter on each. For TYPE_VIDEO items,
	 * indexes 1 and 2 come from picurl through getVImag1 and getVImag3, and any other index gives
	 * "".
	 */
	public String getImg(int index){
		String value = "";
		switch (index) {
		case 0:
			value=picurl.indexOf("default.png")>0?"":picurl;
			break;
		case 1:
			value=type == TYPE_VIDEO?getVImag1(picurl):img2.indexOf("default.png")>0?"":img2;
			break;
		case 2:
			value=type == TYPE_VIDEO?getVImag3(picurl):img3.indexOf("default.png")>0?"":img3;
			break;
		default:
			break;
		}
		return value;
	}
	
	/**
	 * Rewrites a video picture URL containing -2.jpg to its -1.jpg sibling by cutting at the last
	 * hyphen, so a/b-2.jpg becomes a/b-1.jpg. A URL without -2.jpg gives "", so no second image
	 * shows.
	 */
	private String getVImag1(String imgUrl){
		if(imgUrl.indexOf("-2.jpg")>0){
			imgUrl = imgUrl.substring(0,imgUrl.lastIndexOf("-"))+"-1.jpg";
		}else
			imgUrl = "";
		return imgUrl;
	}
	
	/**
	 * Works like getVImag1 but builds the -3.jpg sibling.
	 */
	private String getVImag3(String imgUrl){
		if(imgUrl.indexOf("-2.jpg")>0){
			imgUrl = imgUrl.substring(0,imgUrl.lastIndexOf("-"))+"-3.jpg";
		}else
			imgUrl = "";
		return imgUrl;
	}
	
	public String getImg2() {
		return type == TYPE_VIDEO?getVImag1(picurl):img2.indexOf("default.png")>0?"":img2;
	}

	public void setImg2(String img2) {
		this.img2 = img2;
	}

	public String getImg3() {
		return type == TYPE_VIDEO?getVImag3(picurl):img3.indexOf("default.png")>0?"":img3;
	}

	public void setImg3(String img3) {
		this.img3 = img3;
	}
	
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	
	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * Stores the text even when it is empty or unparsable. pub_date changes only when parsing
	 * succeeds; otherwise it keeps its previous value (0 initially).
	 */
	public void setDate(String date) {
		try {
			this.pub_dateString = date;
			if (!TextUtils.isEmpty(date)) {
				Date d = Utils.YMD_HMS.parse(date);
				this.pub_date = d.getTime();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public long getDate() {
		return pub_date;
	}
	
	public String getDateString(){
		return pub_dateString;
	}
	
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}
	
	public String getAuthorName(){
		return authorName;
	}
	
	public void setAuthorName(String author){
		this.authorName = author;
	}
	
	@Override
	public boolean equals(Object o) {
		// Compares ids only; the other item's id must be non-null or this throws.
		return (o != null && o instanceof News) ? 
				((News)o).getId().equals(getId())
			  : false;
	}

	/** Follows equals: by id alone. */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is a format shared with the Parcel constructor, so a new field must go at the
		// same position in both.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(videourl);
		dest.writeString(picurl);
		dest.writeString(desc);
		dest.writeInt(type);
		dest.writeString(cateid);
		dest.writeString(content);
		dest.writeString(vid);
		dest.writeInt(comments);
		dest.writeInt(comment);
		dest.writeLong(pub_date);
		dest.writeInt(readed);
		dest.writeString(url);
		dest.writeInt(uid);
		dest.writeString(from);
		dest.writeString(authorName);
		dest.writeString(pub_dateString);
		dest.writeString(authorLogo);
		dest.writeString(visit);
		dest.writeString(love);
	}
	
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>(){
		public News createFromParcel(Parcel source){
			return new News(source);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
    };
    
    public void showDay(int year,int month,int day){
    	// Builds labels from the given numbers: month 2 and day 10 give a day label of 2月10日, and
    	// the month label is the year followed by 年.
    	this.day = month + "月" + day + "日";
    	this.month = year + "年";
    }
    
    public void showSochiDay(int month,int day){
    	// The count is the day minus 7, so day 10 shows as Day 3; the month label carries the
    	// actual month and day.
    	this.day = "Day "+ (day - 7);
    	this.month = "索契" + month + "月" + day + "日";
    }
    
    public void clearShowDay(){
    	this.day = "";
    	this.month = "";
    }
    
    public String getDay(){
    	return day;
    }
    
    public String getMonth(){
    	return month;
    }
    
    
    /**
     * Fills the album arrays only when the photos array exists and is non-empty; otherwise earlier
     * arrays stay. Each element must be an object: a non-object makes optJSONObject return null,
     * and the next line throws.
     */
    public void parseAlbumThumbs(JSONObject json){
		JSONArray photos = json.optJSONArray("photos");
		if(photos!=null){
			if(photos.length()>0){
				String[] thumbs = new String[photos.length()];
				String[] titles = new String[photos.length()];
				for(int k=0;k<photos.length();k++){
					JSONObject photo = photos.optJSONObject(k);
					titles[k] = photo.optString("title");
					thumbs[k] = photo.optString("img");
				}
				setAlbumImgs(thumbs);
				setAlbumTitles(titles);
			}
		}
    }
    
    public String[] getAlbumImgs() {
		return albumImgs;
	}

	public void setAlbumImgs(String[] albumImgs) {
		this.albumImgs = albumImgs;
	}
	
	public String[] getAlbumTitles() {
		return albumTitles;
	}

	public void setAlbumTitles(String[] albumTitles) {
		this.albumTitles = albumTitles;
	}
    
	/**
	 * Missing string keys arrive as "" and ints as 0, so absent counts later read as "0" and
	 * picurl is never null. setUrl must run before setVideourl because the video URL is copied
	 * from url.
	 */
	public void setValue(JSONObject json) {
		setId(json.optString("id"));
		setTitle(json.optString("title"));
		setDesc(json.optString("desc"));
		setPicurl(json.optString("img"));
		setType(json.optInt("type"));
		setDate(json.optString("time"));
		setFrom(json.optString("from"));
		setUrl(json.optString("url"));
		setVisit(json.optString("visitNum"));
		setLove(json.optString("loveNum"));
		setImg2(json.optString("img2"));
		setImg3(json.optString("img3"));
		setVideourl(getUrl());
		setAuthorName(json.optString("authorName"));
		setAuthorLogo(json.optString("authorLogo"));
		setAuthorId(json.optString("authorId"));
		setUid(json.optInt("uid"));
		setIsAd(json.optInt("isAd"));
		setUploader(json.optString("uploader"));
	}

	public String getLrc() {
		return lrc;
	}

	public void setLrc(String lrc) {
		this.lrc = lrc;
	}

	public String getAuthorId() {
		return authorId;
	}

	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}

	public String getAuthorDesc() {
		return authorDesc;
	}

	public void setAuthorDesc(String authorDesc) {
		this.authorDesc = authorDesc;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
	
	public String getZc() {
		return zc;
	}

	public void setZc(String zc) {
		this.zc = zc;
	}
	
	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public String getAuthorLogo() {
		return authorLogo;
	}

	public void setAuthorLogo(String authorLogo) {
		this.authorLogo = authorLogo;
	}

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * Plain holder for one album photo; nothing in this file creates one.
	 */
	public static class Photo{
		private String img;
		private int sort;
		private String thumb;
		private String title;
		
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getThumb() {
			return thumb;
		}
		public void setThumb(String thumb) {
			this.thumb = thumb;
		}
		public int getSort() {
			return sort;
		}
		public void setSort(int sort) {
			this.sort = sort;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
	}

	public int getIsAd() {
		return isAd;
	}

	public void setIsAd(int isAd) {
		this.isAd = isAd;
	}

	/**
	 * Defaults to 0; setValue never reads it from JSON and it is not parceled.
	 */
	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}
}
