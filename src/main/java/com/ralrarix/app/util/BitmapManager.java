package com.ralrarix.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralrarix.app.view.DragImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews off the UI thread, with a memory cache shared by all
 * instances. The default drawable (if given) shows while loading and when loading fails.
 */
public class BitmapManager {
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(4);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view should show last; a late answer for an older URL is dropped. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private int defaultRes;

	public BitmapManager() {
	}

	public BitmapManager(int defaultRes) {
		this.defaultRes = defaultRes;
	}

	public void loadBitmap(final String url, final ImageView imageView) {
		imageViews.put(imageView, url == null ? "" : url);
		SoftReference<Bitmap> ref = url == null ? null : cache.get(url);
		Bitmap cached = ref == null ? null : ref.get();
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (defaultRes != 0) {
			imageView.setImageResource(defaultRes);
		}
		if (TextUtils.isEmpty(url)) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = down11loadBitmap(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, new SoftReference<Bitmap>(bitmap));
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** As loadBitmap(String, ImageView), for the zoomable view that needs its activity. */
	public void loadBitmap(String url, DragImageView imageView, Context context) {
		imageView.setmActivity(context);
		loadBitmap(url, (ImageView) imageView);
	}

	/** Downloads an image (blocking); null when the URL cannot be read or is no image. */
	public static Bitmap down11loadBitmap(String url) {
		byte[] data = download(url);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Downloads url (blocking) into getFilesDir under its file name (StringUtil.getFileName), where
	 * StartActivity looks for the advert image. Nothing is written when the download fails.
	 */
	public static void downloadBitmap(Activity activity, String url) {
		byte[] data = download(url);
		if (data == null) {
			return;
		}
		try {
			FileOutputStream out = activity.openFileOutput(StringUtil.getFileName(url), Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
