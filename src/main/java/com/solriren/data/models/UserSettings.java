/*
 * Holds a user's reading preferences: translation and transliteration switches, font size, sajda
 * indication, translation and mushaf names, a sync value and a target by ayas. No constructor is
 * declared, so a new instance starts with every int at 0 and every String null until setters run.
 */
package com.solriren.data.models;

public class UserSettings {


    /**
     * Switch-like settings such as this one, transliteration_enable, sajda_indication and sync are
     * plain ints, and nothing here limits them to particular values.
     */
    private  int translation_enable ;

    public int getTranslation_enable() {
        return translation_enable;
    }

    public void setTranslation_enable(int translation_enable) {
        this.translation_enable = translation_enable;
    }

    /**
     * Any int is accepted, including zero or negative values.
     */
    public int getFont_size() {
        return font_size;
    }

    public void setFont_size(int font_size) {
        this.font_size = font_size;
    }

    public int getSajda_indication() {
        return sajda_indication;
    }

    public void setSajda_indication(int sajda_indication) {
        this.sajda_indication = sajda_indication;
    }

    public String getTranslation_name() {
        return translation_name;
    }

    public void setTranslation_name(String translation_name) {
        this.translation_name = translation_name;
    }

    public String getMushaf_name() {
        return mushaf_name;
    }

    public void setMushaf_name(String mushaf_name) {
        this.mushaf_name = mushaf_name;
    }

    public int getTransliteration_enable() {
        return transliteration_enable;
    }

    public void setTransliteration_enable(int transliteration_enable) {
        this.transliteration_enable = transliteration_enable;
    }

    public String getTranslation_display_name() {
        return translation_display_name;
    }

    public void setTranslation_display_name(String translation_display_name) {
        this.translation_display_name = translation_display_name;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getTarget_by_ayas() {
        return target_by_ayas;
    }

    public void setTarget_by_ayas(int target_by_ayas) {
        this.target_by_ayas = target_by_ayas;
    }

    private  int font_size ;

    private   int sajda_indication;

    /**
     * translation_name and translation_display_name are independent fields; setting one does not
     * update the other.
     */
    private String translation_name;

    private   String mushaf_name;

    private   int transliteration_enable;

    private    String translation_display_name;

    private    int sync;

    private    int target_by_ayas;

}
