/*
 * Supplies rows for PearlInfo items, each with a picture, name, details, praise count and a praise
 * button whose background follows the item's flag. Tapping the button either sends a visitor to
 * LoginActivity or calls sendPraiseNum. sendPraiseNum issues a request through HttpAdapter and, on
 * a type-2 response, flips flag, adjusts praisenum on the shared PearlInfo object and calls
 * notifyDataSetChanged so getView redraws the row. The list is set only through updateData and
 * stays null until then, which getCount reports as zero rows.
 */
package com.dorbelor.pm.views.adapter;

import com.dorbelor.pm.utils.GlobalValue;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gau.utils.net.IConnectListener;
import com.gau.utils.net.request.THttpRequest;
import com.gau.utils.net.response.IResponse;
import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.activity.LoginActivity;
import com.dorbelor.pm.http.HttpAdapter;
import com.dorbelor.pm.model.PearlInfo;

import java.util.ArrayList;

public class ExcellentAdapter extends BaseAdapter {

	private Context mContext;
	private DisplayImageOptions options;
	private ArrayList<PearlInfo> mPearlInfoList;

	public ExcellentAdapter(Context context) {
		mContext = context;
		options = ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_small_loding, false);
	}

	
    /**
     * Replaces the list reference without redrawing; callers must call notifyDataSetChanged
     * afterwards.
     */
    public void updateData(ArrayList<PearlInfo> datalist){
    	mPearlInfoList = datalist;
    }
    
	@Override
	public int getCount() {
		return (mPearlInfoList != null && mPearlInfoList.size() > 0) ? mPearlInfoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mPearlInfoList != null && mPearlInfoList.size() > 0) ? mPearlInfoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Declared final so the click listener below can capture it; after a successful praise the
		// listener's request changes this same object.
		final PearlInfo itemData = mPearlInfoList.get(position);
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_excellent_item, parent, false);
			holder = new ViewHolder();
			holder.pic = (ImageView) convertView.findViewById(R.id.excellent_pic);
			holder.praise = (ImageView) convertView.findViewById(R.id.excellent_praise);
			holder.title = (TextView) convertView.findViewById(R.id.excellent_title);
			holder.detail = (TextView) convertView.findViewById(R.id.excellent_detail);
			holder.praisenum = (TextView) convertView.findViewById(R.id.excellent_praisenum);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (itemData != null) {
			holder.title.setText(itemData.name);
			holder.detail.setText(itemData.details);
			holder.praisenum.setText(String.valueOf(itemData.praisenum));
			String imgURL = itemData.image;
			if(!TextUtil.StartWithHttp(imgURL)){
				imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
			}
			ImageLoader.getInstance().displayImage(imgURL, holder.pic, options);
            // The background is set in both branches, so a recycled row never keeps the previous
            // item's praise state.
            if (itemData.flag) {
				holder.praise.setBackgroundResource(R.drawable.btn_praise_pressed);
			}else {
				holder.praise.setBackgroundResource(R.drawable.btn_praise_normal);
			}

            // A new listener is attached on every bind and replaces the one left from the row's
            // previous item.
            holder.praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// mContext is cast to Activity in this branch, so the adapter must be built
					// with an Activity context for visitor taps.
					if (BaseApplication.getInstance().isVisitor()) {
						Intent intent = new Intent(mContext, LoginActivity.class);
						mContext.startActivity(intent);
						((BaseApplication) BaseApplication.getInstance())
						.pushOutActivity((Activity) (mContext));
					}else {
						// nice is 1 to praise an unpraised item and 0 to withdraw an existing
						// praise.
						sendPraiseNum(itemData, itemData.flag ? 0 : 1);
					}
				}
			});
		}
		
		return convertView;
	}
    /**
     * Example: with flag false and praisenum 5, a tap sends nice 1, and a type-2 reply sets flag
     * to true and praisenum to 6 before the list redraws. The start and exception callbacks do
     * nothing, and a null or other-typed reply returns early, so in those cases the item stays
     * unchanged.
     */
    private void sendPraiseNum(final PearlInfo piInfo, final int nice) {
		
		HttpAdapter httpAdapter = new HttpAdapter(mContext, new IConnectListener() {

			@Override
			public void onStart(THttpRequest arg0) {
				
			}

			@Override
			public void onFinish(THttpRequest arg0, IResponse arg1) {
				if (arg1 == null) {
					return;
				}
				switch (arg1.getResponseType()) {
				// success
				case 2:
					if (nice == 1) {
						piInfo.flag = true;
						piInfo.praisenum ++;
					}else {
						piInfo.flag = false;
						piInfo.praisenum --;
					}
					
					notifyDataSetChanged();
					break;

				default:
					break;
				}
				
			}

			@Override
			public void onException(THttpRequest arg0, int arg1) {
				
			}
		});
		// The request carries the item's pearlid, the value from getNhvaid and nice.
		httpAdapter.reqPraiseNum(piInfo.
				pearlid, 
				BaseApplication.getInstance().getNhvaid(),nice);
	}

	private class ViewHolder {
		public ImageView pic;
		public TextView title;
		public TextView detail;
		public ImageView praise;
		public TextView praisenum;
	}
}
