package com.tallania.news.model;

import org.fenvedor.library.db.Annotation;

/**
 * One row per item the user has liked on this device.
 */
@Annotation.Table(name = "mylove")
public class MyLove {
    @Annotation.Column
    @Annotation.Primary
    private String id;

    public MyLove() {
    }

    public MyLove(String id) {
        this.id = id;
    }
}
