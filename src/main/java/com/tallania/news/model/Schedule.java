/*
 * Describes a schedule entry whose annotated fields are marked for a table named schedule, with id
 * as primary key. It turns a numeric organization code into a text label, formats start and end
 * epoch times as day strings, and bases equality on id alone.
 */
package com.tallania.news.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.fenvedor.library.db.Annotation;

@Annotation.Table(name="schedule")
public class Schedule  {
    /**
     * One formatter shared by all instances, rendering epoch milliseconds as four-digit year,
     * two-digit month and two-digit day separated by dots, in the default time zone.
     */
    public final static SimpleDateFormat SDF = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
    @Annotation.Column
    @Annotation.Primary
    private String id = "";
    @Annotation.Column
    private String cnname, type, desc, img, cnsname;
    @Annotation.Column
    private int organization;
    @Annotation.Column
    private int hasfocus, view = 0, organizationid;
    @Annotation.Column
    private long startdate, enddate;
    @Annotation.Column
    private String enname, ensname, surface;
    @Annotation.Column
    private String ChamCNName, ChamCNAlias;
    public final static String WTA = "WTA";
    public final static String ATP = "ATP";
    public final static String ATPWTA = "ATP/WTA";
    public String getId() {
        return id;
    }

    public void setId(String id) {
        if(id!=null)
            this.id = id;
        else
            this.id="";
    }

    public String getName() {
        return cnname;
    }

    public void setName(String name) {
        this.cnname = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the raw code in organization and derives the label: 1 gives ATP, 2 gives WTA, and any
     * other value, such as 0 or 3, gives ATP/WTA.
     */
    public void setType(int type) {
        organization = type;
        if(type==1)
            this.type = ATP;
        else if(type==2)
            this.type = WTA;
        else
            this.type = ATPWTA;
    }

    public int getOrganization() {
        return organization;
    }


    public String getDesc() {
        return desc;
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


    /**
     * Any nonzero stored value counts as focused.
     */
    public boolean hasfocus() {
        return hasfocus!=0;
    }

    public void setHasfocus(int hasfocus) {
        this.hasfocus = hasfocus;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }


    public String getChampion() {
        return ChamCNName;
    }

    public void setChampion(String cham) {
        ChamCNName = cham;
    }

    public void setStartDate(long date) {
        startdate = date;
    }

    public String getStartDateString() {
        return SDF.format(new Date(startdate));
    }

    public void setEndDate(long date) {
        enddate = date;
    }

    public String getEndDateString() {
        return SDF.format(new Date(enddate));
    }

    public long getStartDate() {
        return startdate;
    }

    public long getEndDate() {
        return enddate;
    }

    /**
     * Two schedules are equal when their ids match. id starts empty and setId never stores null,
     * so equals and hashCode work on a non-null string and stay consistent with each other.
     */
    @Override
    public boolean equals(Object o) {
        if(o!=null && o instanceof Schedule)
            return id.equals(((Schedule)o).id);
        return false;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
