package com.solriren.data.models;

/**
 * Stored as JSON through Gson, so the field names are the JSON keys; groupReference is read back
 * by that name. time holds epoch milliseconds as a String.
 */
public class GroupNotification {

    private String groupReference;
    private String message;
    private String title;
    private String badge;
    private String type;
    private String time;
    private String translation;

    public String getGroupReference() {
        return groupReference;
    }

    public void setGroupReference(String groupReference) {
        this.groupReference = groupReference;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }
}
