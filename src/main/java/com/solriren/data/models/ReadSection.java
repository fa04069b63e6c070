/*
 * Records one reading of a numbered section spanning aya_start to aya_end, plus sync state, date,
 * time spent, navigation index, a finish marker and a reading type. Two constructors fill the
 * range and sync flag; only the longer one also sets date and time spent, and neither sets
 * reading_from, nav_index or isFinish, which stay null or 0 until their setters run.
 */
package com.solriren.data.models;

import java.io.Serializable;

public class ReadSection implements Serializable {

    //Models

    private int number;
    private int aya_start;
    private int aya_end;
    private int section_id;
    private int ayas;

    private String reading_from;
    private String date;
    private boolean isSynced;
    private long time_spent;
    private int nav_index;
    private int isFinish;
    /**
     * Defaults to 2 for the no-argument constructor; both other constructors overwrite it with
     * their argument.
     */
    private int reading_type=2;

    //constructors

    public ReadSection() {

    }

    /**
     * timeSpent is a boxed Long assigned to a long field, so passing null throws
     * NullPointerException on unboxing.
     */
    public ReadSection(int section_id, int number, int ayas, int aya_start,
                       int aya_end, int readingType, String date,
                       Long timeSpent, boolean isSync) {

        this.number = number;
        this.aya_start = aya_start;
        this.aya_end = aya_end;
        this.section_id = section_id;
        this.ayas = ayas;

        this.reading_type=readingType;

        this.isSynced = isSync;
        this.date = date;
        this.time_spent = timeSpent;

    }

    /**
     * Leaves date null and time_spent at 0.
     */
    public ReadSection(int section_id, int number, int ayas, int aya_start, int aya_end,
                       int reading_type, boolean isSynce) {
        this.number = number;
        this.aya_start = aya_start;
        this.aya_end = aya_end;
        this.section_id = section_id;
        this.ayas = ayas;
        this.reading_type = reading_type;
        this.isSynced = isSynce;
    }


    //--Setter Getters

    public void setIsSynced(boolean synced)
    {
        isSynced = synced;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getAya_start() {
        return aya_start;
    }

    public void setAya_start(int aya_start) {
        this.aya_start = aya_start;
    }

    public int getAya_end() {
        return aya_end;
    }

    public void setAya_end(int aya_end) {
        this.aya_end = aya_end;
    }

    public int getSectionId() {
        return section_id;
    }

    /**
     * Writes section_id; the accessors use camel case while the field keeps its underscore name.
     */
    public void setSectionId(int sectionId) {
        this.section_id = sectionId;
    }

    public int getAyas() {
        return ayas;
    }

    public void setAyas(int ayas) {
        this.ayas = ayas;
    }

    public long getTime_spent() {
        return time_spent;
    }

    public void setTime_spent(long timeSpent) {
        this.time_spent = timeSpent;
    }

    /**
     * Returns the stored int as it is, not a boolean, so callers compare the value themselves.
     */
    public int isFinish() {
        return isFinish;
    }

    public void setIsFinish(int value) {
        this.isFinish = value;
    }

    public int getReading_type() {
        return reading_type;
    }

    public void setReading_type(int readingType) {
        this.reading_type = readingType;
    }

    //for date setter and getter
    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return this.date;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public int getNav_index() {
        return nav_index;
    }

    public void setNav_index(int nav_index) {
        this.nav_index = nav_index;
    }

    public String getReading_from() {
        return reading_from;
    }

    public void setReading_from(String reading_from) {
        this.reading_from = reading_from;
    }
}
