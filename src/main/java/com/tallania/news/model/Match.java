/*
 * Models one scheduled match or broadcast entry. setValue fills it from a JSON object. It turns
 * the start text into epoch milliseconds plus display strings and derives the end from the
 * duration, so the start must be set before the duration; an explicit end value, when present,
 * then replaces that derived end. parseResult later attaches an optional score and rank list,
 * which hasResult and clearResult check and drop. getExpired compares the current clock with the
 * start and end millis, and parceling carries only id, desc and picurl.
 */
package com.tallania.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallania.news.helper.Parser;
import com.tallania.news.helper.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.fenvedor.library.db.Annotation;
import org.json.JSONArray;
import org.json.JSONObject;

@Annotation.Table(name="match")
public class Match implements Parcelable {
	@Annotation.Column
	private String videourl;
	@Annotation.Column
	private String picurl;
	@Annotation.Column
	private String cateImage="";
	@Annotation.Column
	private String cateImage2="";
	@Annotation.Column
	private String name="";
	@Annotation.Column
	private String name_sub="";
	@Annotation.Column
	private String channel;
	/**
	 * Display strings are derived together with startdate by either setStartDate overload; nothing
	 * else fills them.
	 */
	private String startDateString;
	private String startTimeString;
	private String enddatestring;
	/**
	 * Start time in epoch milliseconds; setDuration adds to this value, so it must already be set.
	 */
	@Annotation.Column
	private long startdate;
	@Annotation.Column
	private String duration;
	/**
	 * End time in epoch milliseconds. It stays 0 until setDuration or setEndDate succeeds, and
	 * getExpired then treats the match as already over.
	 */
	@Annotation.Column
	private long enddate;
	@Annotation.Column
	private String desc = "";
	@Annotation.Column
	private String cateId;
	private String endTime;
	@Annotation.Primary
	@Annotation.Column
	private String id;
	@Annotation.Column
	private boolean arranged;
	private String seepoint = "";
	private boolean showFullRankList;
	/**
	 * Filled only by parseResult, or by setResult for the score; null means no data, and hasResult
	 * relies on that.
	 */
	private ArrayList<MatchRank> matchRankList;
	private MatchResult matchResult;
	
	public static final String CCTV1 = "CCTV1";
	public static final String CCTV5 = "CCTV5";
	public static final String CCTV5plus = "CCTV5+";
	
	public static final int STAGE_FINAL = 1;
	public static final int STAGE_GROUP = 2;
	public static final int STAGE_OUT = 3;
	
	private int sns;
	private int epg_type;
	private int stage;
	private int showlivepage;
	private int isAd;
	private String adUrl;
	public Match(){}
	
	/**
	 * Reads back only the three strings writeToParcel writes, in the same order. Every other field
	 * keeps its default, so a parceled Match has no times, channel or result.
	 */
	public Match(Parcel source){
		id = source.readString();
		desc = source.readString();
		picurl = source.readString();
	}
	
	public String getStartTime(){
		return startTimeString;
	}
	
	public String getStartDate(){
		return startDateString;
	}

	public String getEndTime(){
		return endTime;
	}
	public void setEndTime(String endTime){
		this.endTime = endTime;
	}
	
	public long getStartdate(){
		return startdate;
	}
	
	/**
	 * Parses with Utils.YMD_HMS and sets the millis and both display strings from the same Date.
	 * If parsing throws, all three keep their old values and nothing is reported.
	 */
	public void setStartDate(String startdate){
		try{
			Date d = Utils.YMD_HMS.parse(startdate);
			this.startdate = d.getTime();
			startTimeString = Utils.HM.format(d);
			startDateString = Utils.YMD_HM.format(d);
		}catch(Exception e){
			
		}
	}
	
	public void setStartDate(long date){
		try{
			Date d = new Date(date);
			startTimeString = Utils.HM.format(d);
			startdate =date;
			startDateString = Utils.YMD_HM.format(d);
		}catch(Exception e){
			
		}
	}
	
	public long getEnddate() {
		return enddate;
	}

	public String getDuration() {
		return duration;
	}
	
	public void setEndDate(long end) {
		this.enddate = end;
	}

