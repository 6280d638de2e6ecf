package com.message.ui.utils;

import android.content.Context;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.joysim.kmsgpublic.R;

import java.util.Locale;

/**
 * Map helpers for location messages and sign-out. No geocoding or static-map service exists
 * here: an address is known only for the place the settings name, and the map preview is the
 * marker picture.
 */
public class MapUtil {

	/** The located (gcj02) point in the map's coordinates. */
	public static LatLng ConverterLatLng(LatLng sourceLatLng) {
		return new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(sourceLatLng).convert();
	}

	/** Shows the address of the point: the configured address at the configured place, else the coordinates. */
	public void GetAddress(double lat, double lng, TextView textView) {
		String address = null;
		try {
			if (Math.abs(Double.parseDouble(ConfigUtils.getValue("Location_Lat")) - lat) < 1e-4
					&& Math.abs(Double.parseDouble(ConfigUtils.getValue("Location_Lng")) - lng) < 1e-4) {
				address = ConfigUtils.getValue("Location_Address");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (address == null || address.length() == 0) {
			address = String.format(Locale.CHINA, "纬度%.5f，经度%.5f", lat, lng);
		}
		textView.setText(address);
	}

	/** The image that previews the point in a location message (an image loader URI). */
	public String GetMapURL(Context context, double lat, double lng) {
		return "drawable://" + R.drawable.icon_marka;
	}
}
