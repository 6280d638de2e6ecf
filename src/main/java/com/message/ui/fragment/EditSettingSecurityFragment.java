/*
 * Shows two on/off switches, encryptionNormal and encryptionAdvanced, whose state lives in the
 * application's SharedPreferences under the keys "isEncryptionNormal" and "isEncryptionAdvanced".
 * onActivityCreated reads both flags and draws btn_open for true and btn_close for false. It then
 * attaches click listeners that flip the in-memory flag and the image and commit the new value at
 * once. The boolean fields mirror the stored values, so each tap starts from the last committed
 * state.
 */
package com.message.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;

public class EditSettingSecurityFragment extends Fragment{
	private LinearLayout encryptionNormalLayout;
	private LinearLayout encryptionAdvancedLayout;
	private ImageView encryptionNormal;
	private ImageView encryptionAdvanced;
	private boolean isEncryptionNormal;//普通加密
	private boolean isEncryptionAdvanced;//高级加密
	private SharedPreferences appSharedPreferences;
	/**
	 * A single editor from edit() is kept and reused for every tap, and each commit writes the
	 * change put just before it.
	 */
	private SharedPreferences.Editor editor;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_edit_settingsecurity_layout, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		encryptionNormalLayout = (LinearLayout)getView().findViewById(R.id.setting_encryption_normal_layout);
		encryptionAdvancedLayout = (LinearLayout)getView().findViewById(R.id.setting_encryption_advanced_layout);
		encryptionNormal = (ImageView)getView().findViewById(R.id.encryption_normal);
		encryptionAdvanced = (ImageView)getView().findViewById(R.id.encryption_advanced); 
		appSharedPreferences = BaseApplication.getInstance().getSharedPreferences();
		editor = appSharedPreferences.edit();
		// A missing key defaults to true, so both switches draw btn_open until they are first
		// tapped.
		isEncryptionNormal = appSharedPreferences.getBoolean("isEncryptionNormal", true);
		isEncryptionAdvanced = appSharedPreferences.getBoolean("isEncryptionAdvanced", true);
		if(isEncryptionNormal){
			encryptionNormal.setImageResource(R.drawable.btn_open);
		}else{
			encryptionNormal.setImageResource(R.drawable.btn_close);
		}
		
		if(isEncryptionAdvanced){
			encryptionAdvanced.setImageResource(R.drawable.btn_open);
		}else{
			encryptionAdvanced.setImageResource(R.drawable.btn_close);
		}
		
		// The listeners sit on the ImageViews themselves, so only taps on the images toggle the
		// flags.
		encryptionNormal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(isEncryptionNormal){
					encryptionNormal.setImageResource(R.drawable.btn_close);
					isEncryptionNormal = false;
				}else{
					encryptionNormal.setImageResource(R.drawable.btn_open);
					isEncryptionNormal = true;
				}
				// commit() writes synchronously, so the stored flag matches the image when the
				// handler returns. For example, a tap while the flag is true stores false.
				editor.putBoolean("isEncryptionNormal", isEncryptionNormal).commit();
			}
		});
		
		encryptionAdvanced.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isEncryptionAdvanced){
					encryptionAdvanced.setImageResource(R.drawable.btn_close);
					isEncryptionAdvanced = false;
				}else{
					encryptionAdvanced.setImageResource(R.drawable.btn_open);
					isEncryptionAdvanced = true;
				}
				editor.putBoolean("isEncryptionAdvanced", isEncryptionAdvanced).commit();
			}
		});
	}
}
