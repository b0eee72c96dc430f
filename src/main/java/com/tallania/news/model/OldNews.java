package com.tallania.news.model;

import org.fenvedor.library.db.Annotation;

/**
 * Id of an item on the last saved home page 1. The table is wiped and refilled per page, and a
 * page may list an id twice, so the id is no primary key.
 */
@Annotation.Table(name = "oldnews")
public class OldNews {
    @Annotation.Column
    private String id;

    public OldNews() {
    }

    public OldNews(String id) {
        this.id = id;
    }
}
