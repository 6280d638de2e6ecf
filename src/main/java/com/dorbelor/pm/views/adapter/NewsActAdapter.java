/*
 * Binds a list of ActDetailInfo records to list rows, drawing each record either as an activity
 * (type 1) or a vote (type 2). getView recycles rows through a ViewHolder, then fills in the title
 * with whitespace stripped and searchKey highlighted, the place, the participant count, the
 * category label, the date parts, an optional distance and the picture. The record type decides
 * which time field is shown, whether the place row is visible and whether a remote picture is
 * loaded. setTypeId and setSearchKey change state that every later getView call reads, so rows
 * reflect a change only once they are redrawn.
 */
package com.dorbelor.pm.views.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnodor.hotbar.R;
import com.message.ui.utils.CommomUtils;
import com.message.ui.utils.DateUtils;
import com.message.ui.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorbelor.pm.model.ActDetailInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsActAdapter extends BaseAdapter {
	private List<ActDetailInfo> mActDetailInfoList;
	private Context mContext;
	/**
	 * Only the value 2 makes rows show the distance field; any other value hides it.
	 */
	private int TypeId;
	private DisplayImageOptions options;
	/**
	 * Parallel with names: the category code at index i is labelled names[i], so code 303 gets
	 * names[2].
	 */
	private Integer[] ids = { 301, 302, 303, 304, 305, 306, 307, 308, 309, 300 };
	private List<Integer> idList;
	private String[] names = { "聚会", "运动", "亲子", "影音", "旅行", "公益", "讲座", "教育", "展览", "全部" };
	private Integer[] actStatusIds = {0,1,2};	
	private List<Integer> actStatusIdList;
	private int[] actStatusIcons = {R.drawable.ic_activity_status_pending,R.drawable.ic_activity_status_doing,R.drawable.ic_activity_status_over};
	/**
	 * Values compared with ActDetailInfo.getType() in getView: 1 marks an activity and 2 a vote.
	 */
	private int act =1,vote=2;

	/**
	 * Substring to highlight in titles; null leaves titles unstyled.
	 */
	private String searchKey;
	
	public void setTypeId(int id){
		this.TypeId = id;
	}

	public void setSearchKey(String key){
		this.searchKey = key;
	}

	public NewsActAdapter(Context context) {
		mContext = context;
		options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.ic_empty, false);
		// Wrapping the array as a list lets getView use contains and indexOf on the category
		// codes.
		idList = Arrays.asList((Integer[]) ids);
		actStatusIdList = Arrays.asList((Integer[])actStatusIds);
	}

	public NewsActAdapter(Context context,
			List<ActDetailInfo> mActDetailInfoList) {
		this(context);
		this.mActDetailInfoList = mActDetailInfoList;
	}

	/**
	 * Only the reference is replaced; rows change once notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void updateData(ArrayList<ActDetailInfo> datalist) {
		this.mActDetailInfoList = datalist;
	}

	@Override
	public int getCount() {
		// Zero for both a null and an empty list.
		return mActDetailInfoList != null && mActDetailInfoList.size() > 0 ? mActDetailInfoList
				.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mActDetailInfoList != null && mActDetailInfoList.size() > 0 ? mActDetailInfoList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView pic;
		public ImageView actstatus;
		public TextView title;
		public TextView time1;
		public TextView time2;
		public TextView time3;
		public RelativeLayout placeLayout;
		public TextView place;
		public TextView type;
		public TextView actnum;
		public TextView distance;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The list is read directly, so it must be non-null and hold this position; a count of 0
		// for a null list keeps the list view from asking for rows.
		final ActDetailInfo itemData = mActDetailInfoList.get(position);
		ViewHolder holder = null;
		// A null convertView means a new row, so its child views are looked up once and cached in
		// a ViewHolder on the tag; recycled rows reuse the cached holder.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					R.layout.fragment_news_activity_item, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView
					.findViewById(R.id.activity_pic);
			holder.distance = (TextView) convertView
					.findViewById(R.id.activity_distance);
			holder.title = (TextView) convertView
					.findViewById(R.id.activity_title);
			holder.time1 = (TextView) convertView
					.findViewById(R.id.activity_time1);
			holder.time2 = (TextView) convertView
					.findViewById(R.id.activity_time2);
			holder.time3 = (TextView) convertView
					.findViewById(R.id.activity_time3);

			holder.placeLayout = (RelativeLayout) convertView
					.findViewById(R.id.act_placepic);

			holder.place = (TextView) convertView
					.findViewById(R.id.activity_place);
			holder.type = (TextView) convertView
					.findViewById(R.id.activity_type);
			holder.actnum = (TextView) convertView
					.findViewById(R.id.activity_num);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (itemData.getActname() != null) {
			// All whitespace is removed first, so the highlight index below is computed on the
			// same string that is displayed.
			String name = replaceBlank(itemData.getActname());
			
			holder.title.setText(name);
			
			if (!TextUtils.isEmpty(name)) {
				SpannableString spanString = new SpannableString(name.trim());
				if(searchKey!=null){
					// Only the first occurrence is coloured, e.g. name "ABCD" with key "BC" gives
					// index 1 and a span over characters 1 and 2 (end 3 is exclusive); an empty
					// key would match at 0, which the isEmpty check blocks.
					int index = name.indexOf(searchKey);
					if (!TextUtils.isEmpty(searchKey) && index != -1) {
						ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#0091ff"));
						spanString.setSpan(span, index, searchKey.length()+index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					holder.title.setText(spanString);
				}else{
					holder.title.setText(name);
				}
			} else {
				holder.title.setText("");
			}
		}
		
		
		// Only activities show a place; votes hide the place row.
		if(itemData.getType() == act){
			holder.placeLayout.setVisibility(View.VISIBLE);
			holder.place.setText(itemData.getActplace());			
		}else if(itemData.getType() == vote){
			holder.placeLayout.setVisibility(View.GONE);			
		}
		
		// With no httpmd5 the count comes from getCheckpass, otherwise from getEnternum.
		if (TextUtils.isEmpty(itemData.getHttpmd5())) {
			holder.actnum.setText("已有" + itemData.getCheckpass() + "人参加");
		} 
		else {
			holder.actnum.setText("已有" + itemData.getEnternum() + "人参加");
		}
		
		int type = itemData.getActtype();
		if(itemData.getType() == act){
			// Codes missing from ids set no label.
			if (idList != null && idList.contains(type)) {
				int index = idList.indexOf(type);
				holder.type.setText(names[index]);
			}
		}else if(itemData.getType() == vote){
			holder.type.setText("投票");
		}
		

		String time = "";
		// Activities show their start time and votes their registration time; any other type keeps
		// time empty, which clears all three time fields.
		if(itemData.getType() == act){
			time = itemData.getActstarttime();
		}else if(itemData.getType() == vote){
			time = itemData.getRegstime();
		}
		// The time must match "yyyy-MM-dd HH:mm:ss". time1 gets "MM-dd" (characters 5 to 10 of the
		// date part) and time3 gets "HH:mm". A parse failure clears the time texts.
		try {
			if (!TextUtils.isEmpty(time)) {
				DateUtils.setTime(time);
				// Parsing runs before the split, so a string the pattern cannot parse reaches the
				// catch before any substring is taken; the Date is used only to find the weekday.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date date = df.parse(time);
				String[] time2 = time.split(" ");
				holder.time1.setText(time2[0].substring(5, 10));
				holder.time2.setText(getWeekOfDate(date));
				holder.time3.setText(time2[1].substring(0, 5));
			} else {
				holder.time1.setText("");
				holder.time2.setText("");
				holder.time3.setText("");
			}
		} catch (ParseException e) {
			e.printStackTrace();
			holder.time1.setText("");
			holder.time2.setText("");
			holder.time3.setText("");
		}

		// Distances under 1000 print in metres and larger ones are divided by 1000 and printed in
		// km, e.g. 850 prints as 850m, while 3000 is divided to 3 before the km suffix.
		if (TypeId == 2) {
			holder.distance.setVisibility(View.VISIBLE);
			if (itemData.getDistance() < 1000) {
				holder.distance.setText("距离("
						+ String.valueOf(itemData.getDistance()) + "m)");
			} else {
				holder.distance.setText("距离("
						+ String.valueOf(itemData.getDistance() / 1000)
						+ "km)");
			}

		} else {
			
			holder.distance.setVisibility(View.GONE);	
		}
		
		// Every row starts with the vote placeholder; activities then clear it and show either
		// their category's default image or a loaded picture, while votes keep it.
		holder.pic.setImageResource(R.drawable.ic_default_vote);
		if(itemData.getType() == act){
			holder.pic.setImageDrawable(null);
			if (TextUtils.isEmpty(itemData.getActpic())) {
				holder.pic.setImageResource(CommomUtils.getActivityDefaultImageResource(itemData.getActtype()));
			}else{
				// getActpic may hold several comma-separated URLs; only the first is loaded.
				String actPic = itemData.getActpic().split(",")[0];
				
				final int defaultImageId = CommomUtils.getActivityDefaultImageResource(itemData.getActtype());
				
				// The picture loads asynchronously, and defaultImageId is final so the listener
				// can still use it after getView returns.
				ImageLoader.getInstance().displayImage(actPic, holder.pic, 
						ImageLoaderHelper.getDisplayImageOptions(defaultImageId), new SimpleImageLoadingListener() {
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// A loaded bitmap becomes the view background and the foreground image is
						// cleared; on failure the category default becomes the background instead.
						BitmapDrawable mDrawable = new BitmapDrawable(loadedImage);
						((ImageView)view).setBackgroundDrawable(mDrawable);
						((ImageView)view).setImageBitmap(null);
					}
					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						((ImageView)view).setBackgroundResource(defaultImageId);
					}
				});
			}
		}
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Returns str with every whitespace character removed, or an empty string for null, e.g. " a
	 * b\n" becomes "ab".
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index from 0
	 * to 6 into weekDaysName, computed in the default time zone.
	 */
	public static String getWeekOfDate(Date dt) {
		String[] weekDaysName = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
		String[] weekDaysCode = { "0", "1", "2", "3", "4", "5", "6" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDaysName[intWeek];
	}
}
