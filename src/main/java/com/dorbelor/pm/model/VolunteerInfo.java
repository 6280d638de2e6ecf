package com.dorbelor.pm.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A volunteer's registration data. sex is 1 for male and 2 for female, sk 1 for yes and 0 for
 * no; vstars is the star rating and shours the service hours.
 */
public class VolunteerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String uid = "";

	public String uname = "";

	public String vnum = "";

	public String vname = "";

	public String idnum = "";

	public int sex;

	public String birth = "";

	public String edu = "";

	public String email = "";

	public String address = "";

	public String telephone = "";

	public String workname = "";

	public String urgent_contact = "";

	public String urgent_contact_phone = "";

	public String servicetype = "";

	public String service = "";

	public int sk;

	public String pic = "";

	public String orgname = "";

	public ArrayList<VlounteerTeam> organizes = new ArrayList<VlounteerTeam>();

	public int vstars;

	public int shours;
}
