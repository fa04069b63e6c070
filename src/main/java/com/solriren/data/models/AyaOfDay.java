/*
 * Holds one aya-of-the-day record: an aya number, a received marker, a date string and tafseer
 * text, plus a visibility flag. The flag starts false in both constructors and changes only
 * through setIsVisible. The class implements Serializable, so all its fields are plain
 * serializable values.
 */
package com.solriren.data.models;

import java.io.Serializable;

public class AyaOfDay implements Serializable {


    private int aya_number;
    private int isRecieved;
    private String date;
    private String tafseer;
    /**
     * Not taken by either constructor; callers set it with setIsVisible after creation.
     */
    private boolean isVisible;

    public AyaOfDay(int aya_number, int isRecieved, String date, String tafseer) {
        setAya_number(aya_number);
        setIsRecieved(isRecieved);
        setDate(date);
        setTafseer(tafseer);
        isVisible = false;
    }

    public AyaOfDay() {
        isVisible = false;
    }

    public int getAya_number() {
        return aya_number;
    }

    public void setAya_number(int aya_number) {
        this.aya_number = aya_number;
    }

    public int getIsRecieved() {
        return isRecieved;
    }

    public void setIsRecieved(int isRecieved) {
        this.isRecieved = isRecieved;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTafseer() {
        return tafseer;
    }

    public void setTafseer(String tafseer) {
        this.tafseer = tafseer;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
