/*
 * Pairs an in-memory Android Bitmap with an int type. The bitmap is held by reference, not copied.
 */
package com.ralrarix.app.bean;

import android.graphics.Bitmap;

/**
 * 需求图片
 */
public class DemandBan {

	private Bitmap bitmap;
	private int type;

	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
