/*
 * Holds one team's row of a table read from JSON. WCGroup builds a named list of such rows from a
 * team array.
 */
package com.tallania.news.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WCScore {
    public int rank;
    public String country, img, win, lost, draw, gsga, score;
    public void setValue(JSONObject value) {
        country = value.optString("name");
        img = value.optString("img");
        win = value.optString("win");
        // The JSON key draws fills draw, just as name fills country above.
        draw = value.optString("draws");
        lost = value.optString("lost");
        gsga = value.optString("gsga");
        score = value.optString("score");
    }

    public static class WCGroup {
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        private ArrayList<WCScore> scores = new ArrayList<>();

        public void setScores(ArrayList<WCScore>scores) {
            this.scores = scores;
        }

        public ArrayList<WCScore> getScores() {
            return scores;
        }

        /**
         * Rows are appended to the existing list, so a second call adds them again. Each rank
         * comes from array position, so the third entry gets rank 3. getJSONObject throws on a
         * non-object entry, and rows added before it stay in the list.
         */
        public void setValue(JSONObject group) throws JSONException{
            name = group.optString("group");
            JSONArray array = group.optJSONArray("team");
            if(array!=null) {
                for(int i=0;i<array.length();++i) {
                    JSONObject obj = array.getJSONObject(i);
                    WCScore score = new WCScore();
                    score.setValue(obj);
                    score.rank = i+1;
                    scores.add(score);
                }
            }
        }
    }
}
