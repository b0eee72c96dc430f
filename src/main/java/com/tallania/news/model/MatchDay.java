/*
 * Holds one calendar day of the schedule: its date text, day of month, per-sport flags and whether
 * the day was loaded from JSON.
 */
package com.tallania.news.model;

import com.tallania.news.helper.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class MatchDay{
	private String date;
	private int day = 0;
	private int football;
	private int basketball;
	private int tennis;

	private boolean today = false;
	private boolean hasepg = false;
	
	public String getDate() {
		return date;
	}
	public void setToday(boolean today) {
		this.today = today;
	}
	/**
	 * Each sport flag counts only when it is exactly 1; any other value from JSON means absent.
	 */
	public boolean hasFootball(){
		return football == 1 ? true : false;
	}
	public boolean hasBasketball(){
		return basketball == 1 ? true : false;
	}
	public boolean hasTennis(){
		return tennis == 1 ? true : false;
	}
	
	public boolean isToday() {
		return today;
	}
	public boolean hasEPG(){
		return hasepg;
	}
	
	/**
	 * Derives the day of month from the date text via Utils.YMD. On a parse failure the text is
	 * still stored, but day keeps its previous value (0 initially).
	 */
	public void setDate(String date) {
		this.date = date;
		try{
			Date d = Utils.YMD.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}catch(ParseException e){
			e.printStackTrace();
		}
	}
	
	public void setDate(String date,int day){
		this.date = date;
		this.day = day;
	}
	
	public int getDay(){
		return day;
	}
	
	public void setValue(JSONObject json){
		setDate(json.optString("date"));
		football = json.optInt("football");
		basketball = json.optInt("basketball");
		tennis = json.optInt("tennis");
		// setValue is the only path that sets hasepg, so days built with setDate alone report no
		// EPG.
		hasepg = true;
	}
}
