package com.dorbelor.pm.model;

import java.io.Serializable;

/**
 * A coupon that can be bought with points: expend is its price in points; id, bcid and tpid
 * identify it when it is ordered.
 */
public class ScoreBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;

	public int bcid;

	public int tpid;

	public int expend;

	public String name;

	private String pic;

	private String depictinfo;

	private String instructions;

	private String use_shops;

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDepictinfo() {
		return depictinfo;
	}

	public void setDepictinfo(String depictinfo) {
		this.depictinfo = depictinfo;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getUse_shops() {
		return use_shops;
	}

	public void setUse_shops(String use_shops) {
		this.use_shops = use_shops;
	}
}
