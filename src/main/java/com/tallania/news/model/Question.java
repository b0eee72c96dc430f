/*
 * Holds a quiz question filled from a JSON object: title, id, answer id, start and end times, and
 * parallel arrays of option texts and option ids. getAnswerIndex finds the answer among the option
 * ids, and getExpired places the current time before, inside or after the question's window.
 */
package com.tallania.news.model;

import android.text.TextUtils;

import com.tallania.news.helper.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Question {

    public static final int MAX_OPTION = 4;

    private String id = "", content, options[], optionids[], answer;
    private long starttime, endtime;
    public String getId() {
        return id;
    }

    /**
     * A null id is stored as empty, so isValid and callers never see null.
     */
    public void setId(String id) {
        if(id!=null)
            this.id = id;
        else
            this.id="";
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String[] getOptions() {
        return options;
    }

    public String[] getIds() {
        return optionids;
    }

    public void setOptions(String[] options, String[] ids) {
        this.options = options;
        this.optionids = ids;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    /**
     * Missing keys give empty strings. Options are replaced only when the array has at least two
     * entries, otherwise the earlier arrays stay; a non-object entry leaves null at its index in
     * both arrays.
     */
    public void setValue(JSONObject object) {
        content = object.optString("title");
        id = object.optString("id");
        setAnswer(object.optString("answer"));
        setStartTime(object.optString("start"));
        setEndTime(object.optString("end"));
        JSONArray array = object.optJSONArray("options");
        if(array!=null && array.length()>1) {
            int len = array.length();
            options = new String[len];
            optionids = new String[len];
            for(int i=0;i<len;++i) {
                JSONObject o = array.optJSONObject(i);
                if(o!=null) {
                    options[i] = o.optString("opt");
                    optionids[i] = o.optString("id");
                }
            }
        }
    }

    /**
     * A parse exception is swallowed, leaving endtime as it was (0 on a new object); setStartTime
     * does the same for starttime.
     */
    private void setEndTime(String time) {
        try {
            setEndtime(Utils.YMD_HMS.parse(time).getTime());
        }catch (Exception e) {

        }
    }

    private void setStartTime(String time) {
        try {
            starttime = Utils.YMD_HMS.parse(time).getTime();
        }catch (Exception e) {

        }
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * With start 1000 and end 2000, now 500 gives -1, now 1500 gives 0 and now 2000 gives 1. If
     * neither time parsed, both are 0, so the result is 1.
     */
    public int getExpired() {
        long now = System.currentTimeMillis();
        if(now<starttime)
            return -1;
        if(now<endtime)
            return 0;
        return 1;
    }

    /**
     * The result indexes options and optionids alike. It is -1 when there are no options or no id
     * equals answer; the null left by an entry that was not a JSON object never matches.
     */
    public int getAnswerIndex() {
        if(optionids!=null) {
            for(int i=0;i<optionids.length;++i) {
                if(optionids[i]!=null&&optionids[i].equals(answer))
                    return i;
            }
        }
        return -1;
    }
}
