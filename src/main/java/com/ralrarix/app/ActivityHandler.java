/*
 * Turns the reply to the model-year request into rows of MotorcycleTypeYearActivity. It reads and
 * writes that activity's loadingLayout, years list and adapter directly, so it must be built with
 * that activity and run on its main looper.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralrarix.app.bean.Motoyearban;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills MotorcycleTypeYearActivity's year list from the reply tagged 100 (getCarYear:
 * data.year rows of id and name).
 */
public class ActivityHandler extends Handler {
	private final MotorcycleTypeYearActivity activity;

	public ActivityHandler(Activity activity, Looper looper) {
		super(looper);
		// The cast fails here, at construction, if any other Activity is passed in.
		this.activity = (MotorcycleTypeYearActivity) activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		// Messages with another arg2 tag are ignored, so other requests can post to the same
		// looper without effect.
		if (msg.arg2 != 100) {
			return;
		}
		activity.loadingLayout.setVisibility(View.GONE);
		// arg1 1: the server answered, so the network hint goes away
		activity.setNetworkLayoutVisible(msg.arg1);
		// Any arg1 other than 1 carries the error text in obj, which is shown as is.
		if (msg.arg1 != 1) {
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(msg.obj.toString());
			if (json.getInt("status") == 1) {
				JSONArray year = json.getJSONObject("data").getJSONArray("year");
				// Cleared only once a reply with status 1 is parsed, so a failed reply leaves the
				// old rows in place.
				activity.years.clear();
				for (int i = 0; i < year.length(); i++) {
					JSONObject obj = year.getJSONObject(i);
					// Rows whose name is blank after trimming are skipped, so the list can be
					// shorter than data.year.
					if (obj.getString("name").trim().length() > 0) {
						Motoyearban mb = new Motoyearban();
						mb.setId(obj.getString("id"));
						mb.setName(obj.getString("name"));
						activity.years.add(mb);
					}
				}
				activity.adapter.notifyDataSetChanged();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when status is not 1 or the reply cannot be parsed; the year list is left
		// unchanged.
		Toast.makeText(activity, R.string.networkerror, Toast.LENGTH_LONG).show();
	}
}
