package com.solriren.data.models;

/**
 * Level name and target are both Strings, ready to be shown as text.
 */
public class DailyLevel {

    private String level;
    private String target;

    public DailyLevel(String level, String target) {
        this.level = level;
        this.target = target;
    }

    public String getLevel() {
        return level;
    }

    public String getTarget() {
        return target;
    }
}
