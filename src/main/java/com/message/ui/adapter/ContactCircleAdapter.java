/*
 * Feeds a sticky-header list with an optional team row first, then the circles the user created,
 * then the circles the user joined, each group under its own header. getCount, getItem, getView,
 * getHeaderView and getHeaderId all turn a flat position into one of these groups. They subtract
 * the team row and then the created-list size, so all five must keep that order. The update
 * methods only swap references, and the list redraws when clear() or restore() calls
 * notifyDataSetChanged. A stored search string colours its first match in each shown name.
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
import com.lidroid.xutils.util.LogUtils;
import com.message.ui.models.Circle;
import com.message.ui.models.Team;
import com.message.ui.models.UserSimpleInfo;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.UIUtils;
import com.message.ui.view.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 
 * 联队与圈子列表 Adapter
 * 
 *
 */
public class ContactCircleAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	
	private LayoutInflater mInflater;
	
	/**
	 * Optional single row; when non-null it takes position 0 and every circle position shifts up
	 * by one.
	 */
	private Team mTeam;
	
	/**
	 * Either list may be null, which counts as zero rows in getCount and is skipped by the
	 * position lookups.
	 */
	private List<Circle> mCreateCircleList;
	private List<Circle> mJoinCircleList;

	class ViewHolder{
		ImageView headIcon;
		TextView name;
		ImageView notice;
	}
	
	public ContactCircleAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Only swaps the reference; nothing is redrawn until notifyDataSetChanged runs, for example
	 * through restore().
	 */
	public void updateTeam(Team team) {
		this.mTeam = team;
	}
	
	public Team getTeam() {
		return mTeam;
	}
	
	public void updateMyCreateCircleList(List<Circle> list) {
		this.mCreateCircleList = list;
	}
	
	public void updateJoinCircleList(List<Circle> list) {
		this.mJoinCircleList = list;
	}

	@Override
	public int getCount() {
		// Team (0 or 1) plus both list sizes: a team, 2 created and 3 joined circles give 6; all
		// null gives 0.
		int count = 0;
		if(mTeam != null)
			count += 1;
		if(mCreateCircleList != null)
			count += mCreateCircleList.size();
		if(mJoinCircleList != null)
			count += mJoinCircleList.size();
		LogUtils.e("getCount() : " + count);
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Example with a team, 2 created and 3 joined circles: position 0 is the team, position 2
		// gives created index 1, and position 4 gives joined index 4-1-2=1. Returns null only when
		// the position is past the created list and there is no joined list.
		if(mTeam != null && position < 1) {
			return mTeam;
		}
		if(mCreateCircleList != null) {
			if(mTeam != null && position - 1 < mCreateCircleList.size())
				return mCreateCircleList.get(position - 1);
			if(mTeam == null && position < mCreateCircleList.size())
				return mCreateCircleList.get(position);
		}
		if(mJoinCircleList != null) {
			int index = position;
			if(mTeam != null)
				index -= 1;
			if(mCreateCircleList != null)
				index -= mCreateCircleList.size();
			return mJoinCircleList.get(index);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LogUtils.e("ContactCircleAdapter position : " + position);
		
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			
			convertView = mInflater.inflate(
					R.layout.fragment_conacts_list_item_layout, parent, 
					false);
			
			vh.headIcon = (ImageView)convertView.findViewById(R.id.contacts_userinfo_headIcon);
			vh.name = (TextView)convertView.findViewById(R.id.contacts_userinfo_name);
			
			vh.notice = (ImageView)convertView.findViewById(R.id.new_friend_notice);
			
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		// index counts the rows before the current group, so position - index is the offset inside
		// it. At position 4 with a team, 2 created and 3 joined, index becomes 1, then 4-1=3
		// misses the created list and index becomes 3, and 4-3=1 picks joined circle 1.
		int index = 0;
		
		if(position < 1 && mTeam != null) {
			String name = mTeam.getName();
			
			setNameText(vh, name);
			
			index ++;
			
			ImageLoader.getInstance().displayImage(mTeam.getIcon(), vh.headIcon, 
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_default_groupchat));
		}else {
			if(mTeam != null)
				index ++;
		}
		
		if((position - index >= 0) && (mCreateCircleList != null) && (position - index < mCreateCircleList.size())) {
			String name = mCreateCircleList.get(position - index).getName();
			setNameText(vh, name);
			
			ImageLoader.getInstance().displayImage(mCreateCircleList.get(position - index).getIcon(), vh.headIcon, 
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_default_circle));
			
			index += mCreateCircleList.size();
		}else {
			// Skip past every created row even when this row was not one of them, so the joined
			// lookup below starts at the right offset.
			if(mCreateCircleList != null)
				index += mCreateCircleList.size();
		}
		
		if((position - index >= 0) && (mJoinCircleList != null) && (position - index < mJoinCircleList.size())) {
			String name = mJoinCircleList.get(position - index).getName();
			setNameText(vh, name);
			
			ImageLoader.getInstance().displayImage(mJoinCircleList.get(position - index).getIcon(), vh.headIcon, 
					ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_default_circle));
		}
		return convertView;
	}

	/**
	 * An empty name clears the text. On Honeycomb and later only the first match of the search
	 * text is coloured blue, so search "an" in "Zhang an" spans indices 2 to 4, the "an" inside
	 * "Zhang". Older versions, or a search with no match, show plain text.
	 */
	private void setNameText(ViewHolder vh, String name) {
		if(TextUtils.isEmpty(name)) {
			vh.name.setText("");
		}else {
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
        // Chooses the group label with the same team/created/joined split as getItem.
        if(position < 1 && mTeam != null)
        	holder.text.setText("我的联队");
        else if(mCreateCircleList != null && ((mTeam != null && (position - 1) < mCreateCircleList.size()) 
        		|| (mTeam == null && position < mCreateCircleList.size())))
        	holder.text.setText("我创建的圈子");
        else if(mJoinCircleList != null)
        	holder.text.setText("我加入的圈子");
        return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Each row in a group returns the code of the first character of that group's fixed
		// string. The sticky list therefore sees one id per group and draws one header for it.
		// position is returned only when no group matches.
		if(position < 1 && mTeam != null) {
			CharSequence headerChar = "的联队".subSequence(0, 1);
	        return headerChar.charAt(0);
		}
		if(mCreateCircleList != null && ((mTeam != null && (position - 1) < mCreateCircleList.size()) 
        		|| (mTeam == null && position < mCreateCircleList.size()))) {
			CharSequence headerChar = "创建的圈子".subSequence(0, 1);
	        return headerChar.charAt(0);
		}
		if(mJoinCircleList != null) {
			CharSequence headerChar = "加入的圈子".subSequence(0, 1);
	        return headerChar.charAt(0);
		}
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// With no sections, position 0 is returned; a section out of range is clamped to the first
		// or last entry.
		if (mSectionIndices.length == 0) {
            return 0;
        }
		
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        // When no search text is set, two rows are added to the section's start position.
        return mSectionIndices[section] + ((TextUtils.isEmpty(search)) ? 2 : 0);
	}

	@Override
	public int getSectionForPosition(int position) {
		 // Returns the last section whose start is at or before position. With starts {0,3,7},
		 // position 5 returns 1 and position 9 returns 2; a position before the first start
		 // returns -1.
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
	
	/*以下为搜索相关*/
	
	private final Context mContext;
	
	/**
	 * Start positions of the sections and their labels; clear() replaces both with empty arrays.
	 */
	private int[] mSectionIndices;
    private String[] mSectionLetters;
	
	private String search = "";

	/**
	 * Search box container that restore() hides once the list has no rows.
	 */
	private View mSearchEditTextLayout;
	
	/**
	 * Empties only the section arrays and redraws; the team and circle lists stay set.
	 */
	public void clear() {
        mSectionIndices = new int[0];
        mSectionLetters = new String[0];
        notifyDataSetChanged();
    }

	public void restore() {
        notifyDataSetChanged();
        if(getCount() <=0 && mSearchEditTextLayout != null)
        	mSearchEditTextLayout.setVisibility(View.GONE);
    }

	/**
     * 为ListView数据设置排序字母
     * @param userSimpleInfolist
     */
    private void filledData(List<UserSimpleInfo> userSimpleInfolist){
        if(userSimpleInfolist == null)
        	return;
        for (UserSimpleInfo userSimpleInfo : userSimpleInfolist) {
            //汉字转换成拼音
            String pinyin = getPinYin(userSimpleInfo.getName());
            if(TextUtils.isEmpty(pinyin)) {
            	userSimpleInfo.setSortLetters("#");
            }else {
            	String sortString = pinyin.subSequence(0, 1).toString();
                //正则表达式，判断首字母是否是英文字母
    	        if(sortString.matches("[A-Z]")){ 
    	        	userSimpleInfo.setSortLetters(pinyin.toUpperCase());
    	        }else{
    	        	userSimpleInfo.setSortLetters("#");
    	        }
            }
        }
    }
    
    /**
     * 中文转拼音
     */
    public static String getPinYin(String src) {
        char[] chars = null;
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
                	// When the library gives no reading, everything built so far is dropped and
                	// building goes on from the next character.
                	if(pinyinArray != null && !pinyinArray.equals("")){
                		result += pinyinArray[0];
                	}else{
                		result = "";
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
    private class PinyinComparator implements Comparator<UserSimpleInfo> {

        /**
         * "@" keys sort first and "#" keys last. The first argument is checked first, so "@" as o1
         * gives -1 whatever o2 is. Other keys compare as plain strings.
         */
        @Override
        public int compare(UserSimpleInfo o1, UserSimpleInfo o2) {
        	if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#"))
        		return -1;
        	else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@"))
        		return 1;
        	else
        		return o1.getSortLetters().compareTo(o2.getSortLetters());     
        }
    }

	/**
	 * Stores the query used by setNameText; rows pick it up the next time getView binds them.
	 */
	public void search(String search) {
		
		this.search = search;
	}

	public void setSearchEditText(View layout) {
		this.mSearchEditTextLayout = layout;
	}
	
}
