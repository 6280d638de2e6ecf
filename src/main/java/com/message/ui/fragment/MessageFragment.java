/*
 * Shows the recent conversations from ChatMessageStorage in a ListView and keeps them current. The
 * list reloads on each new-message broadcast and on resume, and every reload also puts the unread
 * total on this tab's badge in MainActivity. The receiver lives from onCreate to onDestroy, but
 * the adapter exists only after onCreateView, so refresh does nothing before then. Rows are kept
 * per conversation instead of being recycled by position, and a tap opens Chat with the group id
 * or the contact kid and the name shown in the row.
 */
package com.message.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.joysim.kmsg.data.KID;
import cn.joysim.kmsg.service.KMessage;

import com.joysim.kmsgpublic.R;
import com.message.kmsg.ConnectKMsgObject;
import com.message.storage.ChatMessageStorage;
import com.message.storage.ChatMessageStorage.LastMessage;
import com.message.ui.Chat;
import com.message.ui.activity.ContactsActivity;
import com.message.ui.activity.MainActivity;
import com.message.ui.constant.ConstantUtil2;
import com.message.ui.models.NotificationMsg;
import com.message.ui.utils.KidGetUserInfoUtil;
import com.message.ui.utils.TimerUtil;
import com.pelnodor.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息: the recent conversations, pinned ones first, each with its name, last message, time and
 * unread count; a tap opens the chat. The top bar's right button opens the contacts.
 */
public class MessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ChatMessageStorage storage;
	/**
	 * refresh() replaces this list as a whole; the adapter and the click handler read the field,
	 * so both see the same list.
	 */
	private List<LastMessage> conversations = new ArrayList<LastMessage>();
	private ConversationAdapter adapter;

	/**
	 * Every ACTION_NEW_MESSAGE broadcast reloads the whole list; nothing in the intent is read.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public MessageFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		storage = ChatMessageStorage.getInstance(getActivity());
		// Registered in onCreate, not onResume, so the list and badge stay current while the tab
		// is hidden; onDestroy unregisters it.
		getActivity().registerReceiver(receiver, new IntentFilter(ConnectKMsgObject.ACTION_NEW_MESSAGE));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_layout, container, false);
		view.findViewById(R.id.rightButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ContactsActivity.class));
				BaseApplication.getInstance().pushInActivity(getActivity());
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.message_listview);
		// The ListView shows this view instead while getCount() is 0.
		listView.setEmptyView(view.findViewById(R.id.message_empty));
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	/** Also called by MainActivity each time this tab is shown again. */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
		// onHiddenChanged only fires when the hidden state changes, so a visible tab that resumes
		// clears the notice through this call.
		if (!isHidden()) {
			onHiddenChanged(false);
		}
	}

	/** Showing this tab clears the new-friend notice that MainActivity puts on it. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			getActivity().sendBroadcast(new Intent(ConstantUtil2.ClearNoticeAction));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	/** Reloads the conversations and puts the unread total on this tab. */
	private void refresh() {
		// A broadcast can arrive between onCreate and onCreateView; with no adapter there is
		// nothing to refresh yet.
		if (adapter == null) {
			return;
		}
		conversations = storage.getLastMessages("");
		adapter.notifyDataSetChanged();
		if (getActivity() instanceof MainActivity) {
			MainActivity main = (MainActivity) getActivity();
			// The badge goes to this fragment's index in MainActivity.fragmentList; if the
			// fragment is not in that list, no badge is set.
			int index = main.fragmentList.indexOf(this);
			if (index >= 0) {
				main.SetUnReadCount(index, storage.getUnreadCount(""));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LastMessage last = conversations.get(position);
		Intent intent = new Intent(getActivity(), Chat.class);
		intent.putExtra("groupId", last.groupId);
		// Only a groupId of exactly 0 sends the contact kid, which marks a one-to-one chat.
		if (last.groupId == 0) {
			intent.putExtra("kid", last.contactKid);
		}
		// The name is taken from the row's text as currently shown, not from the stored
		// conversation.
		intent.putExtra("userName", ((TextView) view.findViewById(R.id.message_item_name)).getText().toString());
		startActivity(intent);
		BaseApplication.getInstance().pushInActivity(getActivity());
	}

	private class ConversationAdapter extends BaseAdapter {

		/**
		 * Keyed by "g" plus the group id for groups and by the contact kid otherwise, so group
		 * keys cannot collide with kids. Entries are never removed, so the map keeps one view for
		 * each conversation ever shown.
		 */
		private final Map<String, View> rows = new HashMap<String, View>();

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LastMessage last = conversations.get(position);
			// One row per conversation: a name that arrives late lands on the row it was asked for.
			String key = last.groupId > 0 ? "g" + last.groupId : last.contactKid;
			// The convertView the ListView offers is ignored; each conversation always renders
			// into its own stored row.
			convertView = rows.get(key);
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_message_conversation, parent, false);
				rows.put(key, convertView);
				// The default head is set only when the row is created; later binds leave the head
				// to the loader below.
				convertView.findViewById(R.id.message_item_head).setBackgroundResource(last.groupId > 0 ? R.drawable.group : R.drawable.ic_default_userhead);
			}
			// Runs on every bind and gets this row's own name and head views to fill.
			new KidGetUserInfoUtil().MessageListLoadData(last.contactKid, last.groupId,
					(TextView) convertView.findViewById(R.id.message_item_name), (ImageView) convertView.findViewById(R.id.message_item_head));

			String content = "";
			// For type 1 the body text is shown, except in a one-to-one chat whose contact user id
			// is from 20201641 to 20201643, where the body is parsed as a NotificationMsg and its
			// content shown. Any other type with a body shows KMessage's description of that type,
			// and a null body leaves the text empty.
			if (last.type == 1 && last.body != null) {
				// Groups use a uid of 0, which is outside the range, so a group's body is always
				// shown as it is.
				long uid = last.groupId > 0 ? 0 : new KID(last.contactKid).getUserId();
				content = uid >= 20201641 && uid <= 20201643 ? new NotificationMsg(last.body).getContent() : last.body;
			} else if (last.body != null) {
				content = KMessage.getMessageTypeDesString(last.type);
			}
			((TextView) convertView.findViewById(R.id.message_item_content)).setText(content);
			((TextView) convertView.findViewById(R.id.message_item_time)).setText(new TimerUtil(last.time).getMessageListCreateAt());
			TextView unread = (TextView) convertView.findViewById(R.id.message_item_unread);
			unread.setVisibility(last.unread > 0 ? View.VISIBLE : View.GONE);
			// A count of 0 hides the badge, and counts above 99 read "99+", so 150 shows as "99+".
			unread.setText(last.unread > 99 ? "99+" : String.valueOf(last.unread));
			// Pinned conversations get a light blue-grey background and the rest white; it is set
			// on every bind.
			convertView.setBackgroundColor(last.top ? 0xFFEEF3F8 : 0xFFFFFFFF);
			return convertView;
		}
	}
}
