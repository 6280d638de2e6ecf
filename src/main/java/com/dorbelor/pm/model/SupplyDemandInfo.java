package com.dorbelor.pm.model;

import java.io.Serializable;

/**
 * A supply or demand notice for goods. pair_status is 1 once it has been matched, else 0.
 */
public class SupplyDemandInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;

	public String simpledetail;

	public String detail;

	public String resource_type;

	public String service_area;

	public String validity_date;

	public String address;

	public String contact;

	public String contact_phone;

	public int pair_status;
}
