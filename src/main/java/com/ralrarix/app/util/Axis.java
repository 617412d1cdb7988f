package com.ralrarix.app.util;

import com.ralrarix.app.MyApplication;

/**
 * 屏幕适配: positions and sizes are designed for a 1080 x 1920 screen and scaled to the real
 * one (MyApplication.width / height).
 */
public class Axis {
	private static final float BASE_WIDTH = 1080f, BASE_HEIGHT = 1920f;
	private static float ratioX = 1, ratioY = 1;

	/** 初始化设置基准坐标数据: takes the ratios from the screen size MyApplication read. */
	public static void init() {
		if (MyApplication.width > 0 && MyApplication.height > 0) {
			ratioX = MyApplication.width / BASE_WIDTH;
			ratioY = MyApplication.height / BASE_HEIGHT;
		}
	}

	/** Design x (plus the begin offset, also in design pixels) in screen pixels. */
	public static int scaleX(int x, float begin) {
		return Math.round((x + begin) * ratioX);
	}

	public static int scaleY(int y, float begin) {
		return Math.round((y + begin) * ratioY);
	}
}
