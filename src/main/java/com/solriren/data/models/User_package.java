/*
 * Groups a Packages array with one Package_properties object, exposing both by reference through
 * getters and setters.
 */
package com.solriren.data.models;

public class User_package
{
	private Packages[] packages;

	private Package_properties package_properties;

	public Packages[] getPackages ()
	{
		return packages;
	}

	public void setPackages (Packages[] packages)
	{
		this.packages = packages;
	}

	public Package_properties getPackage_properties ()
	{
		return package_properties;
	}

	public void setPackage_properties (Package_properties package_properties)
	{
		this.package_properties = package_properties;
	}

	@Override
	public String toString()
	{
		// The packages array prints as its type-and-hash form, since arrays do not override
		// toString.
		return "ClassPojo [packages = "+packages+", package_properties = "+package_properties+"]";
	}
}
