/*
 * Stand-in for the UMeng social SDK (sharing and third-party sign-in; not served by any registry):
 * a shared picture, from a resource or a URL; not kept, since nothing is sent.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resourceId) {
	}

	public UMImage(Context context, String url) {
	}
}
