/*
 * Immutable holder of a bookmark's section, position, sura and aya, all set once by the
 * constructor and read back through getters.
 */
package com.solriren.data.models;

public class BookMark {

    private int section;
    private int position;
    private int sura;
    private int aya;

    public BookMark(int section, int position, int sura, int aya) {
        this.section = section;
        this.position = position;
        this.sura = sura;
        this.aya = aya;
    }

    public int getSection() {
        return section;
    }

    public int getPosition() {
        return position;
    }

    public int getSura() {
        return sura;
    }

    public int getAya() {
        return aya;
    }
}
