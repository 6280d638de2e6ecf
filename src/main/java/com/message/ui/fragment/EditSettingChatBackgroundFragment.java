/*
 * Shows the built-in chat background images in a pull-to-refresh grid, marks the one currently
 * stored in shared preferences and stores a new choice when a cell is tapped. newInstance writes
 * the target contact kid and group id into static fields. onActivityCreated and the click listener
 * read those fields to choose between the public background key and a per-contact or per-group
 * key. ImageAdapter draws every entry of ConstantUtil2.default_chatbackground through the shared
 * ImageLoader and shows the select marker on its one selected position. The stored value is the
 * array string itself, so saved value and grid position are matched by equality.
 */
package com.message.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.message.ui.constant.ConstantUtil2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class EditSettingChatBackgroundFragment extends Fragment {

    // An empty contact kid together with group id 0 selects the public chat background
    private static String mContactKid;
    /**
     * Static, so every instance shares these values and the latest newInstance call decides them
     * for all instances.
     */
    private static int mContactGroupId = 0;

    private GridView mGridView;
    private SharedPreferences sharedPreferences;

    private String mChatBackground;

    private DisplayImageOptions options;

    /**
     * Writes both arguments into the static fields before creating the fragment; the returned
     * fragment carries no argument Bundle of its own.
     */
    public static Fragment newInstance(int mContactGroupId, String mContactKid) {
        EditSettingChatBackgroundFragment.mContactGroupId = mContactGroupId;
        EditSettingChatBackgroundFragment.mContactKid = mContactKid;
        EditSettingChatBackgroundFragment edit = new EditSettingChatBackgroundFragment();
        return edit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_edit_settingchatbackground_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once per fragment instance and reused for every cell: images are cached in memory
        // and on disk, and EXIF orientation is applied.
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true).build();
        }
        // getView() already holds the layout returned by onCreateView at this point; adapter and
        // listener go on the inner GridView that the pull-to-refresh container wraps.
        PullToRefreshGridView mPullRefreshGridView = (PullToRefreshGridView) getView().findViewById(R.id.pull_refresh_grid);
        mGridView = mPullRefreshGridView.getRefreshableView();

        final ImageAdapter adapter = new ImageAdapter();
        sharedPreferences = BaseApplication.getInstance().getSharedPreferences();

        // Both branches fall back to the first default background when no key has been stored yet,
        // so a user who never chose one sees position 0 marked.
        if (TextUtils.isEmpty(mContactKid) && mContactGroupId == 0) {
            mChatBackground = sharedPreferences.getString(BaseApplication.getInstance().getPublicChatBackground(BaseApplication.getInstance().getUserId_2()),
                    ConstantUtil2.default_chatbackground[0]);
        } else {
            // 好友或者群的背景图片
            mChatBackground = sharedPreferences.getString(BaseApplication.getInstance().getChatBackground(BaseApplication.getInstance().getUserId_2(), mContactKid, mContactGroupId),
                    ConstantUtil2.default_chatbackground[0]);

        }

        // Maps the stored string back to a grid position; the first equal entry wins, e.g. a value
        // equal to default_chatbackground[2] selects cell 2. If no entry matches, the adapter
        // keeps -1 and no cell shows the marker.
        if (!TextUtils.isEmpty(mChatBackground)) {
            for (int i = 0; i < ConstantUtil2.default_chatbackground.length; i++) {
                if (ConstantUtil2.default_chatbackground[i].equals(mChatBackground)) {
                    adapter.setSelect(i);
                    break;
                }
            }
        }

        mGridView.setAdapter(adapter);
        // The marker moves at once through notifyDataSetChanged, and commit writes the preference
        // synchronously before the handler returns.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ImageAdapter) parent.getAdapter()).setSelect(position);
                ((ImageAdapter) parent.getAdapter()).notifyDataSetChanged();

                if (TextUtils.isEmpty(mContactKid) && mContactGroupId == 0) {
                    sharedPreferences.edit().putString(BaseApplication.getInstance().getPublicChatBackground(BaseApplication.getInstance().getUserId_2()),
                            ConstantUtil2.default_chatbackground[position]).commit();
                } else {
                    // For a contact or group, putChatBackgroundIsNotPublic is called with the same
                    // user, kid and group id before the per-contact key is written.
                    BaseApplication.getInstance().putChatBackgroundIsNotPublic(BaseApplication.getInstance().getUserId_2(), mContactKid, mContactGroupId);
                    sharedPreferences.edit().putString(BaseApplication.getInstance().getChatBackground(BaseApplication.getInstance().getUserId_2(), mContactKid, mContactGroupId),
                            ConstantUtil2.default_chatbackground[position]).commit();
                }
            }
        });
    }

    /**
     * One cell per entry of the default background array; getItem returns the image string and
     * getItemId returns the position itself.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * -1 matches no valid position, so no marker shows until setSelect is called.
         */
        private int mSelectPosition = -1;

        public void setSelect(int position) {
            mSelectPosition = position;
        }

        @Override
        public int getCount() {
            return ConstantUtil2.default_chatbackground.length;
        }

        @Override
        public Object getItem(int position) {
            return ConstantUtil2.default_chatbackground[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EditSettingChatBackgroundFragment.ImageAdapter.ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its two ImageViews are
            // cached in a ViewHolder tag so recycled rows skip the lookups.
            if (convertView == null) {
                holder = new EditSettingChatBackgroundFragment.ImageAdapter.ViewHolder();
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.fragment_setting_chatbackground_item, parent, false);
                holder.image = (ImageView) convertView.findViewById(R.id.chatbackground_image);
                holder.select = (ImageView) convertView.findViewById(R.id.chatbackground_select);
                convertView.setTag(holder);
            } else {
                holder = (EditSettingChatBackgroundFragment.ImageAdapter.ViewHolder) convertView.getTag();
            }

            // Runs on every bind, recycled rows included, so the cell is given the image for this
            // position rather than the one it showed before.
            ImageLoader.getInstance().displayImage(ConstantUtil2.default_chatbackground[position], holder.image, options);

            // Both branches set visibility because a recycled row may still carry the marker from
            // the position it showed before.
            if (mSelectPosition == position) {
                holder.select.setVisibility(View.VISIBLE);
            } else
                holder.select.setVisibility(View.GONE);
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            ImageView select;
        }
    }
}
