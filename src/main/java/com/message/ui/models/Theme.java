package com.message.ui.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One question of a vote: type 0 is single choice, 1 multiple choice; other is 1 when an "other"
 * option is offered. Themes sort by sort.
 */
public class Theme implements Serializable, Comparable<Theme> {

	private static final long serialVersionUID = 1L;

	private String name;

	private int type;

	private int other;

	private int sort;

	private ArrayList<Option> options = new ArrayList<Option>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOther() {
		return other;
	}

	public void setOther(int other) {
		this.other = other;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public ArrayList<Option> getOptions() {
		return options;
	}

	public void setOptions(ArrayList<Option> options) {
		this.options = options;
	}

	@Override
	public int compareTo(Theme another) {
		return sort - another.sort;
	}
}