	/**
	 * Accepts minutes:seconds or hours:minutes:seconds and sets enddate to startdate plus that
	 * span. For example, "01:30:00" gives 5400 s, so enddate = startdate + 5,400,000 ms and
	 * duration becomes "01:30". Empty text, one part or non-numeric parts throw before enddate
	 * changes, and the exception is swallowed.
	 */
	public void setDuration(String duration) {
		try{
			String[] parts = duration.split(":");
			if(parts.length==2){
				int min = Integer.parseInt(parts[0]);
				int sec = Integer.parseInt(parts[1]);
				long secs = min*60 + sec;
				enddate = this.startdate + secs*1000;
			}else{
				int hour = Integer.parseInt(parts[0]);
				int min = Integer.parseInt(parts[1]);
				int sec = Integer.parseInt(parts[2]);
				long secs = hour*60*60 + min*60 + sec;
				enddate = this.startdate + secs*1000;
			}
				
			
			
            Date d = new Date(enddate);
			enddatestring = Utils.YMD_HMS.format(d);
        
	        // Keeps the first five characters (mm:ss or hh:mm). A shorter string throws here after
	        // enddate was already updated, so the end moves while duration stays unchanged.
	        this.duration = duration.substring(0, 5);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Overrides any end derived from the duration. If parsing fails, it prints the error and
	 * leaves enddate as it was.
	 */
	public void setEndDate(String enddate){
		try{
			Date d = Utils.YMD_HMS.parse(enddate);
			this.enddate = d.getTime();
			enddatestring = Utils.YMD_HMS.format(new Date(this.enddate));
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCategoryId(){
		return cateId;
	}
	public void setCategoryId(String cateId){
		this.cateId = cateId;
	}
	
	public String getVideourl() {
		return videourl;
	}
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
	public String getPicurl() {
		return picurl;
	}
	public String getCateImage() {
		return cateImage;
	}

	public void setCateImage(String cateImage) {
		this.cateImage = cateImage;
	}
	
	public String getCateImage2() {
		return cateImage2;
	}

	public void setCateImage2(String cateImage) {
		this.cateImage2 = cateImage;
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
	
	public boolean isArranged(){
		return arranged;
	}
	
	public void setArranged(boolean arranged){
		this.arranged = arranged;
	}
	
	/**
	 * Order matters: setStartDate runs before setDuration, and the optional end comes last so it
	 * wins over the duration-based end. Missing keys arrive as "" from optString (0 from optInt),
	 * and the start and duration setters drop those silently.
	 */
	public void setValue(JSONObject obj){
		setCategoryId(cateId);
		setId(obj.optString("id"));
		setNameSub(obj.optString("match"));
		setDesc(obj.optString("desc"));
		setPicurl(obj.optString("img"));
		setChannel(obj.optString("channel"));
		setStartDate(obj.optString("start"));
		setDuration(obj.optString("duration"));
		String end_time = obj.optString("end");
		// An empty end is skipped so the duration-derived end survives.
		if(!end_time.equals(""))
			setEndDate(end_time);
		setSeepoint(obj.optString("seepoint"));
		setShowlivepage(obj.optInt("showLivePage"));
		sns = obj.optInt("sns");
		epg_type = obj.optInt("type");
		stage = obj.optInt("stage");
		adUrl = obj.optString("adurl");
		isAd = obj.optInt("ad");
	}
	
	/**
	 * Each part is optional: a missing score or ranklist leaves the current value in place rather
	 * than clearing it. The nested match object refreshes picture, subtitle and description.
	 */
	public void parseResult(JSONObject obj){
		JSONObject mr = obj.optJSONObject("score");
		if(mr != null){
			matchResult = new MatchResult();
			matchResult.setValue(mr);
		}
		JSONArray mrl = obj.optJSONArray("ranklist");
		if(mrl != null){
			matchRankList = new ArrayList<MatchRank>();
			Parser.parseRankList(mrl, matchRankList);
			// An empty parsed list is stored as null, so hasResult stays false when the array
			// yields no rank entries.
			if(matchRankList.size() == 0)
				matchRankList = null;
		}
		JSONObject json = obj.optJSONObject("match");
		if(json != null){
			setPicurl(json.optString("img"));
			setNameSub(json.optString("match"));
			setDesc(json.optString("desc"));
		}
	}
	
	public void clearResult(){
		matchResult = null;
		matchRankList = null;
	}
	
	public MatchResult getResult(){
		return matchResult;
	}
	
	public ArrayList<MatchRank> getRankList(){
		return matchRankList;
	}
	
	public String getNameSub() {
		return name_sub;
	}

	public void setNameSub(String name_sub) {
		this.name_sub = name_sub;
	}
	
	public boolean hasResult(){
		return matchRankList != null || matchResult != null;
	}
	
	public String getSeepoint() {
		return seepoint;
	}

	public void setSeepoint(String seepoint) {
		this.seepoint = seepoint;
	}
	
	public boolean hasCCTV1(){
		// channel must be non-null, or each of these checks throws.
		return channel.contains(CCTV1);
	}
	
	public boolean hasCCTV5(){
		// This is a substring check. CCTV5 is a prefix of CCTV5plus, so a channel string holding
		// only the plus channel also returns true here.
		return channel.contains(CCTV5);
	}
	
	public boolean hasCCTV5plus(){
		return channel.contains(CCTV5plus);
	}
	
	public void setResult(MatchResult mr){
		this.matchResult = mr;
	}
	
	@Override
	public boolean equals(Object object){
		// Casts without a type check and dereferences other, so comparing with null or a non-Match
		// throws. Equality needs a non-empty id on both sides; a Match without an id is unequal
		// even to itself.
		Match other = (Match)object;
		String id = getId();
		return (id != null && other.getId() != null) && !id.equals("") && id.equals(other.getId());
	}
	
	// -1 已过去时    0 正在进行时    1  未至时
	public int getExpired(){
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		// The end is checked first. If enddate was never set it is 0, so any current time is past
		// it and the result is -1.
		return now > (getEnddate()) ? -1 : now > getStartdate() ? 0 : 1;
	}
	
	public boolean hasSNS(){
		// sns, showlivepage and isAd count as set only when positive.
		return sns > 0 ? true : false;
	}
	
	public String getAdURL(){
		return adUrl;
	}
	
	public int getStage(){
		return stage;
	};
	
	public boolean isShowlivepage() {
		return showlivepage > 0 ? true : false;
	}
	
	public boolean isAd() {
		return isAd > 0 ? true : false;
	}
	
	public boolean isLiveGame(){
		return epg_type == 1;
	}

	public void setShowlivepage(int showlivepage) {
		this.showlivepage = showlivepage;
	}
	
	public void toggleFullRankList() {
		showFullRankList = !showFullRankList;
	}

	public void showFullRankList(boolean showFullRankList) {
		this.showFullRankList = showFullRankList;
	}

	public boolean isShowFullRankList() {
		return showFullRankList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(desc);
		dest.writeString(picurl);
	}
	
    public static final Parcelable.Creator<Match> CREATOR = new Parcelable.Creator<Match>(){
		public Match createFromParcel(Parcel source){
			return new Match(source);
		}

		@Override
		public Match[] newArray(int size) {
			return new Match[size];
		}
    };
}
