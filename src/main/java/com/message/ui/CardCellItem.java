package com.message.ui;

/**
 * One card of a card message (type 8 or 10): title, description, link, picture and, for an app
 * card, its version.
 */
public class CardCellItem {

	public String mTitle;

	public String mDes;

	public String mUrl;

	public String mVersion;

	public String mImageUrl;

	public String getImageUrl() {
		return mImageUrl;
	}
}
