package com.tallania.news.model;

import java.util.ArrayList;

/**
 * A block of news on a grouped page: the focus carousel or one category with its items.
 */
public class NewsGroup {

    public enum GROUP_TYPE {
        FOCUS, CONTENT
    }

    private GROUP_TYPE groupType;
    private String name;
    private int viewType;
    private ArrayList<News> newsList;

    public void setGroupType(GROUP_TYPE groupType) {
        this.groupType = groupType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setNewsList(ArrayList<News> newsList) {
        this.newsList = newsList;
    }
}
