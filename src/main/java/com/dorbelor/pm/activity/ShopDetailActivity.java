/*
 * Fills the shop detail screen from the ShopInfo passed in the intent. Name and details are shown
 * as plain text, sellinginfo is rendered from HTML, and the picture is loaded by the shared
 * ImageLoader. Without the extra, only the back button is wired and the layout keeps its own
 * contents.
 */
package com.dorbelor.pm.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnodor.BaseApplication;
import com.pelnodor.hotbar.R;
import com.message.ui.activity.BaseActivity;
import com.message.ui.utils.ImageLoaderHelper;
import com.message.ui.utils.TextUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorbelor.pm.model.ShopInfo;
import com.dorbelor.pm.utils.GlobalValue;

/**
 * 商家详情: the shop in the "shopinfo" extra with its picture, details and HTML selling info.
 */
public class ShopDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail_layout);
		((TextView) findViewById(com.ericssonlabs.R.id.topbar_title)).setText("商家详情");
		findViewById(R.id.leftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				BaseApplication.getInstance().pushOutActivity(ShopDetailActivity.this);
			}
		});

		// The cast relies on the sender putting a ShopInfo under this key, as ShopListActivity
		// does.
		ShopInfo info = (ShopInfo) getIntent().getSerializableExtra("shopinfo");
		if (info == null) {
			return;
		}
		((TextView) findViewById(R.id.shop_detail_name)).setText(info.name);
		((TextView) findViewById(R.id.shop_detail_details)).setText(info.details);
		// A null or empty sellinginfo is skipped, and that view keeps whatever text the layout
		// gives it.
		if (!TextUtils.isEmpty(info.sellinginfo)) {
			((TextView) findViewById(R.id.shop_detail_sellinginfo)).setText(Html.fromHtml(info.sellinginfo));
		}
		String imgURL = info.getPic();
		// A relative picture path lives under the volunteer server's upload folder.
		if (!TextUtil.StartWithHttp(imgURL)) {
			// Example: a pic of "a/b.jpg" becomes ImagePath followed by "a/b.jpg". A value that
			// passes the http check is used as it is.
			imgURL = GlobalValue.HttpValue.ImagePath + imgURL;
		}
		ImageLoader.getInstance().displayImage(imgURL, (ImageView) findViewById(R.id.shop_detail_pic),
				ImageLoaderHelper.getDisplayImageOptions(R.drawable.image_big_loding));
	}
}
