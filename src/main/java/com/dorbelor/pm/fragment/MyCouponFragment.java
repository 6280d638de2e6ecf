package com.dorbelor.pm.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnodor.hotbar.R;

/**
 * One coupon tab of MyCouponActivity: the volunteer server's page at the URL handed to
 * newInstance (ticket_url_1, _2 or _3 of the volunteer's record). Without a URL it says there
 * are no coupons.
 */
public class MyCouponFragment extends Fragment {

	private static final String KEY_URL = "ticket_url";

	public static MyCouponFragment newInstance(String url) {
		MyCouponFragment fragment = new MyCouponFragment();
		Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_coupon_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String url = getArguments().getString(KEY_URL);
		WebView webView = (WebView) view.findViewById(R.id.coupon_webview);
		if (TextUtils.isEmpty(url)) {
			webView.setVisibility(View.GONE);
			view.findViewById(R.id.coupon_empty).setVisibility(View.VISIBLE);
		} else {
			// Links inside the page stay in this view.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(url);
		}
	}
}
