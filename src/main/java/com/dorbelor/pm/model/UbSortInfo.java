package com.dorbelor.pm.model;

/**
 * A shop category: typeid is the code sent to the server, iconId a drawable.
 */
public class UbSortInfo {

	public int sortid;

	public String sortname;

	public String typeid;

	public int iconId;
}
