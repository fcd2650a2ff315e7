package com.rentato.qianbaofinance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LockScreenReceiver extends BroadcastReceiver {

	/**
	 * Empty body: the broadcast is received and ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	

}
