/*
 * Registers LockScreenReceiver for screen-off and close-system-dialogs broadcasts for as long as
 * the service lives, and offers the static openLock to show the gesture check on top of the
 * current screen. isOnResumeLock is public static state that openLock always clears, before it
 * checks for a gesture password and for a check already on screen.
 */
package com.rentato.qianbaofinance.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.rentato.qianbaofinance.activity.GestureVerifyActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.receiver.LockScreenReceiver;

/**
 * 手势锁: 锁屏或按Home键后(LockScreenReceiver置isOnResumeLock), 页面回到前台时打开手势验证
 */
public class LockService extends Service {
	// 回到前台时是否需要手势验证
	public static boolean isOnResumeLock = false;

	private LockScreenReceiver receiver;

	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new LockScreenReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		// ACTION_CLOSE_SYSTEM_DIALOGS is also broadcast when the Home key is pressed, so Home
		// presses reach the receiver too.
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 已设置手势密码时, 在当前页面之上打开手势验证(验证成功后关闭, 回到当前页面)
	 */
	public static void openLock(String pwd) {
		isOnResumeLock = false;
		if (TextUtils.isEmpty(pwd)) {
			return;
		}
		QianbaoApp app = QianbaoApp.getInstance();
		Activity current = app.getCurrentActivity();
		if (current instanceof GestureVerifyActivity) {
			return;
		}
		Intent intent = new Intent(app, GestureVerifyActivity.class);
		intent.putExtra("type", 1);
		// Starting from the current Activity keeps the check in its task; the application context
		// has no task, so it needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
		if (current != null) {
			current.startActivity(intent);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(intent);
		}
	}
}
