package com.dorbelor.pm.views.home;

/**
 * Told which search key the user picked from the search history.
 */
public interface OnClickKeyListener {
	void click(String key);
}
