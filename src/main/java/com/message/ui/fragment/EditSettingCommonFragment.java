/*
 * Hosts the common settings screen: font size and chat background rows open other activities, a
 * handset switch is kept as a boolean in the application's shared preferences, and two rows clear
 * cached files or chat history after a confirmation dialog. onActivityCreated finds the views,
 * routes their clicks to the single onClick dispatcher and draws the handset switch from the
 * stored value. onStart then shows the cache size reported by FileUtil and re-arms the clear-cache
 * action. isHandset and hasCleared are fields shared between these lifecycle callbacks and the
 * click handlers.
 */
package com.message.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.activity.ChatBackgroundSettingActivity;
import com.message.ui.activity.SettingDetailMoreActivity;
import com.message.ui.utils.FileUtil;
import com.message.ui.view.Dialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class EditSettingCommonFragment extends Fragment implements View.OnClickListener {

    private LinearLayout fontsizeLayout, handsetLayout, chatbackgroundLayout, clearmemoryLayout;
    private Button clearchatrecord;
    private ImageView handset;
    private TextView cache;
    private String cacheSize;
    /**
     * Mirrors the "isHandset" preference so a tap can flip it without reading the preferences
     * again.
     */
    private boolean isHandset;

    private SharedPreferences appSharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Stops the clear-cache confirmation from clearing more than once until onStart resets it.
     */
    private boolean hasCleared = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_settingcommon_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fontsizeLayout = (LinearLayout) getView().findViewById(R.id.setting_fontsize_layout);
        handsetLayout = (LinearLayout) getView().findViewById(R.id.setting_handset_layout);
        chatbackgroundLayout = (LinearLayout) getView().findViewById(R.id.setting_chatbackground_layout);
        clearmemoryLayout = (LinearLayout) getView().findViewById(R.id.setting_clearmemory_layout);
        clearchatrecord = (Button) getView().findViewById(R.id.setting_clearchatrecord);
        handset = (ImageView) getView().findViewById(R.id.handset);
        cache = (TextView) getView().findViewById(R.id.cache);

        fontsizeLayout.setOnClickListener(this);
        handset.setOnClickListener(this);
        chatbackgroundLayout.setOnClickListener(this);
        clearmemoryLayout.setOnClickListener(this);
        clearchatrecord.setOnClickListener(this);

        appSharedPreferences = BaseApplication.getInstance().getSharedPreferences();
        // One Editor is kept and reused for every handset commit.
        editor = appSharedPreferences.edit();
        // Defaults to false, so the switch shows closed when the key has never been written.
        isHandset = appSharedPreferences.getBoolean("isHandset", false);
        if (isHandset) {
            handset.setImageResource(R.drawable.btn_open);
        } else {
            handset.setImageResource(R.drawable.btn_close);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again each time the fragment becomes visible, e.g. on return from the font
        // size or background screens, so the size is recomputed and hasCleared is reset.
        cacheSize = FileUtil.getMemorySize();
        cache.setText(cacheSize);
        hasCleared = false;
    }

    /**
     * Deletes the user files through FileUtil, then empties both the memory and the disk cache of
     * the shared ImageLoader.
     */
    private void clearMemory() {
        FileUtil.DeleteAllUserFile();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    // Total size of the data partition in bytes
    private static long getEnvironmentSize() {
        File dataDirectory = Environment.getDataDirectory();
        StatFs statFs = new StatFs(dataDirectory.getPath());
        long blockSize = statFs.getBlockSize();
        long blockCount = statFs.getBlockCount();
        return blockCount * blockSize;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the view fields stored in onActivityCreated.
        if (v == fontsizeLayout) {
            Intent FontSizeIntent = new Intent(getActivity(), SettingDetailMoreActivity.class);
            FontSizeIntent.putExtra("setting_index", 7);
            startActivity(FontSizeIntent);
            BaseApplication.getInstance().pushInActivity(getActivity());
        } else if (v == handset) {
            // Flips the field and swaps the image in step, then commits so the stored value
            // matches what the switch shows.
            if (isHandset) {
                handset.setImageResource(R.drawable.btn_close);
                isHandset = false;
            } else {
                handset.setImageResource(R.drawable.btn_open);
                isHandset = true;
            }
            editor.putBoolean("isHandset", isHandset).commit();
        } else if (v == chatbackgroundLayout) {
            Intent intentChatBackground = new Intent(getActivity(), ChatBackgroundSettingActivity.class);
            startActivity(intentChatBackground);
            BaseApplication.getInstance().pushInActivity(getActivity());
        } else if (v == clearmemoryLayout) {
            // Only the first confirmation after onStart clears anything; the label is set to "0B"
            // directly instead of asking FileUtil again, and later confirmations do nothing until
            // onStart runs.
            Dialog.showSelectDialog(getActivity(), getString(R.string.dialog_clearmemory_message), new Dialog.DialogClickListener() {
                @Override
                public void confirm() {
                    if (!hasCleared) {
                        clearMemory();
                        cache.setText("0B");
                        cacheSize = "0B";
                        hasCleared = true;
                    }
                }

                @Override
                public void cancel() {

                }
            });

        } else if (v == clearchatrecord) {
            Dialog.showSelectDialog(getActivity(), getString(R.string.dialog_clearmemory_message), new Dialog.DialogClickListener() {
                @Override
                public void confirm() {
                    // Deletes the last-message entries and all messages for the user's kid, then
                    // user files and the ImageLoader disk cache; hasCleared and the cache label
                    // are left for the next onStart.
                    BaseApplication.getInstance().getChatMessageStorage().deleteAllLastMessage(BaseApplication.getInstance().getUserKid());
                    BaseApplication.getInstance().getChatMessageStorage().deleteAllMessage(BaseApplication.getInstance().getUserKid());
                    FileUtil.DeleteAllUserFile();
                    ImageLoader.getInstance().clearDiskCache();

                }

                @Override
                public void cancel() {

                }
            });
        }
    }


}
