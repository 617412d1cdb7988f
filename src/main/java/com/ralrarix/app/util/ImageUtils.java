package com.ralrarix.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Images kept by name in the app's private files folder (getFilesDir).
 */
public class ImageUtils {
	/** The saved image, or null when there is none. */
	public static Bitmap getBitmap(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Saves as JPEG when the name ends in .jpg/.jpeg, otherwise as PNG. */
	public static void saveImage(Context context, String name, Bitmap bitmap) {
		String lower = name.toLowerCase();
		boolean jpeg = lower.endsWith(".jpg") || lower.endsWith(".jpeg");
		try {
			FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
			bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** A copy stretched to exactly width x height. */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
