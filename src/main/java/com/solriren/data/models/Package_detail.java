/*
 * Mutable holder for one purchasable package: title, price and currency, expiration length in
 * seconds, group limits, a private-events value, an id and timestamps, all as Strings.
 * Group_wallet and Event_wallet each hold one through a package_detail field. There is no declared
 * constructor, so the default one leaves every field null until set.
 */
package com.solriren.data.models;

public class Package_detail
{
    private String package_price_currency;

    private String package_title;

    private String updated_at;

    /**
     * Seconds kept as text. A caller turning it into days divides the parsed number by 86400, so
     * "2592000" gives 30 days.
     */
    private String package_expiration_time_in_seconds;

    /**
     * This class does not fix what the value means; it stores and returns it as given.
     */
    private String group_private_events;

    /**
     * Group_wallet has fields with the same names; this class neither copies values into them nor
     * reads from them.
     */
    private String maximum_allowed_groups;

    private String group_package_id;

    /**
     * The price is kept as text beside package_price_currency. Parsing it, with Double or
     * BigDecimal for example, is left to callers, and neither field is checked here.
     */
    private String package_price;

    private String created_at;

    /**
     * A member cap kept as text; it is null until setMembers_allowed_per_group runs.
     */
    private String members_allowed_per_group;

    public String getPackage_price_currency ()
    {
        return package_price_currency;
    }

    public void setPackage_price_currency (String package_price_currency)
    {
        this.package_price_currency = package_price_currency;
    }

    public String getPackage_title ()
    {
        return package_title;
    }

    public void setPackage_title (String package_title)
    {
        this.package_title = package_title;
    }

    public String getUpdated_at ()
    {
        return updated_at;
    }

    public void setUpdated_at (String updated_at)
    {
        this.updated_at = updated_at;
    }

    public String getPackage_expiration_time_in_seconds ()
    {
        return package_expiration_time_in_seconds;
    }

    public void setPackage_expiration_time_in_seconds (String package_expiration_time_in_seconds)
    {
        this.package_expiration_time_in_seconds = package_expiration_time_in_seconds;
    }

    public String getGroup_private_events ()
    {
        return group_private_events;
    }

    public void setGroup_private_events (String group_private_events)
    {
        this.group_private_events = group_private_events;
    }

    public String getMaximum_allowed_groups ()
    {
        return maximum_allowed_groups;
    }

    public void setMaximum_allowed_groups (String maximum_allowed_groups)
    {
        this.maximum_allowed_groups = maximum_allowed_groups;
    }

    public String getGroup_package_id ()
    {
        return group_package_id;
    }

    public void setGroup_package_id (String group_package_id)
    {
        this.group_package_id = group_package_id;
    }

    public String getPackage_price ()
    {
        return package_price;
    }

    public void setPackage_price (String package_price)
    {
        this.package_price = package_price;
    }

    public String getCreated_at ()
    {
        return created_at;
    }

    public void setCreated_at (String created_at)
    {
        this.created_at = created_at;
    }

    public String getMembers_allowed_per_group ()
    {
        return members_allowed_per_group;
    }

    public void setMembers_allowed_per_group (String members_allowed_per_group)
    {
        this.members_allowed_per_group = members_allowed_per_group;
    }

    @Override
    public String toString()
    {
        // Lists all ten fields; any unset field prints as null.
        return "ClassPojo [package_price_currency = "+package_price_currency+", package_title = "+package_title+", updated_at = "+updated_at+", package_expiration_time_in_seconds = "+package_expiration_time_in_seconds+", group_private_events = "+group_private_events+", maximum_allowed_groups = "+maximum_allowed_groups+", group_package_id = "+group_package_id+", package_price = "+package_price+", created_at = "+created_at+", members_allowed_per_group = "+members_allowed_per_group+"]";
    }
}
