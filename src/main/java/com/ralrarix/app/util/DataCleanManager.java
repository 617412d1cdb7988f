package com.ralrarix.app.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * 缓存: the files the app keeps in getFilesDir (downloaded adverts, scaled images).
 */
public class DataCleanManager {
	/** Size of everything under file, as "12.34KB" / "MB" / "GB". */
	public static String getCacheSize(File file) {
		double kb = size(file) / 1024.0;
		if (kb < 1024) {
			return String.format(Locale.US, "%.2fKB", kb);
		}
		double mb = kb / 1024;
		return mb < 1024 ? String.format(Locale.US, "%.2fMB", mb) : String.format(Locale.US, "%.2fGB", mb / 1024);
	}

	/** Deletes everything under getFilesDir. */
	public static void cleanFiles(Context context) {
		File[] files = context.getFilesDir().listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
	}

	private static long size(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long total = 0;
		for (File f : files) {
			total += size(f);
		}
		return total;
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
