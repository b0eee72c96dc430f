package com.tallania.news.model;

import java.io.Serializable;

import org.fenvedor.library.db.Annotation;

/**
 * A home-screen channel (a tab). cid is the server's channel id, type picks the kind of list
 * (see HomeMainFragment2.setCategoryTabs), selected is "1" for the user's tabs and "0" for the
 * others, and orderId is the position within its group.
 */
@Annotation.Table(name = "channel")
public class ChannelItem implements Serializable {
    private static final long serialVersionUID = 1L;

    @Annotation.Column
    private String id = "";
    @Annotation.Column
    private String cid = "";
    @Annotation.Column
    private String name = "";
    @Annotation.Column
    private String orderId = "";
    @Annotation.Column
    private String selected = "0";
    @Annotation.Column
    private int type;

    public ChannelItem() {
    }

    public ChannelItem(String id, String cid, String name, String orderId, String selected, int type) {
        this.id = id;
        this.cid = cid;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
