package com.ralrarix.app.util;

/**
 * Screens that show or hide their "no network" hint; same states as NetworkReceiverImpl.Refresh
 * (1 = connected).
 */
public interface NetworkStateListener {
	public void setNetworkLayoutVisible(int networkState);
}
