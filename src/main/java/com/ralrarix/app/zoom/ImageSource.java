package com.ralrarix.app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image for SubsamplingScaleImageView, named like an asset.
 */
public class ImageSource {
	private final Context context;
	private final String name;

	private ImageSource(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/**
	 * The image by file name: the copy the app saved in its files folder (ImageUtils.saveImage)
	 * if there is one, otherwise the asset of that name.
	 */
	public static ImageSource asset(Context context, String name) {
		return new ImageSource(context, name);
	}

	/** The decoded image, or null when there is none. */
	Bitmap decode() {
		try {
			InputStream in;
			try {
				in = context.openFileInput(name);
			} catch (IOException e) {
				in = context.getAssets().open(name);
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
