package com.dorbelor.pm.http.reqbean;

import com.dorbelor.pm.model.PearlInfo;

import java.util.ArrayList;

/**
 * One page of pearls: pageid is this page, pages the number of pages.
 */
public class RqPearlsInfo {

	public ArrayList<PearlInfo> pearls;

	public int pages;

	public int pageid;
}
