/*
 * Broadcast receiver that passes each broadcast it receives to the QuitSignalListener given at
 * construction, along with the context. It does nothing if the listener is null.
 */
package com.evvevik.chief.fso.mtrader.common.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QuitAppSignalReceiver extends BroadcastReceiver {

	public abstract interface QuitSignalListener {
		public abstract void onQuitSignal(Context context);
	}
	
	private QuitSignalListener listener = null;
	
	public QuitAppSignalReceiver(QuitSignalListener listener) {
		this.listener = listener;
	}
	
	public void onReceive(Context context, Intent intent) {
		if (this.listener != null) {
			this.listener.onQuitSignal(context);	
		}
	}
}
