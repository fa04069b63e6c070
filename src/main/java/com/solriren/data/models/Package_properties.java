/*
 * Holds package status as Strings: whether the group and event packages are valid, whether each
 * trial was already taken, and two String arrays for the can-create-one-more checks. There is no
 * declared constructor, so every field starts null.
 */
package com.solriren.data.models;

public class Package_properties
{
    /**
     * An array, not a single flag; the class fixes neither its length nor its contents.
     */
    private String[] can_create_one_more_event;

    private String group_package_valid;


    private String[] can_create_one_more_group;

    private String event_package_valid;



    /**
     * Set only through its setter, and not included in toString.
     */
    private String group_trial_already_taken;
    private String event_trial_already_taken;

    public String[] getCan_create_one_more_event ()
    {
        return can_create_one_more_event;
    }

    public void setCan_create_one_more_event (String[] can_create_one_more_event)
    {
        this.can_create_one_more_event = can_create_one_more_event;
    }

    public String getGroup_package_valid ()
    {
        return group_package_valid;
    }

    public void setGroup_package_valid (String group_package_valid)
    {
        this.group_package_valid = group_package_valid;
    }

    public String[] getCan_create_one_more_group ()
    {
        return can_create_one_more_group;
    }

    public void setCan_create_one_more_group (String[] can_create_one_more_group)
    {
        this.can_create_one_more_group = can_create_one_more_group;
    }

    public String getEvent_package_valid ()
    {
        return event_package_valid;
    }

    public void setEvent_package_valid (String event_package_valid)
    {
        this.event_package_valid = event_package_valid;
    }



    @Override
    public String toString()
    {
        // The two array fields print through the array's default toString, which gives a type tag
        // and hash code rather than the elements. The two trial fields are left out entirely.
        return "ClassPojo [can_create_one_more_event = "+can_create_one_more_event+", group_package_valid = "+group_package_valid+", can_create_one_more_group = "+can_create_one_more_group+", event_package_valid = "+event_package_valid+"]";
    }

    public String getGroup_trial_already_taken() {
        return group_trial_already_taken;
    }

    public void setGroup_trial_already_taken(String group_trial_already_taken) {
        this.group_trial_already_taken = group_trial_already_taken;
    }

    public String getEvent_trial_already_taken() {
        return event_trial_already_taken;
    }

    public void setEvent_trial_already_taken(String event_trial_already_taken) {
        this.event_trial_already_taken = event_trial_already_taken;
    }
}
