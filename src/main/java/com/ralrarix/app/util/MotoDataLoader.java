package com.ralrarix.app.util;

import android.os.Handler;

/**
 * Requests of the model-year screen (MotorcycleTypeYearActivity).
 */
public class MotoDataLoader {
	/**
	 * The model years of series mrandid of brand brandid, for any displacement ("0"): the
	 * getCarYear request, answered to handler with arg2. The year request has no type field, so
	 * type is not sent.
	 */
	public static void requestMotoYears(String userid, String pushindex, String brandid, String mrandid, int type,
			Handler handler, int arg2) {
		ConnUtil.getCarYear(userid, pushindex, brandid, mrandid, "0", handler, arg2);
	}
}
