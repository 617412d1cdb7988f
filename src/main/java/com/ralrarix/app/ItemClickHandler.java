package com.ralrarix.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A picked model year opens the goods list for that vehicle's series (brand and series shown as
 * its label).
 */
public class ItemClickHandler implements AdapterView.OnItemClickListener {
	private final MotorcycleTypeYearActivity activity;

	public ItemClickHandler(Activity activity) {
		this.activity = (MotorcycleTypeYearActivity) activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, GoodsListActivity.class);
		intent.putExtra("carid", activity.mrandId);
		intent.putExtra("carbrand", activity.motoType.getMotoName());
		intent.putExtra("carseries", activity.mrandName);
		activity.startActivity(intent);
	}
}
