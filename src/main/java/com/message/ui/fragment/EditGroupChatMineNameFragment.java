/*
 * Shows the user's own nickname within a group chat in an editable field. newInstance stores the
 * group id in a static field. onActivityCreated uses that id to load the first GroupUser row with
 * a matching groupId from the local database and puts its nickname in the field. undate reads and
 * logs the edited text and shows a dialog with a fixed message; it sends nothing.
 */
package com.message.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.GroupUser;
import com.message.ui.utils.LoadDialog;

public class EditGroupChatMineNameFragment extends Fragment {
	/**
	 * Static, so every instance shares it, and it holds the id from the latest newInstance call.
	 */
	private static int mGroupChatId;
	private EditText groupnameEditText;
	private GroupUser mGroupUser;
	private Handler handler;

	public static EditGroupChatMineNameFragment newInstance(int groupChatId) {
		EditGroupChatMineNameFragment fragment = new EditGroupChatMineNameFragment();
		mGroupChatId = groupChatId;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_edit_groupchatname_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		groupnameEditText = (EditText) getView().findViewById(R.id.edit_groupname);
		handler = new Handler();
		
		// An id of zero skips the lookup and leaves the field empty.
		if (mGroupChatId != 0) {
			try {
				mGroupUser = BaseApplication
						.getDataBaseUtils()
						.findFirst(
								Selector.from(GroupUser.class).where("groupId",
										"=", mGroupChatId));
				if (mGroupUser != null) {
					groupnameEditText.setText(mGroupUser.getNickName());
				}
			} catch (DbException e) {
				// A database error is only printed, which also leaves the field empty.
				e.printStackTrace();
			}
		}
	}

	public void undate() {
		String mGroupUserName = groupnameEditText.getText().toString();
		LogUtils.i(mGroupUserName);
		if (getActivity() != null) {
			LoadDialog.showDialog(getActivity(), "暂时没有这个接口");
		}
	}
}
