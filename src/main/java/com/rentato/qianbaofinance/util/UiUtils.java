/*
 * UI helpers: a click throttle kept in a static timestamp, two regex checks, a dp-to-pixel
 * conversion using the application's display density, and a guard that stops a frame animation
 * only while it runs.
 */
package com.rentato.qianbaofinance.util;

import android.graphics.drawable.AnimationDrawable;

import com.rentato.qianbaofinance.application.QianbaoApp;

/**
 * 界面工具
 */
public class UiUtils {
	private static long lastClickTime;

	/**
	 * 防止连续点击: 距上次点击不足500毫秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// The timestamp changes only on an accepted click, so taps stay rejected until 500 ms
		// after the last accepted one; the first call passes because the field starts at 0.
		if (time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 手机号验证
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 密码只能为字母、数字、下划线
	 */
	public static boolean checkPwd(String pwd) {
		return pwd.matches("^[A-Za-z0-9_]+$");
	}

	public static int dp2px(float dp) {
		float density = QianbaoApp.getInstance().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, which
		// becomes 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 停止帧动画
	 */
	public static void stopAniDrawable(AnimationDrawable drawable) {
		if (drawable != null && drawable.isRunning()) {
			drawable.stop();
		}
	}
}
