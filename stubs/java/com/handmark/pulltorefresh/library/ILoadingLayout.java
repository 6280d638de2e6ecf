/*
 * Replacement for the Android-PullToRefresh library (not served by any registry): the labels of
 * the header or footer that a pull shows.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
