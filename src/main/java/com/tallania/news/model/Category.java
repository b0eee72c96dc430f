/*
 * A plain row object that the fenvedor db annotations map to the table "category", with each
 * annotated field a column. String fields start as "" and int fields as 0, so a freshly built
 * category compares equal to another fresh one. equals compares all ten fields, while hashCode
 * uses only id, name and type.
 */
package com.tallania.news.model;

import org.fenvedor.library.db.Annotation;

/**
 * A server category (Parser.parseCategoryList). Two categories are equal when all their values
 * are; App keeps the last list in the table "category".
 */
@Annotation.Table(name = "category")
public class Category {
    @Annotation.Column
    private String id = "";
    @Annotation.Column
    private String name = "";
    @Annotation.Column
    private String desc = "";
    @Annotation.Column
    private String img = "";
    @Annotation.Column
    private int type;
    @Annotation.Column
    private int hasfocus;
    @Annotation.Column
    private int view;
    @Annotation.Column
    private String img2 = "";
    @Annotation.Column
    private String adUrl = "";
    @Annotation.Column
    private String adUrl2 = "";

    public Category() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setHasfocus(int hasfocus) {
        this.hasfocus = hasfocus;
    }

    public void setView(int view) {
        this.view = view;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setAdUrl2(String adUrl2) {
        this.adUrl2 = adUrl2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Category)) {
            return false;
        }
        Category c = (Category) o;
        // Ints are compared directly and strings through same, so two nulls count as equal.
        return type == c.type && hasfocus == c.hasfocus && view == c.view
                && same(id, c.id) && same(name, c.name) && same(desc, c.desc) && same(img, c.img)
                && same(img2, c.img2) && same(adUrl, c.adUrl) && same(adUrl2, c.adUrl2);
    }

    @Override
    public int hashCode() {
        // Hashing a subset of the fields that equals compares keeps the contract: equal categories
        // always share id, name and type, so they get equal hashes. Categories that differ only in
        // img or the ad fields land in the same hash bucket.
        int h = id == null ? 0 : id.hashCode();
        h = 31 * h + (name == null ? 0 : name.hashCode());
        return 31 * h + type;
    }

    private static boolean same(String a, String b) {
        // Null-safe string equality: null equals only null.
        return a == null ? b == null : a.equals(b);
    }
}
