package com.soldatia.hkholidays;

/**
 * The adapter parses fulldate with Integer.parseInt, so it must be an all-digit yyyyMMdd string.
 * isHoliday is unboxed there too, so it must not be null.
 */
public class ListModel {
    public int viewType;
    public String fulldate, monthdate, year, weekday, note;
    public Boolean isHoliday;

    public ListModel(String fulldate, String monthdate, String year, String weekDate, String note, Boolean isHoliday) {

        this.fulldate = fulldate;
        this.monthdate = monthdate;
        this.year = year;
        this.weekday = weekDate;
        this.note = note;
        this.isHoliday = isHoliday;

    }


    public String getFullDate() {
        return fulldate;
    }

    public void setFullDate(String fulldate) {
        this.fulldate = fulldate;
    }

    public String getMonthDate() {
        return monthdate;
    }

    public void setMonthDate(String monthdate) {
        this.monthdate = monthdate;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getWeekday() {
        return weekday;
    }

    public void setWeekday(String weekday) {
        this.weekday = weekday;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Boolean isHoliday() {
        return isHoliday;
    }
}
