/*
 * Describes one mushaf choice by its display title, the name of the table holding its text, and an
 * ISO code. All three come in through the constructor and can be replaced by setters.
 */
package com.solriren.data.models;

public class Mushaf {


    private String title;

    public Mushaf(String title, String textTableName, String isoCode) {
        this.title = title;
        this.textTableName = textTableName;
        this.isoCode = isoCode;
    }




    private String textTableName;
    private String isoCode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTextTableName() {
        return textTableName;
    }

    public void setTextTableName(String textTableName) {
        this.textTableName = textTableName;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }
}
