/*
 * Bundles seven integer counters into one mutable holder: community-wide verses, readers and
 * events, and user verses and Qurans, each with a weekly counterpart. The only constructor takes
 * all seven in a fixed order and routes each one through its setter, so any check added to a
 * setter also applies at construction.
 */
package com.solriren.data.models;

public class CommunityProgress {


    private int communityVerses;
    private int readers;
    private int communityEvents;
    /**
     * Paired with userVersesWeek; no code here requires the weekly value to stay at or below this
     * total.
     */
    private int userVerses;
    private int userVersesWeek;
    private int userQurans;
    private int userQuransWeek;

    /**
     * Argument order matters because all seven parameters are int. Swapping userVerses and
     * userVersesWeek, for example, compiles without error but stores each value in the other's
     * field.
     */
    public CommunityProgress(int communityVerses, int readers, int communityEvents, int userVerses, int userVersesWeek, int userQurans, int userQuransWeek) {
        setCommunityVerses(communityVerses);
        setReaders(readers);
        setCommunityEvents(communityEvents);
        setUserVerses(userVerses);
        setUserVersesWeek(userVersesWeek);
        setUserQurans(userQurans);
        setUserQuransWeek(userQuransWeek);
    }

    public int getCommunityVerses() {
        return communityVerses;
    }

    public void setCommunityVerses(int communityVerses) {
        this.communityVerses = communityVerses;
    }

    public int getReaders() {
        return readers;
    }

    public void setReaders(int readers) {
        this.readers = readers;
    }

    public int getCommunityEvents() {
        return communityEvents;
    }

    public void setCommunityEvents(int communityEvents) {
        this.communityEvents = communityEvents;
    }

    public int getUserVerses() {
        return userVerses;
    }

    public void setUserVerses(int userVerses) {
        this.userVerses = userVerses;
    }

    public int getUserVersesWeek() {
        return userVersesWeek;
    }

    public void setUserVersesWeek(int userVersesWeek) {
        this.userVersesWeek = userVersesWeek;
    }

    public int getUserQurans() {
        return userQurans;
    }

    public void setUserQurans(int userQurans) {
        this.userQurans = userQurans;
    }

    public int getUserQuransWeek() {
        return userQuransWeek;
    }

    public void setUserQuransWeek(int userQuransWeek) {
        this.userQuransWeek = userQuransWeek;
    }
}
