/*
 * Holds one pairing's two sides, each with a name, an image and a score, filled from JSON by one
 * of two readers.
 */
package com.tallania.news.model;

import org.json.JSONObject;

public class MatchResult {
	public String id = "";
	public String player1;
	public String player2;
	public String image1;
	public String image2;
	public String score1;
	public String score2;
	
	public void setValue(JSONObject json){
		player1 = json.optString("player1");
		image1= json.optString("img1");
		score1= json.optString("score1");
		player2= json.optString("player2");
		image2= json.optString("img2");
		score2= json.optString("score2");
	}
	
	/**
	 * Reads an alternate key set (country and goal keys) into the same fields, so callers pick the
	 * reader that matches their JSON. Neither reader touches id.
	 */
	public void setValueWC(JSONObject json){
		player1 = json.optString("country1");
		image1= json.optString("img1");
		score1= json.optString("goal1");
		player2= json.optString("country2");
		image2= json.optString("img2");
		score2= json.optString("goal2");
	}
}
