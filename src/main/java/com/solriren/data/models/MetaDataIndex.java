/*
 * One row of a meta data index, holding a key, an index, a sura and aya position, a count and a
 * start and end. The index, count, start and end can be changed after construction; key, sura, aya
 * and type cannot.
 */
package com.solriren.data.models;

/**
 * One row of the meta data indexes (a juz, sura or sajda entry). The no-arg constructor leaves
 * every number at 0 and both Strings null.
 */
public class MetaDataIndex {

    private String meta_key;
    private int index;
    private int sura;
    private int aya;
    private int ayas;
    private int start;
    private int end;
    private String type;

    public MetaDataIndex() {

    }

    /**
     * The five int arguments after index are positional, in the order sura, aya, ayas, start, end,
     * so swapping two of them still compiles.
     */
    public MetaDataIndex(String meta_key, int index, int sura, int aya, int ayas, int start, int end, String type) {
        this.meta_key = meta_key;
        this.index = index;
        this.sura = sura;
        this.aya = aya;
        this.ayas = ayas;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public String getMeta_key() {
        return meta_key;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only index, ayas, start and end have setters.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getSura() {
        return sura;
    }

    public int getAya() {
        return aya;
    }

    public int getAyas() {
        return ayas;
    }

    public void setAyas(int ayas) {
        this.ayas = ayas;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }
}
