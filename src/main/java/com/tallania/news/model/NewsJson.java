package com.tallania.news.model;

import org.fenvedor.library.db.Annotation;

/**
 * Raw JSON of a list response kept in the database (the home page 1 under id "111").
 */
@Annotation.Table(name = "newsjson")
public class NewsJson {
    @Annotation.Column
    @Annotation.Primary
    private String id;
    @Annotation.Column
    private String json;

    public NewsJson() {
    }

    public NewsJson(String id, String json) {
        this.id = id;
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
