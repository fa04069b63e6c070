/*
 * Gson-bound result of a group search holding a type, a message and two Group lists.
 */
package com.solriren.data.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchGroupsResponse
{
	private String type;

	private String message;

	private List<Group> friend_invited_groups;

	/**
	 * Maps the JSON key public, a Java keyword that cannot be a field name, onto all_groups.
	 */
	@SerializedName("public")
	private List<Group> all_groups;

	public String getType ()
	{
		return type;
	}

	public void setType (String type)
	{
		this.type = type;
	}

	public String getMessage ()
	{
		return message;
	}

	public void setMessage (String message)
	{
		this.message = message;
	}

	/**
	 * Reads friend_invited_groups under another name; its JSON key stays the field name under
	 * Gson's default naming.
	 */
	public List<Group> getMy_groups ()
	{
		return friend_invited_groups;
	}

	public void setMy_groups (List<Group> my_groups)
	{
		this.friend_invited_groups = my_groups;
	}

	public List<Group> getAll_groups ()
	{
		return all_groups;
	}

	public void setAll_groups (List<Group> all_groups)
	{
		this.all_groups = all_groups;
	}

	public SearchGroupsResponse(String type, String message, List<Group> friend_invited_groups, List<Group> all_groups)
	{
		super();
		this.type = type;
		this.message = message;
		this.friend_invited_groups = friend_invited_groups;
		this.all_groups = all_groups;
	}
}
