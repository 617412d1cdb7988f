package com.ralrarix.app.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/** Photos go beside the other files of the app on the SD card (see PersonCenterActivity). */
	public static final File SDPATH = new File(Environment.getExternalStorageDirectory(), "my_ralrarix/images");

	/** Saves bm as SDPATH/name.JPEG; a missing or read-only card only logs. */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			SDPATH.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(SDPATH, name + ".JPEG"));
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
