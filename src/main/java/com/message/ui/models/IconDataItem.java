package com.message.ui.models;

/**
 * One choice in a sectioned grid of types: header and section name its group, icon is a drawable
 * id and id the value the choice stands for.
 */
public class IconDataItem {

	private String header;

	private String name;

	private int id;

	private int icon;

	private int section;

	public IconDataItem() {
	}

	public IconDataItem(String header, String name, int id, int icon, int section) {
		this.header = header;
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.section = section;
	}

	public String getHeader() {
		return header;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIcon() {
		return icon;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}
}
