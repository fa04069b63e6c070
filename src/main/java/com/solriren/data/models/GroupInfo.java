/*
 * Holds group statistics as Strings: completed events, community sentences read, total and read
 * sections of open events, and a description. The constructor sets four values and leaves
 * group_description null until setGroup_description runs.
 */
package com.solriren.data.models;

public class GroupInfo {


    private String group_description;
    private String total_events_completed;
    private String total_community_sentences_read;
    /**
     * Together with open_events_read_sections this forms a progress pair. A caller computing a
     * fraction must parse both and guard against a zero total; for example, read "3" of total "12"
     * gives 3 / 12 = 0.25.
     */
    private String open_events_total_sections;
    private String open_events_read_sections;

    /**
     * The first parameter is named total_events_in_progress but is stored in
     * total_events_completed. So getTotal_events_completed returns whatever the caller passes
     * first.
     */
    public GroupInfo(String total_events_in_progress, String total_community_sentences_read, String open_events_total_sections, String open_events_read_sections) {
        this.total_events_completed = total_events_in_progress;
        this.total_community_sentences_read = total_community_sentences_read;
        this.open_events_total_sections = open_events_total_sections;
        this.open_events_read_sections = open_events_read_sections;
    }

    public String getOpen_events_read_sections() {
        return open_events_read_sections;
    }

    public void setOpen_events_read_sections(String open_events_read_sections) {
        this.open_events_read_sections = open_events_read_sections;
    }

    public String getOpen_events_total_sections() {
        return open_events_total_sections;
    }

    public void setOpen_events_total_sections(String open_events_total_sections) {
        this.open_events_total_sections = open_events_total_sections;
    }

    public String getTotal_community_sentences_read() {
        return total_community_sentences_read;
    }

    public void setTotal_community_sentences_read(String total_community_sentences_read) {
        this.total_community_sentences_read = total_community_sentences_read;
    }

    public String getTotal_events_completed() {
        return total_events_completed;
    }

    public void setTotal_events_completed(String total_events_completed) {
        this.total_events_completed = total_events_completed;
    }

    public String getGroup_description() {
        return group_description;
    }

    public void setGroup_description(String group_description) {
        this.group_description = group_description;
    }
}
