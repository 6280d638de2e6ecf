package com.dorbelor.pm.model;

import java.io.Serializable;

/**
 * A volunteer organisation; orgname holds its up to three levels joined by "-".
 */
public class VlounteerTeam implements Serializable {

	private static final long serialVersionUID = 1L;

	public int orgid;

	public String orgname;

	public VlounteerTeam() {
	}

	public VlounteerTeam(int orgid, String orgname) {
		this.orgid = orgid;
		this.orgname = orgname;
	}
}
