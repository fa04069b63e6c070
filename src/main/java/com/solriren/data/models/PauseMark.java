/*
 * Serializable record of a symbol, a short text and an optional description for a pause mark;
 * there is no no-argument constructor, so each instance starts from at least a symbol and a text.
 */
package com.solriren.data.models;

import java.io.Serializable;

public class PauseMark implements Serializable
{

    private String mark_symbol;

    private String mark_text;

    private String mark_desc;

    public String getMark_symbol() {
        return mark_symbol;
    }

    public void setMark_symbol(String mark_symbol) {
        this.mark_symbol = mark_symbol;
    }

    public String getMark_text() {
        return mark_text;
    }

    public void setMark_text(String mark_text) {
        this.mark_text = mark_text;
    }

    public String getMark_desc() {
        return mark_desc;
    }

    public void setMark_desc(String mark_desc) {
        this.mark_desc = mark_desc;
    }

    public PauseMark(String mark_symbol, String mark_text, String mark_dec) {
        this.mark_symbol = mark_symbol;
        this.mark_text = mark_text;
        this.mark_desc = mark_dec;
    }
    /**
     * Leaves mark_desc null, so getMark_desc must be treated as possibly absent.
     */
    public PauseMark(String mark_symbol, String mark_text) {
        this.mark_symbol = mark_symbol;
        this.mark_text = mark_text;
    }

}
