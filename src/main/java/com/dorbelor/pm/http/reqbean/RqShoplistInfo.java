package com.dorbelor.pm.http.reqbean;

import com.dorbelor.pm.model.ShopInfo;

import java.util.ArrayList;

/**
 * One page of shops: pageid is this page, pages the number of pages.
 */
public class RqShoplistInfo {

	public ArrayList<ShopInfo> dealers;

	public int pages;

	public int pageid;
}
