/*
 * Plain numbered range from aya_start to aya_end, without the reading metadata that ReadSection
 * adds to the same three values.
 */
package com.solriren.data.models;

public class Section {

    private int number;
    private int aya_start;
    private int aya_end;

    public Section() {

    }

    /**
     * Stores the values unchecked, so a start greater than the end is accepted.
     */
    public Section(int number, int aya_start, int aya_end) {
        this.number = number;
        this.aya_start = aya_start;
        this.aya_end = aya_end;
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
}
