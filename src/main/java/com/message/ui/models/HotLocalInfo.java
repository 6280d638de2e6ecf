package com.message.ui.models;

/**
 * A city offered as a circle's location.
 */
public class HotLocalInfo {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
