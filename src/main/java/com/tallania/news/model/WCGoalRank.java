/*
 * Holds an entry's country, image, name and goal count read from JSON. rank is not in the JSON and
 * has to be set separately through setRank.
 */
package com.tallania.news.model;

import org.json.JSONObject;

public class WCGoalRank {

    private int rank;
    private int goal;

    public void setValue(JSONObject value) {

        country = value.optString("country");
        image = value.optString("img");
        name = value.optString("name");
        goal = value.optInt("goal");
    }

    public String country, image, name;
    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
