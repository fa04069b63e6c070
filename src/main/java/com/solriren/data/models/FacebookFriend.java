/*
 * Holds a friend's id, name and icon as Strings, each filled through its own setter.
 */
package com.solriren.data.models;

public class FacebookFriend {

    private String id;
    private String name;
    private String icon;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
