/*
 * One node of a department tree. It nests to any depth through children, and each child is the
 * same type.
 */
package com.dorbelor.pm.model;

import java.util.ArrayList;

/**
 * A department in the organisation tree, with its sub-departments in children.
 */
public class JsonOrganizationStructList {

	private String dcode;

	private String name;

	/**
	 * Starts empty, so a department read from JSON without children still gives an empty list to
	 * walk.
	 */
	private ArrayList<JsonOrganizationStructList> children = new ArrayList<JsonOrganizationStructList>();

	public String getDcode() {
		return dcode;
	}

	public void setDcode(String dcode) {
		this.dcode = dcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<JsonOrganizationStructList> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<JsonOrganizationStructList> children) {
		this.children = children;
	}
}
