package com.ralrarix.app.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class Utils {
	public static interface OnLoadImageListener {
		/** Called on the UI thread; bitmap is null when the image could not be loaded. */
		public void OnLoadImage(Bitmap bitmap, String bitmapPath);
	}

	/** Downloads the image on a worker thread and reports it, with its URL, on the UI thread. */
	public static void onLoadImage(final URL url, final OnLoadImageListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = BitmapManager.down11loadBitmap(url.toString());
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.OnLoadImage(bitmap, url.toString());
					}
				});
			}
		}.start();
	}
}
