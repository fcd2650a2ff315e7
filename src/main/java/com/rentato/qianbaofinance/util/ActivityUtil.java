/*
 * Starts another activity from the given one through a chain of overloads that all end in the
 * seven-argument next. That method builds the intent, chooses between a plain start and a start
 * for result, optionally overrides the transition, and finishes the caller last.
 */
package com.rentato.qianbaofinance.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 页面跳转
 */
public class ActivityUtil {

	public static void next(Activity activity, Class<?> cls) {
		next(activity, cls, null, -1, false);
	}

	public static void next(Activity activity, Class<?> cls, boolean finishSelf) {
		next(activity, cls, null, -1, finishSelf);
	}

	public static void next(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		next(activity, cls, bundle, requestCode, false);
	}

	public static void next(Activity activity, Class<?> cls, Bundle bundle, int requestCode, boolean finishSelf) {
		next(activity, cls, bundle, requestCode, 0, 0, finishSelf);
	}

	/**
	 * @param requestCode 大于0时以startActivityForResult打开, 否则startActivity
	 * @param finishSelf 是否关闭当前页面
	 */
	public static void next(Activity activity, Class<?> cls, Bundle bundle, int requestCode,
			int enterAnim, int exitAnim, boolean finishSelf) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// The shorter overloads pass -1, so they, like a code of 0, fall to startActivity; only a
		// positive code asks for a result.
		if (requestCode > 0) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
		// The four- and five-argument overloads pass 0 for both animations and keep the default
		// transition; this call has to come right after the start to apply to it.
		if (enterAnim != 0 || exitAnim != 0) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
		if (finishSelf) {
			activity.finish();
		}
	}

	/**
	 * 返回(关闭当前页面)
	 */
	public static void goBack(Activity activity) {
		activity.finish();
	}
}
