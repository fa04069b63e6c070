package com.solriren.data.models;

/**
 * Sura number and aya within that sura; both stay 0 until set.
 */
public class SurahAndAyah {

    private int sura;
    private int aya;

    public int getSura() {
        return sura;
    }

    public void setSura(int sura) {
        this.sura = sura;
    }

    public int getAya() {
        return aya;
    }

    public void setAya(int aya) {
        this.aya = aya;
    }
}
