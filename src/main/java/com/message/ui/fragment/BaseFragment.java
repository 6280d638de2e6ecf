package com.message.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Base of the main screen's tab fragments.
 */
public class BaseFragment extends Fragment {

	public BaseFragment() {
	}

	/** Called on every tab after the message connection comes back; a tab that must reload overrides it. */
	public void ReConnect() {
	}

	/**
	 * The support library in use has no nested fragments, so child fragments are managed by the
	 * activity's fragment manager.
	 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}
}
