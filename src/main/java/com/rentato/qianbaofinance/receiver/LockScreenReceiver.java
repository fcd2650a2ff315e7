package com.rentato.qianbaofinance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentato.qianbaofinance.service.LockService;

public class LockScreenReceiver extends BroadcastReceiver {

	/**
	 * Screen off, or the home key (system dialogs closed for "homekey"): the next screen that
	 * resumes opens the gesture lock.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)
				|| (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
						&& "homekey".equals(intent.getStringExtra("reason")))) {
			LockService.isOnResumeLock = true;
		}
	}
	

}
