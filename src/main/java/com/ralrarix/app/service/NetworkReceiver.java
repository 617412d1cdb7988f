/*
 * Listens for connectivity broadcasts, sets the shared MyApplication.isnetwork flag to 1 or 0, and
 * calls Refresh with the same value on every entry in MyApplication.listlayout. A connected state,
 * or a Wi-Fi network that is disconnecting, counts as online. Any other Wi-Fi state, a mobile
 * network that is not connected, or a broadcast with no network info counts as offline.
 */
package com.ralrarix.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrarix.app.MyApplication;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			NetworkInfo networkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (networkInfo != null) {
				// This is checked first, so a connected network of any type counts as online
				// before the type checks below. A non-connected network of another type changes
				// nothing.
				if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {// 联网
					MyApplication.isnetwork = 1;
					for (int i = 0; i < MyApplication.listlayout.size(); i++) {
						MyApplication.listlayout.get(i).Refresh(1);
					}

				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (NetworkInfo.State.DISCONNECTING == networkInfo
							.getState()) {
						MyApplication.isnetwork = 1;
						for (int i = 0; i < MyApplication.listlayout.size(); i++) {
							MyApplication.listlayout.get(i).Refresh(1);
						}
					} else {
						MyApplication.isnetwork = 0;
						for (int i = 0; i < MyApplication.listlayout.size(); i++) {
							MyApplication.listlayout.get(i).Refresh(0);
						}
					}
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
						|| networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					MyApplication.isnetwork = 0;
					for (int i = 0; i < MyApplication.listlayout.size(); i++) {
						MyApplication.listlayout.get(i).Refresh(0);
					}
				}

			} else {
				MyApplication.isnetwork = 0;
				for (int i = 0; i < MyApplication.listlayout.size(); i++) {
					MyApplication.listlayout.get(i).Refresh(0);
				}
				// 没网
			}
		}

	}
}
