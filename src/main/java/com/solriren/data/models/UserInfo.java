/*
 * Profile filled by Gson from the registration reply's "user" object, or through its setters.
 */
package com.solriren.data.models;

/**
 * The signed-in user's profile. gender and age are Strings, as their database columns are TEXT.
 */
public class UserInfo {

    private String name;
    private String email;
    private String picture_path;
    private String gender;
    private String age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPicture_path() {
        return picture_path;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }

    /**
     * gender and age have getters only, so here they are set just when Gson parses a reply.
     */
    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }
}
