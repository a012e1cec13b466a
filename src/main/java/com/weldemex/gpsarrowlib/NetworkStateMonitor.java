/*
 * Only toggleReceiver registers or unregisters the receiver, which rewrites the public isConnected
 * on each connectivity broadcast; the flag starts false and keeps its last value while
 * unregistered.
 */
package com.weldemex.gpsarrowlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps isConnected up to date from the connectivity broadcasts while its receiver is registered.
 */
public class NetworkStateMonitor {
	public boolean isConnected = false;
	private Context context;
	private boolean receiverRegistered = false;

	public NetworkStateMonitor(Context context) {
		this.context = context;
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// A missing active network counts as disconnected, like one still connecting.
			isConnected = info != null && info.isConnected();
		}
	};

	public void toggleReceiver(boolean enable) {
		// Skipping repeats avoids registering twice or unregistering a receiver never registered,
		// which throws.
		if (enable == receiverRegistered)
			return;
		receiverRegistered = enable;
		if (enable)
			context.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		else
			context.unregisterReceiver(mReceiver);
	}
}
