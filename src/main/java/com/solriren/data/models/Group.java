/*
 * Describes one group with an id, owner reference, title, description, member count, picture path
 * and already-joined marker, all as Strings. The constructor sets five of them and leaves
 * description and already-joined null until their setters run. toString returns just the title, so
 * any list or spinner that displays items through toString shows the group title.
 */
package com.solriren.data.models;

public class Group {

    private String group_id;
    private String owner_reference;
    private String group_title;
    private String group_description;
    private String total_members;
    private String picture_path;
    private String group_already_joined;


    public String getGroup_description() {
        return group_description;
    }

    public void setGroup_description(String group_description) {
        this.group_description = group_description;
    }

    public String getGroup_already_joined() {
        return group_already_joined;
    }

    public void setGroup_already_joined(String group_already_joined) {
        this.group_already_joined = group_already_joined;
    }

    /**
     * Parameter order differs from field order: title comes second and owner_reference third, so a
     * swapped call still compiles.
     */
    public Group(String group_id, String group_title, String owner_reference, String total_members, String picture_path) {
        this.group_id = group_id;
        this.owner_reference = owner_reference;
        this.group_title = group_title;
        this.total_members = total_members;
        this.picture_path = picture_path;
    }

    public String getTotal_members() {
        return total_members;
    }

    public String getGroup_title() {
        return group_title;
    }

    public String getOwner_reference() {
        return owner_reference;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getPicture_path() {
        return picture_path;
    }

    /**
     * Returns null when group_title is unset; string concatenation and String.valueOf print that
     * as the word null.
     */
    @Override
    public String toString() {
        return group_title;
    }


    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setOwner_reference(String owner_reference) {
        this.owner_reference = owner_reference;
    }

    public void setGroup_title(String group_title) {
        this.group_title = group_title;
    }

    public void setTotal_members(String total_members) {
        this.total_members = total_members;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }
}
