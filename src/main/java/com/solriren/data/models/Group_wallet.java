/*
 * Mutable holder for one group-purchase wallet. It holds counts of created groups, limits on
 * groups and on members per group, a private-events value, times and foreign-key ids, all as
 * Strings, plus a nested Package_detail. There is no declared constructor, so the default one
 * leaves every field null until set. Nothing here compares total_created_groups_in_this_wallet
 * with maximum_allowed_groups; callers parse and compare them.
 */
package com.solriren.data.models;

public class Group_wallet
{
    /**
     * A count kept as text. With maximum_allowed_groups it gives the remaining capacity; for
     * example, a limit of "5" and a total of "3" parse to 5 - 3 = 2 more groups.
     */
    private String total_created_groups_in_this_wallet;

    /**
     * Package_detail has a field with the same name. This copy sits on the wallet and is set
     * separately, and no code keeps the two in step.
     */
    private String group_private_events;

    private String maximum_allowed_groups;

    private Package_detail package_detail;

    private String created_at;

    /**
     * The per-group member cap, kept as text. Nothing in this class ties it to
     * GetMemberListResponse's total_allowed_members_in_group.
     */
    private String members_allowed_per_group;

    /**
     * The expiration time is kept as an unparsed String; this class does not fix its format.
     */
    private String package_expiration_time;

    private String user_purchase_id_fk;

    private String group_package_id_fk;

    private String user_group_purchase_wallet_id;

    public String getTotal_created_groups_in_this_wallet ()
    {
        return total_created_groups_in_this_wallet;
    }

    public void setTotal_created_groups_in_this_wallet (String total_created_groups_in_this_wallet)
    {
        this.total_created_groups_in_this_wallet = total_created_groups_in_this_wallet;
    }

    public String getGroup_private_events() { return group_private_events; }

    public void setGroup_private_events(String group_private_events) { this.group_private_events = group_private_events; }

    public String getMaximum_allowed_groups ()
    {
        return maximum_allowed_groups;
    }

    public void setMaximum_allowed_groups (String maximum_allowed_groups)
    {
        this.maximum_allowed_groups = maximum_allowed_groups;
    }

    public Package_detail getPackage_detail ()
    {
        return package_detail;
    }

    public void setPackage_detail (Package_detail package_detail)
    {
        this.package_detail = package_detail;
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

    public String getGroup_package_id_fk ()
    {
        return group_package_id_fk;
    }

    public void setGroup_package_id_fk (String group_package_id_fk)
    {
        this.group_package_id_fk = group_package_id_fk;
    }

    public String getUser_group_purchase_wallet_id ()
    {
        return user_group_purchase_wallet_id;
    }

    public void setUser_group_purchase_wallet_id (String user_group_purchase_wallet_id)
    {
        this.user_group_purchase_wallet_id = user_group_purchase_wallet_id;
    }

    @Override
    public String toString()
    {
        // Includes every field. package_detail is printed through its own toString, and null
        // fields print as null.
        return "ClassPojo [total_created_groups_in_this_wallet = "+total_created_groups_in_this_wallet+", group_private_events = "+group_private_events+", maximum_allowed_groups = "+maximum_allowed_groups+", package_detail = "+package_detail+", created_at = "+created_at+", members_allowed_per_group = "+members_allowed_per_group+", package_expiration_time = "+package_expiration_time+", user_purchase_id_fk = "+user_purchase_id_fk+", group_package_id_fk = "+group_package_id_fk+", user_group_purchase_wallet_id = "+user_group_purchase_wallet_id+"]";
    }
}
