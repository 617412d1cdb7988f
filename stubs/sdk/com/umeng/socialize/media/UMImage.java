package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social SDK's share image: holds nothing, nothing is shared here.
 */
public class UMImage {
	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}
}
