/*
 * Feeds a sticky-header contact list whose rows are laid out as group rows first, then one "我的群聊"
 * entry row only while the search text is empty, then friends sorted by the pinyin spelling of
 * their names. Every position-based method applies the same mapping: friend index = position −
 * group count − (1 if search is empty else 0). updateFriend fills missing sort letters and sorts
 * the friends in place. The SectionIndexer arrays are rebuilt only by restore() and emptied only
 * by clear(), so they describe the lists and search text as they were at that call.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.joysim.kmsgpublic.R;
import com.pelnodor.BaseApplication;
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.Friend;
import com.message.ui.models.Group;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class ContactAdapter extends BaseAdapter implements StickyListHeadersAdapter,
		SectionIndexer {

	/**
	 * Both lists are held by reference, not copied, so sorting in updateFriend and clearing in
	 * clear() change the caller's list objects.
	 */
	private List<Friend> mFriendList;
	private List<Group> mGrouplist;

	private LayoutInflater mInflater;

	/**
	 * Start of each section: one 0 per fixed section (groups, entry row), then the friend-list
	 * index where each new leading sort character begins.
	 */
	private int[] mSectionIndices;
	private String[] mSectionLetters;
	/**
	 * An empty string means no filter; it also decides whether the entry row and its "我的好友"
	 * section exist.
	 */
	private String search = "";
	private boolean isNotice = false;
	private final Context mContext;

	public ContactAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Section arrays are not recomputed here; they keep the old layout until restore() runs.
	 */
	public void updateFriend(List<Friend> FriendList) {
		this.mFriendList = FriendList;
		// A null or empty list is stored as is, with no sorting.
		if (FriendList != null && FriendList.size() > 0) {
			filledData(FriendList);
			// 根据a-z进行排序源数据
			Collections.sort(FriendList, new PinyinComparator());
		}

	}

	public void updateGroup(List<Group> Grouplist) {
		this.mGrouplist = Grouplist;
	}

	/**
	 * Example: 2 groups, empty search, friends sorted as "AN", "AO", "BEN" give [0, 0, 0, 2]:
	 * group section, entry section, then A at index 0 and B at index 2.
	 */
	private int[] getSectionIndices() {
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
		if (mGrouplist != null && mGrouplist.size() > 0) {
			sectionIndices.add(0);
		}
		if (TextUtils.isEmpty(search)) {
			sectionIndices.add(0);
		}
		if (mFriendList != null && mFriendList.size() > 0) {
			// Assumes every friend has a non-empty sort letter, which filledData guarantees for
			// lists passed through updateFriend.
			char lastFirstChar = mFriendList.get(0).getSortLetter().charAt(0);
			sectionIndices.add(0);
			for (int i = 1; mFriendList != null && i < mFriendList.size(); i++) {
				if (mFriendList.get(i).getSortLetter().charAt(0) != lastFirstChar) {
					lastFirstChar = mFriendList.get(i).getSortLetter().charAt(0);
					sectionIndices.add(i);
				}
			}
		}
		int[] sections = new int[sectionIndices.size()];
		for (int i = 0; i < sectionIndices.size(); i++) {
			sections[i] = sectionIndices.get(i);
		}
		return sections;
	}

	/**
	 * Reads mSectionIndices, so restore() must assign the indices before calling this; the result
	 * has the same length, with fixed labels first.
	 */
	private String[] getSectionLetters() {
		String[] letters = null;
		int index = 0;
		if (mSectionIndices != null) {
			letters = new String[mSectionIndices.length];
			if (mGrouplist != null && mGrouplist.size() > 0) {
				letters[0] = "活动联系人";
				index = 1;
			}
			if (TextUtils.isEmpty(search)) {
				letters[index] = "我的好友";
				index++;
			}

			for (int i = 0; mFriendList != null
					&& i < letters.length- index; i++) {
				// The index is offset by the fixed sections so each letter comes from the first
				// friend of its section, e.g. "B" from index 2 in the example above.
				letters[i + index] = String
						.valueOf(mFriendList.get(mSectionIndices[i + index]).getSortLetter()
								.charAt(0));
			}

		}

		return letters;
	}

	/**
	 * The entry row is counted even when both lists are null, so an unfiltered empty adapter still
	 * shows one row.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (TextUtils.isEmpty(search)) {
			count += 1;
		}
		if (mGrouplist != null) {
			count += mGrouplist.size();
		}
		if (mFriendList != null && mFriendList.size() > 0) {
			count += mFriendList.size();
		}
		return count;
	}

	/**
	 * Returns a Group, the entry label string, or a Friend, and returns null when the position
	 * maps to a friend but the friend list is empty.
	 */
	@Override
	public Object getItem(int position) {
		if (mGrouplist != null && position < mGrouplist.size()) {
			return mGrouplist.get(position);
		} else if (mGrouplist != null) {
			if ((TextUtils.isEmpty(search))
					&& position == mGrouplist.size()) {
				return "我的群聊";
			} else {
				if (mFriendList != null && mFriendList.size() > 0) {
					return mFriendList.get(position
							- mGrouplist.size()
							- (TextUtils.isEmpty(search) ? 1
									: 0));
				}
			}

		} else {
			if (TextUtils.isEmpty(search) && position == 0) {
				return "我的群聊";
			} else {
				if (mFriendList != null && mFriendList.size() > 0) {
					return mFriendList.get(position
							- (TextUtils.isEmpty(search) ? 1
									: 0));
				}
			}
		}
		return null;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setNotice(boolean notice) {
		isNotice = notice;
	}

	/**
	 * Row views are reused through the ViewHolder stored as the view's tag, so every branch below
	 * must reset both the name and the icon.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LogUtils.e("position : " + position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fragment_conacts_list_item_layout, parent, false);
			holder.headIcon = (ImageView)convertView
					.findViewById(R.id.contacts_userinfo_headIcon);
			holder.name = (TextView) convertView
					.findViewById(R.id.contacts_userinfo_name);
			holder.notice = (ImageView)convertView
					.findViewById(R.id.new_friend_notice);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Always hidden here so a recycled view never keeps a visible marker.
		holder.notice.setVisibility(View.GONE);
		if (mGrouplist != null && position < mGrouplist.size()) {
			Group mGroup = mGrouplist.get(position);
			String mGroupName = mGroup.getName();
			if (!TextUtils.isEmpty(mGroupName)) {
				if (UIUtils.hasHoneycomb()) {
					SpannableString spanString = new SpannableString(mGroupName);
					// Only the first occurrence of the search text is tinted, e.g. search "ab" in
					// "xaby" colours characters 1–2; the isEmpty check skips tinting when search
					// is empty, since indexOf("") would return 0.
					int i = mGroupName.indexOf(search);
					if (!TextUtils.isEmpty(search) && i != -1) {
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.parseColor("#0091ff"));
						spanString.setSpan(span, i, i + search.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.name.setText(spanString);
				} else {
					holder.name.setText(mGroupName);
				}

			} else {
				holder.name.setText("");
			}
			ImageLoader.getInstance().displayImage(mGroup.getIcon(), holder.headIcon,ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_default_groupchat));
		} else if (mGrouplist != null) {
			if ((TextUtils.isEmpty(search))
					&& position == mGrouplist.size()) {
				holder.name.setText("我的群聊");
				holder.headIcon
						.setImageResource(R.drawable.ic_group_chat);
			} else {
				loadUserSimpleInfo(
						position
								- mGrouplist.size()
								- (TextUtils.isEmpty(search) ? 1
										: 0), holder);
			}

		} else {
			if (TextUtils.isEmpty(search) && position == 0) {
				holder.name.setText("我的群聊");
				holder.headIcon
						.setImageResource(R.drawable.ic_group_chat);
			} else {
				loadUserSimpleInfo(
						position- (TextUtils.isEmpty(search) ? 1 : 0), holder);
			}
		}
		return convertView;
	}

	/**
	 * Takes an index into mFriendList, already stripped of the group and entry-row offset; a null
	 * Friend leaves the recycled view's old text and image.
	 */
	private void loadUserSimpleInfo(int position, ViewHolder holder) {
		Friend mFriend = mFriendList.get(position);
		if (mFriend != null) {
			String name = TextUtils.isEmpty(mFriend.getName()) ? "" : mFriend.getName();
			String imgurl = TextUtils.isEmpty(mFriend.getIcon()) ? "" : mFriend.getIcon();
			if (!TextUtils.isEmpty(name)) {
				if (UIUtils.hasHoneycomb()) {
					SpannableString spanString = new SpannableString(name);
					int i = name.indexOf(search);
					if (!TextUtils.isEmpty(search) && i != -1) {
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.parseColor("#0091ff"));
						spanString.setSpan(span, i, i + search.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					holder.name.setText(spanString);
				} else {
					holder.name.setText(name);
				}

			} else {
				holder.name.setText("");
			}
			// When TextUtil.StartWithHttp reports false, the icon path is prefixed with the
			// application's API base, so an empty icon becomes the base alone.
			if (!TextUtil.StartWithHttp(imgurl)) {
				imgurl = BaseApplication.getInstance().getHttpPostAPI() + imgurl;
			}
			ImageLoader.getInstance().displayImage(imgurl, holder.headIcon,BaseApplication.getInstance().getDisplayImageOptions());
		}
	}
	
	class ViewHolder {
		ImageView headIcon;
		TextView name;
		ImageView notice;
	}

	/**
	 * Labels each header from the row's kind, matching the grouping that getHeaderId defines.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater
					.inflate(R.layout.section_header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		if (mGrouplist != null && position < mGrouplist.size()) {
			holder.text.setText("活动联系人");
		} else if (mGrouplist != null) {
			if ((TextUtils.isEmpty(search))
					&& position == mGrouplist.size()) {
				holder.text.setText("我的好友");
			} else {
				CharSequence headerChar = mFriendList.get(
						position - mGrouplist.size()
								- (TextUtils.isEmpty(search) ? 1 : 0))
						.getSortLetter().subSequence(0, 1);
				holder.text.setText(headerChar);
			}

		} else {
			if (TextUtils.isEmpty(search) && position == 0) {
				holder.text.setText("我的好友");
			} else {
				CharSequence headerChar = mFriendList.get(position- (TextUtils.isEmpty(search) ? 1: 0))
						.getSortLetter().subSequence(0, 1);
				holder.text.setText(headerChar);
			}
		}
		return convertView;
	}

	/**
	 * Rows sharing a header id share one sticky header: group rows use the code of the first
	 * character of "活动联系人", the entry row that of "我的好友", and friends the code of their first sort
	 * character ('A'–'Z' or '#').
	 */
	@Override
	public long getHeaderId(int position) {
		if (mGrouplist != null && position < mGrouplist.size()) {
			return ("活动联系人").subSequence(0, 1).charAt(0);
		} else if (mGrouplist != null) {
			if ((TextUtils.isEmpty(search))&& position == mGrouplist.size()) {
				 return ("我的好友").subSequence(0, 1)
						.charAt(0);
			} else {
				int index = position - mGrouplist.size()
						- (TextUtils.isEmpty(search) ? 1 : 0);
				if (mFriendList != null && index<mFriendList.size() && mFriendList.get(index).getSortLetter()!=null
						&& mFriendList.get(index).getSortLetter().subSequence(0, 1)!=null) {
					return mFriendList.get(index).getSortLetter().subSequence(0, 1).charAt(0);
				}
				// Fallback when the index is out of range or the letter is missing: the raw friend
				// index is used as the id.
				return index;
			}

		} else {
			if (TextUtils.isEmpty(search) && position == 0) {
				return ("我的好友").subSequence(0, 1).charAt(0);
			} else {
				int index = position
						- (TextUtils.isEmpty(search) ? 1
								: 0);
				if (mFriendList != null && index<mFriendList.size() && mFriendList.get(index).getSortLetter()!=null
						&& mFriendList.get(index).getSortLetter().subSequence(0, 1)!=null) {
					return mFriendList.get(index).getSortLetter().subSequence(0, 1).charAt(0);
				}
				return index;
			}
		}
	}

	/**
	 * Needs mSectionIndices to be non-null, so restore() or clear() must have run first.
	 * Out-of-range sections are clamped to the first or last section.
	 */
	@Override
	public int getPositionForSection(int section) {
		int position = 0;
		if (mSectionIndices.length == 0) {
			return 0;
		}

		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		if (mGrouplist != null && mGrouplist.size() > 0 && section == 0) {
			position = 0;
		} else if (mGrouplist != null) {
			// Example: 2 groups, empty search, indices [0, 0, 0, 2], section 3 → 2 + 2 + 1 = 5,
			// the row of the first "B" friend.
			position = mSectionIndices[section] + mGrouplist.size()
					+ (TextUtils.isEmpty(search) ? 1 : 0);
		} else {
			position = mSectionIndices[section]
					+ (TextUtils.isEmpty(search) ? 1 : 0);
		}

		return position;
	}

	/**
	 * Group rows map to the group section and the entry row to the "我的好友" section. For a friend
	 * row, returns the section before the first stored friend index that is greater than the
	 * friend index, or the last section.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int groups = mGrouplist != null ? mGrouplist.size() : 0;
		int entry = TextUtils.isEmpty(search) ? 1 : 0;
		// Number of fixed sections that come before the friend-letter sections.
		int fixed = (groups > 0 ? 1 : 0) + entry;
		if (position < groups) {
			return 0;
		}
		if (position < groups + entry) {
			return fixed - 1;
		}
		int index = position - groups - entry;
		// Example with indices [0, 0, 0, 2], 2 groups, empty search: position 4 → index 1, first
		// larger stored index is at i = 3, so section 2; position 5 → index 2, no larger index, so
		// last section 3.
		for (int i = fixed; i < mSectionIndices.length; i++) {
			if (index < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}

	/**
	 * Empties the caller's friend list but keeps mGrouplist and the search text, so getCount still
	 * counts the group rows and the entry row.
	 */
	public void clear() {
		mFriendList.clear();
		mSectionIndices = new int[0];
		mSectionLetters = new String[0];
		notifyDataSetChanged();
	}

	/**
	 * Order matters: the letters are derived from the indices just computed.
	 */
	public void restore() {

		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();

		notifyDataSetChanged();

	}


	/**
	 * Skips friends that already have a sort letter and fills the others. The stored sort letter
	 * is the whole uppercased pinyin, for
	 * example "ZHANGSAN", not just its initial, so sorting orders by full spelling.
	 */
	private void filledData(List<Friend> FriendList) {
		if (FriendList != null) {
			for(Friend f : FriendList){
				// skips friends that already have a sort letter
				if(!TextUtils.isEmpty(f.getSortLetter())){
					continue;
				}
				// A null name yields empty pinyin and so the "#" bucket.
				String pinyin = f.getName() == null ? "" : getPinYin(f.getName());
				if (TextUtils.isEmpty(pinyin)) {
					f.setSortLetter("#");
				}else{
					// getPinYin returns uppercase text, so the [A-Z] test works on its first
					// character; digits, symbols and unconverted characters go to "#".
					String sortString = pinyin.subSequence(0, 1).toString();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						f.setSortLetter(pinyin.toUpperCase());
					} else {
						f.setSortLetter("#");
					}
				}
			}

		}
	}

	/**
	 * Converts each CJK character in U+4E00–U+9FA5 to its first listed reading in lowercase,
	 * without tone and with ü written as v, keeps other characters unchanged, then uppercases
	 * everything, e.g. "张a" → "zhang" + "a" → "ZHANGA". The caller must not pass null. Any
	 * exception from the conversion yields "".
	 */
	public static String getPinYin(String src) {
		char[] chars = null;
		chars = src.toCharArray();
		String[] pinyinArray = new String[chars.length];
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		String result = "";
		int length = chars.length;
		try {
			for (int i = 0; i < length; i++) {
				// 判断是否为汉字字符
				if (java.lang.Character.toString(chars[i]).matches(
						"[\\u4E00-\\u9FA5]+")) {
					pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
					if(pinyinArray != null && !pinyinArray.equals("")){
						result += pinyinArray[0];
					}else{
						result += java.lang.Character.toString(chars[i]);
					}
					
				} else
					result += java.lang.Character.toString(chars[i]);
			}
			return result.toUpperCase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Only stores the filter; it changes the row layout at once, but section arrays follow only
	 * after restore().
	 */
	public void search(String str) {
		search = str;
	}
	class HeaderViewHolder {
		TextView text;
	}
	
	/**
	 * Equal letters compare as 0; a sort letter of exactly "@" comes before all others and "#"
	 * after all others; everything else uses String.compareTo on the full uppercase pinyin, so
	 * "ZHANG" sorts before "ZHANGSAN".
	 */
	private class PinyinComparator implements Comparator<Friend> {

		@Override
		public int compare(Friend o1, Friend o2) {
			if (o1.getSortLetter().equals(o2.getSortLetter())) {
				return 0;
			} else if (o1.getSortLetter().equals("@")
					|| o2.getSortLetter().equals("#")) {
				return -1;
			} else if (o1.getSortLetter().equals("#")
					|| o2.getSortLetter().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}

	}

}
