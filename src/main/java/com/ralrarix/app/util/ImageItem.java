/*
 * Wraps one picked photo's bitmap in a field with plain get and set access.
 */
package com.ralrarix.app.util;

import android.graphics.Bitmap;

/**
 * One picked photo.
 */
public class ImageItem {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
