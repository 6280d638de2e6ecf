/*
 * Callbacks to reload a list by flag and update the follow count.
 */
package com.dorbelor.pm.views;

public interface RefreshDataListener {
    public void refreshData(int flag);
    public void refreshAttenUI(int attenCount);
}
