/*
 * Describes a single payment with its currency, amount, creation time and two ids, and is the
 * element type of the payments array in Packages. All five fields are Strings exposed through
 * plain getters and setters with no checks.
 */
package com.solriren.data.models;

public class Payments
{
	private String payment_currency;

	private String created_at;

	/**
	 * The amount is text, so any arithmetic needs the caller to parse it, and nothing here ties it
	 * to payment_currency.
	 */
	private String total_paid;

	private String user_purchase_id_fk;

	private String user_payment_id;

	public String getPayment_currency ()
	{
		return payment_currency;
	}

	public void setPayment_currency (String payment_currency)
	{
		this.payment_currency = payment_currency;
	}

	public String getCreated_at ()
	{
		return created_at;
	}

	public void setCreated_at (String created_at)
	{
		this.created_at = created_at;
	}

	public String getTotal_paid ()
	{
		return total_paid;
	}

	public void setTotal_paid (String total_paid)
	{
		this.total_paid = total_paid;
	}

	public String getUser_purchase_id_fk ()
	{
		return user_purchase_id_fk;
	}

	public void setUser_purchase_id_fk (String user_purchase_id_fk)
	{
		this.user_purchase_id_fk = user_purchase_id_fk;
	}

	public String getUser_payment_id ()
	{
		return user_payment_id;
	}

	public void setUser_payment_id (String user_payment_id)
	{
		this.user_payment_id = user_payment_id;
	}

	@Override
	public String toString()
	{
		return "ClassPojo [payment_currency = "+payment_currency+", created_at = "+created_at+", total_paid = "+total_paid+", user_purchase_id_fk = "+user_purchase_id_fk+", user_payment_id = "+user_payment_id+"]";
	}
}
