package com.soldatia.hkholidays.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson maps the short JSON keys title, ph, wd and desc onto these fields.
 */
public class THoliday implements Serializable {
    @SerializedName("title")
    public String  title;
    @SerializedName("ph")
    public boolean isPublicHoliday;
    @SerializedName("wd")
    public boolean isWorkDay;
    @SerializedName("desc")
    public String  desc;

    /**
     * Fields stay at their defaults (null, false) until Gson or the setters fill them.
     */
    public THoliday() {
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPublicHoliday() {
        return isPublicHoliday;
    }

    public boolean isWorkDay() {
        return isWorkDay;
    }

    public void setDesc(String desc2) {
        desc = desc2;
    }

    public void setPublicHoliday(boolean isHoliday) {
        isPublicHoliday = isHoliday;
    }

    public void setTitle(String t) {
        title = t;
    }

    public void setWorkDay(boolean isWorkDay2) {
        isWorkDay = isWorkDay2;
    }

}
