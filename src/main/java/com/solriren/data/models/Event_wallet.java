/*
 * Mutable holder for one event-purchase wallet record. Every scalar field, including counts,
 * limits and times, is kept as a String, and package_detail nests a Package_detail object. No
 * method parses or checks these values, so callers comparing total_created_events_in_this_wallet
 * with maximum_allowed_events must convert them to numbers themselves. There is no declared
 * constructor, so the default no-argument one leaves every field null until a setter runs.
 */
package com.solriren.data.models;

public class Event_wallet
{
    /**
     * Stored as text; a numeric check such as Integer.parseInt throws NumberFormatException on a
     * null or non-digit value.
     */
    private String maximum_allowed_events;

    private String user_event_purchase_wallet_id;

    /**
     * A nested object, not a String. It stays null when unset, so callers reaching into it must
     * check for null first.
     */
    private Package_detail package_detail;

    /**
     * Held as a String; the name gives the unit as seconds, but nothing here converts or checks
     * it.
     */
    private String privatize_expire_time_in_seconds;

    private String created_at;

    private String event_package_id_fk;

    private String total_created_events_in_this_wallet;

    private String package_expiration_time;

    private String user_purchase_id_fk;

    public String getMaximum_allowed_events ()
    {
        return maximum_allowed_events;
    }

    public void setMaximum_allowed_events (String maximum_allowed_events)
    {
        this.maximum_allowed_events = maximum_allowed_events;
    }

    public String getUser_event_purchase_wallet_id ()
    {
        return user_event_purchase_wallet_id;
    }

    public void setUser_event_purchase_wallet_id (String user_event_purchase_wallet_id)
    {
        this.user_event_purchase_wallet_id = user_event_purchase_wallet_id;
    }

    public Package_detail getPackage_detail ()
    {
        return package_detail;
    }

    public void setPackage_detail (Package_detail package_detail)
    {
        this.package_detail = package_detail;
    }

    public String getPrivatize_expire_time_in_seconds ()
    {
        return privatize_expire_time_in_seconds;
    }

    public void setPrivatize_expire_time_in_seconds (String privatize_expire_time_in_seconds)
    {
        this.privatize_expire_time_in_seconds = privatize_expire_time_in_seconds;
    }

    public String getCreated_at ()
    {
        return created_at;
    }

    public void setCreated_at (String created_at)
    {
        this.created_at = created_at;
    }

    public String getEvent_package_id_fk ()
    {
        return event_package_id_fk;
    }

    public void setEvent_package_id_fk (String event_package_id_fk)
    {
        this.event_package_id_fk = event_package_id_fk;
    }

    public String getTotal_created_events_in_this_wallet ()
    {
        return total_created_events_in_this_wallet;
    }

    public void setTotal_created_events_in_this_wallet (String total_created_events_in_this_wallet)
    {
        this.total_created_events_in_this_wallet = total_created_events_in_this_wallet;
    }

    public String getPackage_expiration_time ()
    {
        return package_expiration_time;
    }

    public void setPackage_expiration_time (String package_expiration_time)
    {
        this.package_expiration_time = package_expiration_time;
    }

    public String getUser_purchase_id_fk ()
    {
        return user_purchase_id_fk;
    }

    public void setUser_purchase_id_fk (String user_purchase_id_fk)
    {
        this.user_purchase_id_fk = user_purchase_id_fk;
    }



    @Override
    public String toString()
    {
        // Prints every field, with package_detail rendered through Package_detail's own toString.
        // A null field appears as the word null rather than throwing.
        return "ClassPojo [maximum_allowed_events = "+maximum_allowed_events+", user_event_purchase_wallet_id = "+user_event_purchase_wallet_id+", package_detail = "+package_detail+", privatize_expire_time_in_seconds = "+privatize_expire_time_in_seconds+", created_at = "+created_at+", event_package_id_fk = "+event_package_id_fk+", total_created_events_in_this_wallet = "+total_created_events_in_this_wallet+", package_expiration_time = "+package_expiration_time+", user_purchase_id_fk = "+user_purchase_id_fk+"]";
    }
}
