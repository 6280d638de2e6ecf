/*
 * Feeds a sticky-header, fast-scroll friend list whose rows are grouped by the first letter of a
 * pinyin sort key. update() writes a sort key into each Friend and sorts the caller's list in
 * place. getSectionIndices and getSectionLetters then find where each letter group starts. The
 * two-argument constructor and restore() run that step, so after update() alone restore() is
 * needed for the section arrays to match the list. getView shows each friend's name with the
 * search text highlighted and loads the icon, while the header and section methods read the same
 * sorted list.
 */
package com.message.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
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

public class ContactsBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	
	private LayoutInflater mInflater;

	/**
	 * Holds the caller's own list: update sorts it in place and clear() empties it.
	 */
	private List<Friend> mFriendList;
	
	class ViewHolder{
		ImageView headIcon;
		TextView name;
	}
	
	public ContactsBaseAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	public ContactsBaseAdapter(Context mContext, List<Friend> list) {
		this(mContext);
		update(list);
		mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
	}
	
	/**
	 * A null or empty list is stored with no keys or sorting; the section arrays are not rebuilt
	 * here.
	 */
	public void update(List<Friend> list) {
		this.mFriendList = list;
		if(list != null && list.size() > 0) {
			filledData(list);
			Collections.sort(list, new PinyinComparator());
		}
	}
	
	/**
	 * Records each index where the first character of the sort key changes in the sorted list.
	 * Keys A.., B.., B.., Z.. give {0,1,3}. A null or empty list returns null.
	 */
	private int[] getSectionIndices() {
        if(mFriendList == null || mFriendList.size() < 1)
        	return null;
		
		ArrayList<Integer> sectionIndices = new ArrayList<Integer>();	
        char lastFirstChar = mFriendList.get(0).getSortLetter().charAt(0);
        sectionIndices.add(0);
        for (int i = 1; i < mFriendList.size(); i++) {
            if (mFriendList.get(i).getSortLetter().charAt(0) != lastFirstChar) {
                lastFirstChar = mFriendList.get(i).getSortLetter().charAt(0);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }
    
    private Character[] getSectionLetters() {
        if(mSectionIndices == null)
        	return null;
    	
        // One label per section: the first character of the key at that section's start.
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = mFriendList.get(mSectionIndices[i]).getSortLetter().charAt(0);
        }
        return letters;
    }
    
	@Override
	public int getCount() {
		if(mFriendList != null && mFriendList.size() > 0)
			return mFriendList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(mFriendList != null && mFriendList.size() > 0)
			return mFriendList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LogUtils.e("position : " + position);
		
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = mInflater.inflate(
					R.layout.fragment_conacts_list_item_layout, parent, 
					false);
			
			vh.headIcon = (ImageView)convertView.findViewById(R.id.contacts_userinfo_headIcon);
			vh.name = (TextView)convertView.findViewById(R.id.contacts_userinfo_name);
			convertView.setTag(vh);
			
		}else {
			vh = (ViewHolder)convertView.getTag();
		}

		Friend friend = mFriendList.get(position);
		if(friend != null) {
			// Name and icon fall back to empty strings when missing.
			String name = "";
			String icon = "";
			if(!TextUtils.isEmpty(friend.getName()))
				name = friend.getName();
			if(!TextUtils.isEmpty(friend.getIcon()))
				icon = friend.getIcon();
			
			if(TextUtils.isEmpty(name)) {
				vh.name.setText("");
			}else {
				// On Honeycomb and later only the first match of the search text is coloured; an
				// empty search leaves the name plain.
				if(UIUtils.hasHoneycomb()) {
					SpannableString spanString = new SpannableString(name);	
			        int startIndex = name.indexOf(search);
			        if(!TextUtils.isEmpty(search) && startIndex != -1) {
			        	ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
			        	spanString.setSpan(span,startIndex, startIndex + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        }
			        vh.name.setText(spanString);
				}else {
					vh.name.setText(name);
				}
			}
			
			
			// A relative icon path is joined onto the API base from BaseApplication. Values that
			// TextUtil.StartWithHttp accepts are used as they are, and an empty icon becomes the
			// bare base.
			String iconUrl = icon;
			if(!TextUtil.StartWithHttp(icon)) {
				iconUrl = BaseApplication.getInstance().getHttpPostAPI() + icon;
			}
			ImageLoader.getInstance().displayImage(iconUrl, vh.headIcon, BaseApplication.getInstance().getDisplayImageOptions());
		}
		return convertView;
	}
	
	class HeaderViewHolder {
        TextView text;
    }

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.section_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // set header text as first char of the sort letter
        CharSequence headerChar = mFriendList.get(position).getSortLetter().subSequence(0, 1);
        holder.text.setText(headerChar);
        return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows whose sort keys start with the same character share an id, so each letter group
		// gets one header. position is returned when there is no list, key or row.
		if(mFriendList != null && position < mFriendList.size() && mFriendList.get(position).getSortLetter() != null 
				&& mFriendList.get(position).getSortLetter().subSequence(0, 1) != null)
			return mFriendList.get(position).getSortLetter().subSequence(0, 1).charAt(0);
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
        // An empty index returns position 0; otherwise the section is clamped into range.
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		 // Returns the last section starting at or before position: starts {0,1,3} with position 2
		 // give 1, and a position before the first start gives -1.
		 for (int i = 0; i < mSectionIndices.length; i++) {
		     if (position < mSectionIndices[i]) {
		         return i - 1;
		     }
		 }
		 return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}
	
	
	private final Context mContext;
	
	/**
	 * Section starts and labels, rebuilt by restore() and emptied by clear().
	 */
	private int[] mSectionIndices;
    private Character[] mSectionLetters;
	
	private String search = "";
	
	/**
	 * Empties the friend list itself, the same object passed to update, along with the section
	 * arrays.
	 */
	public void clear() {
		mFriendList.clear();
        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }

	/**
	 * Indices are built first because getSectionLetters reads mSectionIndices.
	 */
	public void restore() {
		mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

	/**
     * 为ListView数据设置排序字母
     * @param friendlist
     */
    private void filledData(List<Friend> friendlist){
        if(friendlist == null)
        	return;
        for (Friend friend : friendlist) {
            //汉字转换成拼音
            String pinyin = getPinYin(friend.getName());
            if(TextUtils.isEmpty(pinyin)) {
            	friend.setSortLetter("#");
            }else {
            	String sortString = pinyin.subSequence(0, 1).toString();
                //正则表达式，判断首字母是否是英文字母
    	        if(sortString.matches("[A-Z]")){ 
    	        	friend.setSortLetter(pinyin.toUpperCase());
    	        }else{
    	        	friend.setSortLetter("#");
    	        }
            }
        }
    }
    
    /**
     * 中文转拼音
     */
    public static String getPinYin(String src) {
        char[] chars = null;
        if (src == null)
            return "";
        chars = src.toCharArray();
        String[] pinyins = new String[chars.length];
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String result = "";

        try {
            for (int i = 0; i < chars.length; i++) {
                // 判断是否为汉字字符
            	String character = Character.toString(chars[i]);
                if (character.matches("[\\u4E00-\\u9FA5]+")) {  
                	String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                	if(pinyinArray != null && !pinyinArray.equals("")){
                		result += pinyinArray[0];
                	}else{
                		result += Character.toString(chars[i]);
                	}
                	
                } else {
                    result += Character.toString(chars[i]);
                }
            }
            return result.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 对ListView中数据根据ABCDEF...进行排序
     * 
     *
     */
    private class PinyinComparator implements Comparator<Friend> {

        @Override
        public int compare(Friend o1, Friend o2) {
        	// Equal keys return 0 before the "@" and "#" checks, so two "#" entries are never
        	// ordered against each other. Otherwise "@" sorts first, "#" last, and other keys
        	// compare as strings.
        	if (o1.getSortLetter().equals(o2.getSortLetter()))
        		return 0;
        	if (o1.getSortLetter().equals("@") || o2.getSortLetter().equals("#"))
        		return -1;
        	else if (o1.getSortLetter().equals("#") || o2.getSortLetter().equals("@"))
        		return 1;
        	else
        		return o1.getSortLetter().compareTo(o2.getSortLetter());     
        }
    }

	/**
	 * Stores the highlight query; rows show it the next time getView binds them.
	 */
	public void search(String search) {
		
		this.search = search;
	}
	
}
