/*
 * Shows three on/off switches, voice, vibrate and autodetele, each backed by a boolean in the
 * application's shared preferences. onActivityCreated reads the three values and draws each switch
 * with the open or close image. Each tap flips its field, swaps the image, commits the new value
 * through one shared Editor and then calls setNotifySetting on the application.
 */
package com.message.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;

public class EditSettingNotificationFragment extends Fragment {

    private ImageView voice, vibrate, autodetele;

    private SharedPreferences appSharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Each flag mirrors its preference so a tap can flip it without reading the preferences again.
     */
    private boolean isVoice, isVibrate, isAutodetele;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_settingnotification_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        voice = (ImageView) getView().findViewById(R.id.voice);
        vibrate = (ImageView) getView().findViewById(R.id.vibrate);
        autodetele = (ImageView) getView().findViewById(R.id.autodetele);

        appSharedPreferences= BaseApplication.getInstance().getSharedPreferences();
        editor =appSharedPreferences.edit();
        // Voice and vibrate default to true and autodetele to false when their keys have never
        // been written.
        isVoice = appSharedPreferences.getBoolean("isVoice", true);
        isVibrate = appSharedPreferences.getBoolean("isVibrate", true);
        isAutodetele = appSharedPreferences.getBoolean("isAutodetele", false);

        if (isVoice)
            voice.setImageResource(R.drawable.btn_open);
        else
            voice.setImageResource(R.drawable.btn_close);
        if (isVibrate)
            vibrate.setImageResource(R.drawable.btn_open);
        else
            vibrate.setImageResource(R.drawable.btn_close);
        if (isAutodetele)
            autodetele.setImageResource(R.drawable.btn_open);
        else
            autodetele.setImageResource(R.drawable.btn_close);

        voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the new value is already stored by the time
                // setNotifySetting is called.
                if (isVoice) {
                    voice.setImageResource(R.drawable.btn_close);
                    isVoice = false;
                } else {
                    voice.setImageResource(R.drawable.btn_open);
                    isVoice = true;
                }
                editor.putBoolean("isVoice", isVoice).commit();
                BaseApplication.getInstance().setNotifySetting();
            }
        });

        vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flip, image swap and commit as voice, keyed by "isVibrate".
                if (isVibrate) {
                    vibrate.setImageResource(R.drawable.btn_close);
                    isVibrate = false;
                } else {
                    vibrate.setImageResource(R.drawable.btn_open);
                    isVibrate = true;
                }
                editor.putBoolean("isVibrate", isVibrate).commit();
                BaseApplication.getInstance().setNotifySetting();
            }
        });

        autodetele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern keyed by "isAutodetele", which starts closed on first use because
                // its default is false.
                if (isAutodetele) {
                    autodetele.setImageResource(R.drawable.btn_close);
                    isAutodetele = false;
                } else {
                    autodetele.setImageResource(R.drawable.btn_open);
                    isAutodetele = true;
                }
                editor.putBoolean("isAutodetele", isAutodetele).commit();
                BaseApplication.getInstance().setNotifySetting();
            }
        });

    }

}
