/*
 * Backs a sticky-header contact picker that lists the groups in mGroupList first and then the
 * friends in mFriendList. update() gives each friend a sort letter from the first character of its
 * name: the first letter of its pinyin for a Chinese character, an upper-cased Latin letter, or
 * '#' for anything else. It then sorts the friends by that letter. getSectionIndices() and
 * getSectionLetters() turn the sorted list into fast-scroll sections, and getPositionForSection()
 * and getSectionForPosition() map those sections back to rows. The row methods treat positions
 * below the group count as groups and subtract that count to reach a friend. Friend rows show a
 * check state looked up by owner id, and names are coloured where they contain the search text.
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
import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class CreateChatBaseAdapter extends BaseAdapter
        implements StickyListHeadersAdapter, SectionIndexer
{

    private LayoutInflater mInflater;
    private List<Friend>   mFriendList;
    private List<Group>     mGroupList;
    /**
     * Start of each section, counted inside mFriendList rather than the whole list. When groups
     * exist, entry 0 is the group section and entry 1 is also 0, for the first friend letter, so
     * getPositionForSection() adds the group count back for every section above 0.
     */
    private int[]                             mSectionIndices;
    /**
     * Label for the section at the same index in mSectionIndices; getSections() returns this array
     * as it is.
     */
    private String[]                         mSectionLetters;
    /**
     * Owner ids whose rows show as checked. Lookups use a boxed long, so only Long keys can match.
     */
    private HashMap<Object, String>     mGroupUserTxIdMap;
    /**
     * Second set of owner ids shown as checked; a friend is checked if its id is a key in either
     * map.
     */
    private HashMap<Long, String>     mAlreadyGroupUserTxIdMap;
    /**
     * Text coloured inside names; the empty default turns colouring off.
     */
    private String search = "";

    public CreateChatBaseAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Sorts the friends and builds the section arrays at once. The group list is still null at
     * this point, so a group section appears only after updateGroupList() is followed by
     * restore().
     */
    public CreateChatBaseAdapter(Context context, List<Friend> FriendList)
    {
        this(context);
        update(FriendList);
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
    }

    /**
     * Keeps the caller's own list, writes a sort letter into each friend and sorts that same list
     * in place. A null or empty list is stored unsorted. The section arrays are not rebuilt here,
     * so restore() must follow for fast scroll to match the new order.
     */
    public void update(List<Friend> FriendList)
    {
        mFriendList = FriendList;
        if (FriendList != null && FriendList.size() > 0) {
            filledData(FriendList);
            Collections.sort(FriendList, new PinyinComparator());
        }
    }
    
    /**
     * Only stores the list; the group section is added to the section arrays the next time
     * restore() runs.
     */
    public void updateGroupList(List<Group> GroupList)
    {
        mGroupList = GroupList;
    }
    
    public void alreadyCheckMap(HashMap<Long, String> alreadyMap) {
        mAlreadyGroupUserTxIdMap = alreadyMap;
    }
    
    public void updateCheckMap(HashMap<Object, String> map) {
        mGroupUserTxIdMap = map;
    }

    /**
     * Reads sort letters, so update() must have filled them first. Example: two groups and friends
     * sorted A, A, B give [0, 0, 2]. The first 0 is the group section; the others are the friend
     * indices where each new first letter starts.
     */
    private int[] getSectionIndices()
    {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        if (mGroupList != null && mGroupList.size() > 0) {
            sectionIndices.add(0);
        }
        if (mFriendList == null || mFriendList.size() <= 0) {
        } else {
            // Relies on every friend having a non-empty sort letter, which filledData() sets for
            // every friend in a non-empty list passed through update().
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
     * Must run after getSectionIndices(), because it indexes mSectionIndices. With groups present
     * and indices [0, 0, 2], it yields the group label followed by the first letters of friends 0
     * and 2, i.e. the label, "A", "B".
     */
    private String[] getSectionLetters()
    {
        String[] letters = null;
        if(mSectionIndices != null) {
            letters = new String[mSectionIndices.length];
            int pos = 0;
            if (mGroupList != null && mGroupList.size() > 0) {
                letters[0] = "活动联系人";
                pos++;
            }
            // pos skips the group slot, so both the output index and the section index are shifted
            // by it.
            for (int i = 0; mFriendList != null && i < mSectionIndices.length-pos; i++) {
                letters[i+pos] = String.valueOf(mFriendList.get(mSectionIndices[i+pos]).getSortLetter().charAt(0));
            }
        }
        return letters;
    }

    @Override
    public int getCount()
    {
        // Sum of the group rows and the friend rows; an empty or null list adds nothing.
        int mCount = 0;
        if (mGroupList != null) {
            mCount = mGroupList.size();
        }
        if (mFriendList != null && mFriendList.size() > 0) {
            mCount += mFriendList.size();
        }
        return mCount;
    }

    @Override
    public Object getItem(int position)
    {
        Object object = null;
        // Groups fill positions 0 to size-1, and later positions are shifted down by the group
        // count into the friend list. For example, with 2 groups, position 3 is friend 1.
        if (mGroupList != null && position < mGroupList.size()) {
            object = mGroupList.get(position);
        } else if(mGroupList != null){
            if (mFriendList != null && mFriendList.size() > 0) {
                object =(Friend)mFriendList.get(position-mGroupList.size());
            }
        } else if(mFriendList != null && mFriendList.size() > 0) {
            object =(Friend)mFriendList.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_create_chat_list_item_layout,
                    parent, false);
            holder.select = (ImageView) convertView.findViewById(R.id.btn_select_friends);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.contacts_userinfo_headIcon);
            holder.name = (TextView) convertView.findViewById(R.id.contacts_userinfo_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Group rows are bound here and friend rows are handed to loadUserSimpleInfo() with an
        // index already converted to the friend list.
        if (mGroupList != null && position < mGroupList.size()) {
            Group mGroup = mGroupList.get(position);
            String mGroupName = mGroup.getName();
            if (!TextUtils.isEmpty(mGroupName)) {
                // Colouring is applied only when UIUtils.hasHoneycomb() returns true; otherwise
                // the plain name is set.
                if (UIUtils.hasHoneycomb()) {
                    SpannableString spanString = new SpannableString(mGroupName);
                    int index = mGroupName.indexOf(search);
                    // Only the first occurrence is coloured. The isEmpty check is needed because
                    // indexOf of an empty string returns 0, which would otherwise mark a
                    // zero-length span.
                    if (!TextUtils.isEmpty(search) && index != -1) {
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
                        spanString.setSpan(span, index, index+search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.name.setText(spanString);
                } else {
                    holder.name.setText(mGroupName);
                }
            } else {
                holder.name.setText("");
            }
            // Group and friend rows share one layout, so a recycled view may come from a friend
            // row where this icon was visible.
            holder.select.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(mGroup.getIcon(), holder.headIcon, 
                    ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_working_group));
        } else if(mGroupList != null) {
            loadUserSimpleInfo(position-mGroupList.size(), holder);
        } else {
            loadUserSimpleInfo(position, holder);
        }
        return convertView;
    }

    /**
     * Binds a friend row; position is an index into mFriendList, not a list row.
     */
    private void loadUserSimpleInfo(final int position, ViewHolder holder) {

        // Reset to visible because the recycled view may last have shown a group row, which hides
        // this icon.
        holder.select.setVisibility(View.VISIBLE);
        
        
        Friend mFriend = mFriendList.get(position);
        // 取得用户资料内容
        if(mFriend != null) {
            String name = TextUtils.isEmpty(mFriend.getName()) ? "" : mFriend
                    .getName();
            String icon = TextUtils.isEmpty(mFriend.getIcon()) ? "" : mFriend
                    .getIcon();
            if (!TextUtils.isEmpty(name)) {
                if (UIUtils.hasHoneycomb()) {
                    SpannableString spanString = new SpannableString(name);
                    int index = name.indexOf(search);
                    if (!TextUtils.isEmpty(search) && index != -1) {
                        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
                        spanString.setSpan(span, index, index+search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.name.setText(spanString);
                } else {
                    holder.name.setText(name);
                }
            } else {
                holder.name.setText("");
            }
            // Icons that TextUtil.StartWithHttp rejects are treated as relative paths and prefixed
            // with the application's HTTP API base, so an empty icon becomes the base alone.
            if (!TextUtil.StartWithHttp(icon)) {
                icon = BaseApplication.getInstance().getHttpPostAPI() + icon;
            }
            ImageLoader.getInstance().displayImage(icon,
                    holder.headIcon, BaseApplication.getInstance()
                            .getDisplayImageOptions());
        }
        long userTxId = mFriendList.get(position).getOwnerid();
        // A zero owner id never counts as checked. The image is set on every bind in both
        // branches, so a recycled row never keeps the previous friend's check state.
        if ((mGroupUserTxIdMap != null && userTxId != 0 && mGroupUserTxIdMap.containsKey(userTxId))
                || (mAlreadyGroupUserTxIdMap != null && userTxId != 0 && mAlreadyGroupUserTxIdMap
                        .containsKey(userTxId))) {
            holder.select.setImageResource(R.drawable.btn_select);
        } else {
            holder.select.setImageResource(R.drawable.btn_unselect);
        }
        
    }
    
    /**
     * Header text follows the same split as getHeaderId(): the fixed group label for every group
     * row, otherwise the first character of the friend's sort letter.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.section_header,
                    parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // set header text as first char in name
        if (mGroupList != null && position < mGroupList.size()) {
            
            holder.text.setText("活动联系人");
        } else if(mGroupList != null) {
            CharSequence headerChar = mFriendList.get(position-mGroupList.size()).getSortLetter().subSequence(0, 1);
            holder.text.setText(headerChar);
        } else {
            CharSequence headerChar = mFriendList.get(position).getSortLetter().subSequence(0, 1);
            holder.text.setText(headerChar);
        }


        return convertView;
    }

    /**
     * Remember that these have to be static, position=1 should always return
     * the same Id that is.
     */
    @Override
    public long getHeaderId(int position)
    {
        // return the first character of the sort letter as ID because this is what
        // headers are based upon

        if (mGroupList != null && position < mGroupList.size()) {
            // Every group row shares this one id. The label's first character is not an ASCII
            // letter or '#', so the id stays apart from the ids of friend headers.
            return "活动联系人".subSequence(0, 1).charAt(0);
        }

        if(mGroupList != null) {
            position = position-mGroupList.size();
            // The id is the character code of the sort letter, e.g. 'A' gives 65 and '#' gives 35,
            // so consecutive friends with the same letter share one header.
            if(mFriendList != null && position < mFriendList.size() && mFriendList.get(position).getSortLetter() != null && mFriendList.get(position).getSortLetter().subSequence(0, 1) != null)
                return mFriendList.get(position).getSortLetter().subSequence(0, 1).charAt(0);
        } else {
            if(mFriendList != null && position < mFriendList.size() && mFriendList.get(position).getSortLetter() != null && mFriendList.get(position).getSortLetter().subSequence(0, 1) != null)
                return mFriendList.get(position).getSortLetter().subSequence(0, 1).charAt(0);
        }
        // Reached only for a position past the friend list or a null sort letter; the adjusted
        // position itself then serves as the id.
        return position;
    }

    class HeaderViewHolder
    {
        TextView text;
    }

    class ViewHolder
    {
        ImageView headIcon;
        ImageView select;
        TextView  name;
    }

    /**
     * Out-of-range sections are clamped to the first or last section. With 2 groups and indices
     * [0, 0, 2], section 0 maps to row 0 and section 2 maps to 2 + 2 = row 4. After clear() the
     * empty array makes every section map to row 0.
     */
    @Override
    public int getPositionForSection(int section)
    {
        if (mSectionIndices.length == 0) {
            return 0;
        }
        if (section >= mSectionIndices.length) {
            section = mSectionIndices.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        if (mGroupList != null && mGroupList.size() > 0 && section > 0) {
            return  mSectionIndices[section] + mGroupList.size();
        }
        return mSectionIndices[section];
    }

    /**
     * Trace with 2 groups and indices [0, 0, 2]: row 1 is a group, so the section is 0. Row 3
     * becomes friend 1, and the first entry above 1 is at index 2, giving section 1. Row 4 becomes
     * friend 2, no entry exceeds it, and the last section, 2, is returned.
     */
    @Override
    public int getSectionForPosition(int position)
    {
        if (mGroupList != null && mGroupList.size() > 0) {
            if (position < mGroupList.size()) {
                return 0;
            }
            position -= mGroupList.size();
        }
        for (int i = 0; i < mSectionIndices.length; i++) {
            if (position < mSectionIndices[i]) {
                return i - 1;
            }
        }
        return mSectionIndices.length - 1;
    }

    @Override
    public Object[] getSections()
    {
        return mSectionLetters;
    }

    /**
     * Empties the very list object passed to update(), not a copy, and blanks the section arrays;
     * restore() later rebuilds sections from whatever list is then held.
     */
    public void clear()
    {
        mFriendList.clear();
        mSectionIndices = new int[0];
        mSectionLetters = new String[0];
        notifyDataSetChanged();
    }

    /**
     * Indices are rebuilt before letters because getSectionLetters() reads the new
     * mSectionIndices.
     */
    public void restore()
    {
        mSectionIndices = getSectionIndices();
        mSectionLetters = getSectionLetters();
        notifyDataSetChanged();
    }

    /**
     * 为好友列表填充排序字母
     */
    private void filledData(List<Friend> FriendList)
    {
        // The [A-Z] match sends anything other than a single upper-case letter to "#", so every
        // friend leaves with a one-character sort letter.
        for (Friend friend : FriendList) {

            String Name = friend.getName(); // 取得昵称
            String sortString = getFirstChar(Name);

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                friend.setSortLetter(sortString.toUpperCase());
            } else {
                friend.setSortLetter("#");
            }
        }
    }

    // 根据拼音来排列a-z #
    private class PinyinComparator implements Comparator<Friend>
    {

        /**
         * '#' sorts after every letter, and '@' would sort before every letter; other letters
         * compare alphabetically, so "B" against "#" gives -1. Equal letters return 0, and
         * Collections.sort is stable, so friends sharing a letter keep their incoming order.
         */
        public int compare(Friend o1, Friend o2)
        {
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

    /**
     * Examples: for "bob", pinyin4j returns null because 'b' is not a Chinese character, so 'b' is
     * upper-cased to "B". "3D" gives "#", and so does an empty name. For a Chinese first
     * character, the result is the first letter of its first pinyin reading, upper-cased.
     */
    public String getFirstChar(String src)
    {
        /** 此方法不支持多音字 */

        if (TextUtils.isEmpty(src)) {
            return "#";
        }
        char c = src.charAt(0);
        String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c);
        
        String firstChar=null;
        if (pinyinArray == null) {
            if (c >= 'a' && c <= 'z') {
                c -= ('a' - 'A');
            }
            if(c >= 'A' && c <= 'Z') {
                firstChar = String.valueOf(c);
            } else {
                firstChar = "#";
            }
        } else {
            // Subtracting 'a' - 'A' (32) upper-cases a reading that starts with a lowercase
            // letter; filledData() still checks the result against [A-Z].
            firstChar = String.valueOf((char)(pinyinArray[0].charAt(0) - ('a' - 'A')));
        }
        if(firstChar == null)
            return "?";
        
        return firstChar;
    }

    /**
     * Only stores the text; the colouring appears once the list is redrawn, e.g. after
     * notifyDataSetChanged().
     */
    public void search(String searchstr)
    {
        search = searchstr;
    }
}
