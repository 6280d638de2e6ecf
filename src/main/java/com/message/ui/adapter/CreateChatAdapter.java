/*
 * Drives a contact picker for creating a chat: a sectioned, alphabetically sorted list with sticky
 * letter headers, fast-scroll section lookup, selection ticks and search highlighting. update tags
 * each user with a sort letter taken from the first character of the name, using pinyin for
 * Chinese characters, and then sorts the list. The section index and letter arrays are built from
 * the sorted list by the two-argument constructor and by restore, not by update. Selection state
 * comes from two txid maps supplied by the caller, and getView marks a user as selected if either
 * map holds its txid.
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
import com.message.ui.models.UserSimpleInfo;
import com.message.ui.utils.TextUtil;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CreateChatAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer{
	private List<UserSimpleInfo> mUserSimpleInfos;
	/**
	 * Txids picked in this session; the long txid is boxed to Long for lookup, so keys must be
	 * Long to match.
	 */
	private HashMap<Object, String> mGroupUserTxIdMap;
	/**
	 * Txids already in the group; they are shown as selected as well.
	 */
	private HashMap<Long, String> mAlreadyGroupUserTxIdMap;
	private LayoutInflater mInflater;
	/**
	 * Start position of each letter section in the sorted list, parallel to mSectionLetters.
	 */
	private int[] mSectionIndices;
	private Character[] mSectionLetters;
	/**
	 * Substring to highlight in names; an empty string means no highlight.
	 */
	private String search = "";
	
	public CreateChatAdapter(Context context){
		mInflater = LayoutInflater.from(context);
	}
	
	public CreateChatAdapter(Context context, List<UserSimpleInfo> userSimpleInfoList){
		this(context);
		update(userSimpleInfoList);
		// Sections are built after update, because they depend on the sorted order and the sort
		// letters it sets.
		mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
	}
	
	/**
	 * Sorts the caller's own list in place and overwrites each user's sort letters.
	 */
	public void update(List<UserSimpleInfo> userSimpleInfoList) {
		mUserSimpleInfos = userSimpleInfoList;
		
		if(userSimpleInfoList != null && userSimpleInfoList.size() > 0) {
			filledData(userSimpleInfoList);
	        Collections.sort(userSimpleInfoList, new PinyinComparator());
		}
    }
	
	public void alreadyCheckMap(HashMap<Long, String> map) {
		mAlreadyGroupUserTxIdMap = map;
	}
	
	public void updateCheckMap(HashMap<Object, String> map) {
		mGroupUserTxIdMap = map;
	}
	
	private int[] getSectionIndices() {
		// Returns null for a null or empty list, and getSectionLetters then returns null too.
		if(mUserSimpleInfos == null || mUserSimpleInfos.size() < 1) {
			return null;
		}else {
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
	        char lastFirstChar = mUserSimpleInfos.get(0).getSortLetters().charAt(0);
	        sectionIndices.add(0);
	        // Records every index where the first sort letter changes; for letters A,A,B,D,D this
	        // gives [0,2,3].
	        for (int i = 1; i < mUserSimpleInfos.size(); i++) {
	            if (mUserSimpleInfos.get(i).getSortLetters().charAt(0) != lastFirstChar) {
	                lastFirstChar = mUserSimpleInfos.get(i).getSortLetters().charAt(0);
	                sectionIndices.add(i);
	            }
	        }
	        int[] sections = new int[sectionIndices.size()];
	        for (int i = 0; i < sectionIndices.size(); i++) {
	            sections[i] = sectionIndices.get(i);
	        }
	        return sections;
		}
    }

    private Character[] getSectionLetters() {
    	if(mSectionIndices != null) {
    		Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                // Picks the letter at each section start; for [0,2,3] above this gives [A,B,D].
                letters[i] = mUserSimpleInfos.get(mSectionIndices[i]).getSortLetters().charAt(0);
            }
            return letters;
    	}else {
    		return null;
    	}
    }
    
	@Override
	public int getCount() {
		return (mUserSimpleInfos != null && mUserSimpleInfos.size() > 0) ? mUserSimpleInfos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mUserSimpleInfos != null && mUserSimpleInfos.size() > 0) ? mUserSimpleInfos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_create_chat_list_item_layout, parent, false);
            holder.select = (ImageView) convertView.findViewById(R.id.btn_select_friends);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.contacts_userinfo_headIcon);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_userinfo_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getCount is 0 for a null list, so this read only runs when the list holds entries.
        UserSimpleInfo mUserSimpleInfo = mUserSimpleInfos.get(position);
        if(mUserSimpleInfo != null) {
        	String name = mUserSimpleInfo.getName();
        	String icon = mUserSimpleInfo.getIcon();
        	if(!TextUtils.isEmpty(name)) {
	        	if (UIUtils.hasHoneycomb()) {
	        		// highlight the search text within the name
	        		SpannableString spanString = new SpannableString(mUserSimpleInfo.getName());
	        		// indexOf is case-sensitive and only the first match is coloured; for
	        		// "Annabel" and search "nab" the span covers 2 to 5.
	        		int index = mUserSimpleInfo.getName().indexOf(search);
	        		if(!TextUtils.isEmpty(search) && index != -1) {
	        			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
	        			spanString.setSpan(span, index, index + search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		}
	        		holder.name.setText(spanString);
		        } else {
		            holder.name.setText(name);
		        }
        	} else {
        		holder.name.setText("");
        	}
        	
        	String imgURL = icon;
			if (!TextUtil.StartWithHttp(imgURL) ) {
				imgURL = BaseApplication.getInstance().getHttpPostAPI() + imgURL;
			}
			ImageLoader.getInstance().displayImage(imgURL, holder.headIcon,
					BaseApplication.getInstance().getDisplayImageOptions());
			
			// A txid of 0 is never shown as selected, even if a map contains 0.
			long userTxId = mUserSimpleInfos.get(position).getTxid();
			if((mGroupUserTxIdMap != null && userTxId != 0 && mGroupUserTxIdMap.containsKey(userTxId)) 
					|| (mAlreadyGroupUserTxIdMap != null && userTxId != 0 && mAlreadyGroupUserTxIdMap.containsKey(userTxId))) {
				holder.select.setImageResource(R.drawable.btn_select);
			}else {
				holder.select.setImageResource(R.drawable.btn_unselect);
			}
        }
		return convertView;
	}

    class ViewHolder {
    	ImageView headIcon;
    	TextView name;
        ImageView select;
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
        // The header shows the first sort letter, which is the same letter that getHeaderId groups
        // on.
        CharSequence headerChar = mUserSimpleInfos.get(position).getSortLetters().subSequence(0, 1);
        holder.text.setText(headerChar);
        return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the char code of the sort letter, so 'A' gives 65 and all A rows share
		// one header.
		return mUserSimpleInfos.get(position).getSortLetters().subSequence(0, 1).charAt(0);
	}

    @Override
    public int getPositionForSection(int section) {
        // Throws if the sections were never built, because the array is null until the constructor
        // or restore fills it.
        if (mSectionIndices.length == 0) {
            return 0;
        }

        // Out-of-range sections are clamped; with [0,2,3], section 5 becomes 2 and returns
        // position 3.
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return mSectionIndices[section];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = 0; i < mSectionIndices.length; i++) {
            // Returns the section before the first start past the position; with [0,2,3], position
            // 1 gives 0 and position 4 falls through to 2.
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
    
    /**
     * Empties the list that was passed to update and resets the sections to empty arrays, so the
     * lookups return 0 or -1 rather than failing.
     */
    public void clear() {
        mUserSimpleInfos.clear();
        mSectionIndices = new int[0];
        mSectionLetters = new Character[0];
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the sections from the current list; call it after update or clear so that the
     * headers and fast scroll match the data.
     */
    public void restore() {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }
    
    class HeaderViewHolder {
        TextView text;
    }
    
    /**
     * Any result other than a single A–Z letter is stored as "#".
     */
    private void filledData(List<UserSimpleInfo> userSimpleInfolist) {
        for (UserSimpleInfo userSimpleInfo : userSimpleInfolist) {
            //汉字转换成拼音
            String pinyin = getFirstChar(userSimpleInfo.getName());

            // 正则表达式，判断首字母是否是英文字母
            if (pinyin.matches("[A-Z]")) {
                userSimpleInfo.setSortLetters(pinyin.toUpperCase());
            } else {
                userSimpleInfo.setSortLetters("#");
            }
        }
    }
    
    public String getFirstChar(String content) {
        String letter = "#";
        if (TextUtils.isEmpty(content)) {
            return letter;
        }
        char c = content.charAt(0);
        // PinyinHelper returns null for characters that are not Chinese, so those go through the
        // ASCII branch.
        String[] pyArray = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pyArray == null) {
            // Subtracting 32 turns a lowercase ASCII letter into uppercase, so 'b' (98) becomes
            // 'B' (66); digits and symbols stay "#".
            if (c >= 97 && c <= 122) {
                c -= 32;
            }

            if (c >= 65 && c <= 90) {
                letter = String.valueOf((char) c);

            }
        } else {
            // Takes the first letter of the first pinyin reading and uppercases it by subtracting
            // 32.
            letter = String.valueOf((char) (pyArray[0].charAt(0) - 32));
        }
        if (letter == null) {
            return "?";
        }
        return letter;
    }
    
    /**
     * Orders "@" first and "#" last, and the other letters by plain string order.
     */
    private class PinyinComparator implements Comparator<UserSimpleInfo> {

        public int compare(UserSimpleInfo o1, UserSimpleInfo o2) {
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            }
            if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")
                    || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

	/**
	 * Only stores the text; the caller must call notifyDataSetChanged for the highlight to show.
	 */
	public void search(String search) {
		this.search = search;
	}
}
