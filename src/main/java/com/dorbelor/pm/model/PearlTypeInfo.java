package com.dorbelor.pm.model;

/**
 * A category of pearls (showcased good deeds), one tab each.
 */
public class PearlTypeInfo {

	private int id;

	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
