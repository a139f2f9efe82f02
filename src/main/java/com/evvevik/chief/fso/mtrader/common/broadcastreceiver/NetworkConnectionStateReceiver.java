/*
 * Broadcast receiver that, on each broadcast, fetches the connectivity service and queries the
 * Wi-Fi and mobile network info.
 */
package com.evvevik.chief.fso.mtrader.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkConnectionStateReceiver extends BroadcastReceiver {
	
	public NetworkConnectionStateReceiver() {
		super();
	}
	
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}
}
