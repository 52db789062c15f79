package com.soldatia.hkholidays.dto;

import e.b.d.v.c_2;

import java.io.Serializable;

public class THoliday implements Serializable {
    @c_2("title")
    public String  title;
    @c_2("ph")
    public boolean isPublicHoliday;
    @c_2("wd")
    public boolean isWorkDay;
    @c_2("desc")
    public String  desc;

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
