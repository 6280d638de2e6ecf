/*
 * Binds a list of SupplyDemandInfo records to rows that show a title, a pairing status and a short
 * description. Rows are recycled through a ViewHodler kept in the view tag.
 */
package com.dorbelor.pm.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnodor.hotbar.R;
import com.dorbelor.pm.model.SupplyDemandInfo;

import java.util.ArrayList;

public class SupplyDemandInfoAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private ArrayList<SupplyDemandInfo> informationList;
		
		public SupplyDemandInfoAdapter(Context context,
				ArrayList<SupplyDemandInfo> informationList) {
			super();
			this.informationList = informationList;
			inflater=LayoutInflater.from(
					context);
		}
	
	@Override
	public int getCount() {
		// Zero for a null list, which also keeps the list view from calling getView, since getView
		// reads the list directly.
		return informationList != null ? informationList.size() : 0;
	}



	@Override
	public Object getItem(int position) {
		return informationList != null ? informationList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	private class ViewHodler {
		public TextView title;//标题
		public TextView status;//是否配对
		public TextView introduction;//备注
		public TextView contact;
		public TextView contact_way;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewhodler;//配置缓存，提高性能
		if (convertView==null) {
			
			viewhodler=new ViewHodler();
			convertView=inflater.inflate(R.layout.infromation_item, parent,false);
			viewhodler.title=(TextView)convertView.findViewById(R.id.title);
		
			viewhodler.status=(TextView)convertView.findViewById(R.id.status);
			viewhodler.introduction=(TextView)convertView.findViewById(R.id.introduction);
			
			convertView.setTag(viewhodler);
		}else{
			viewhodler=(ViewHodler)convertView.getTag();
		}
		viewhodler.title.setText(informationList.get(position).title);
		// A pair_status of 0 shows the first bracketed label, and any other value shows the
		// second.
		viewhodler.status.setText(informationList.get(position).pair_status==0?"[等待配对]":"[已配对]");
		viewhodler.introduction.setText(informationList.get(position).simpledetail);
		return convertView;
	}

}
