/*
 * Inflates the About layout and, once its views exist, fills in the application name and the
 * version name from AppUtils, with the version prefixed by "版本 ".
 */
package com.message.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.message.ui.utils.AppUtils;

/**
 * The About page: the app's name and version, read from the package manager.
 */
public class EditSettingAboutsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_settingabouts_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The texts are set here because the TextViews only exist after onCreateView has returned
		// the inflated layout.
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.abouts_app_name)).setText(AppUtils.getApplicationName(getActivity()));
		((TextView) view.findViewById(R.id.abouts_version)).setText("版本 " + AppUtils.getAppVersionName(getActivity()));
	}
}
