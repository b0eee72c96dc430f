/*
 * Keeps an image and title read from JSON. getDesc always returns an empty string, and id is never
 * assigned here.
 */
package com.tallania.news.model;

import org.json.JSONObject;

public class WCMagma {

    public void setValue(JSONObject value) {
        img = value.optString("img");
        title = value.optString("title");
    }

    public String img, title;

    public CharSequence getDesc() {
        return "";
    }

    public String getTitle() {
        return title;
    }

    public String id;
}
