package com.dorbelor.pm.model;

import java.io.Serializable;

/**
 * A partner shop: sellinginfo is HTML text of its offers, pic its picture (a URL, or a path under
 * the upload folder).
 */
public class ShopInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;

	public String details;

	public String sellinginfo;

	private String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
