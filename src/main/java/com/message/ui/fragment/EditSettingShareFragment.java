/*
 * Shows the Sina binding row, where the stored "sina_name" preference decides whether the row
 * reads as bound with the name shown or as unbound. Tapping the row while bound removes the Sina
 * authorization through the UMeng UMSocialService, initializing its SocializeEntity first when
 * needed. A status of 200 clears "sina_name" and resets the row. The views are found in
 * onViewCreated, which runs before onActivityCreated, so setBindStatus can write to them there.
 */
package com.message.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.utils.UMengSahreUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class EditSettingShareFragment extends Fragment implements View.OnClickListener {

	/**
	 * Saved in onAttach and passed to the UMeng calls and to the toasts raised inside their
	 * callbacks.
	 */
	private Activity activity;
	private UMengSahreUtil umengShareUtil;
	UMSocialService mController;
	private LinearLayout llSina;
	private TextView sinaName;
	private TextView bindSina;
	private SharedPreferences sp; 
	private SharedPreferences.Editor editor;
	/**
	 * Mirrors whether "sina_name" held a non-empty value, and only a true value lets a tap start
	 * the unbind.
	 */
	private boolean isBindSina;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_edit_settingshare_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		llSina = (LinearLayout) view.findViewById(R.id.ll_sina);
		sinaName = (TextView) view.findViewById(R.id.sina_name);
		bindSina = (TextView) view.findViewById(R.id.sina_bind);

		llSina.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		umengShareUtil = UMengSahreUtil.getInstance(getActivity());
		mController = umengShareUtil.getmController();
		sp = BaseApplication.getInstance().getSharedPreferences();
		editor = sp.edit();
		setBindStatus();
		
	}

	public void setBindStatus() {

		String sinaUsername = sp.getString("sina_name", "");
		

		// An empty or missing name counts as unbound. That branch sets only the label and leaves
		// the sinaName text as it was.
		if (!TextUtils.isEmpty(sinaUsername)) {
			bindSina.setText("解绑");
			sinaName.setText(sinaUsername);

			isBindSina = true;
		} else {
			bindSina.setText("未绑定");

			isBindSina = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ll_sina:
			// A tap while unbound does nothing, since this row starts no bind flow.
			if (isBindSina) {
				deleteOauth(SHARE_MEDIA.SINA);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 删除一个授权
	 */
	private void deleteOauth(final SHARE_MEDIA platform) {

		final SocializeEntity entity = mController.getEntity();
		// When the entity is not initialized, initEntity runs first. The server deletion follows
		// only if that completes with status 200, and any other status shows a failure toast.
		if (entity.mInitialized) {

			deleteOauthFromServer(platform);

		} else {

			mController.initEntity(activity,
					new SocializeListeners.SocializeClientListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status,
								SocializeEntity arg1) {
							if (status == 200) {
								deleteOauthFromServer(platform);
							} else {
								Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT)
										.show();
							}
						}

					});

		}
	}

	/**
	 * 从服务器端删除授权
	 */
	private void deleteOauthFromServer(final SHARE_MEDIA platform) {

		// The platform passed in is the one deleted. On status 200 only SINA changes local state,
		// and any other platform completes with no visible effect.
		mController.deleteOauth(activity, platform,
				new SocializeListeners.SocializeClientListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {

						// A successful completion for Sina removes the stored name and resets
						// the row to unbound.
						if (status != 200) {
							Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
						} else if (platform == SHARE_MEDIA.SINA) {
							// Removing the key means a later setBindStatus also reports unbound.
							// isBindSina is reset so further taps do nothing.
							editor.remove("sina_name").commit();
							isBindSina = false;

							bindSina.setText("未绑定");
							sinaName.setText("");

						} 
					}

				});
	}
}
