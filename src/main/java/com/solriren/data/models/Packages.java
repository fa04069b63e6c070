/*
 * Holds one purchase record with its timestamps, identifiers, product and purchase kinds, and
 * nested Event_wallet, Payments and Group_wallet arrays, and is itself held in arrays by
 * User_package. Every field is a plain String or array reached through a matching getter and
 * setter, with no parsing or validation, so timestamps and ids stay in whatever text form they
 * were set.
 */
package com.solriren.data.models;

public class Packages
{
	private String updated_at;

	private String user_purchase_id;

	private String user_id_fk;

	/**
	 * The getter returns this array itself and the setter stores the caller's array, so changes to
	 * elements made through either side are visible to both.
	 */
	private Event_wallet[] event_wallet;

	private Payments[] payments;

	private String created_at;

	/**
	 * Kept as text; nothing here compares it with the current time or parses it.
	 */
	private String subscription_expire_time;

	private String product_type;

	private String purchase_type;

	private String bundle_package_id_fk;

	private Group_wallet[] group_wallet;

	public String getUpdated_at ()
	{
		return updated_at;
	}

	public void setUpdated_at (String updated_at)
	{
		this.updated_at = updated_at;
	}

	public String getUser_purchase_id ()
	{
		return user_purchase_id;
	}

	public void setUser_purchase_id (String user_purchase_id)
	{
		this.user_purchase_id = user_purchase_id;
	}

	public String getUser_id_fk ()
	{
		return user_id_fk;
	}

	public void setUser_id_fk (String user_id_fk)
	{
		this.user_id_fk = user_id_fk;
	}

	public Event_wallet[] getEvent_wallet ()
	{
		return event_wallet;
	}

	public void setEvent_wallet (Event_wallet[] event_wallet)
	{
		this.event_wallet = event_wallet;
	}

	public Payments[] getPayments ()
	{
		return payments;
	}

	public void setPayments (Payments[] payments)
	{
		this.payments = payments;
	}

	public String getCreated_at ()
	{
		return created_at;
	}

	public void setCreated_at (String created_at)
	{
		this.created_at = created_at;
	}

	public String getSubscription_expire_time ()
	{
		return subscription_expire_time;
	}

	public void setSubscription_expire_time (String subscription_expire_time)
	{
		this.subscription_expire_time = subscription_expire_time;
	}

	public String getProduct_type ()
	{
		return product_type;
	}

	public void setProduct_type (String product_type)
	{
		this.product_type = product_type;
	}

	public String getPurchase_type ()
	{
		return purchase_type;
	}

	public void setPurchase_type (String purchase_type)
	{
		this.purchase_type = purchase_type;
	}

	public String getBundle_package_id_fk ()
	{
		return bundle_package_id_fk;
	}

	public void setBundle_package_id_fk (String bundle_package_id_fk)
	{
		this.bundle_package_id_fk = bundle_package_id_fk;
	}

	public Group_wallet[] getGroup_wallet ()
	{
		return group_wallet;
	}

	public void setGroup_wallet (Group_wallet[] group_wallet)
	{
		this.group_wallet = group_wallet;
	}

	@Override
	public String toString()
	{
		// Arrays do not override toString, so the three array fields print as their type-and-hash
		// form rather than listing their elements.
		return "ClassPojo [updated_at = "+updated_at+", user_purchase_id = "+user_purchase_id+", user_id_fk = "+user_id_fk+", event_wallet = "+event_wallet+", payments = "+payments+", created_at = "+created_at+", subscription_expire_time = "+subscription_expire_time+", product_type = "+product_type+", purchase_type = "+purchase_type+", bundle_package_id_fk = "+bundle_package_id_fk+", group_wallet = "+group_wallet+"]";
	}
}
