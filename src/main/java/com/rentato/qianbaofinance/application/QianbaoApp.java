/*
 * Holds process-wide state: one static OkHttp client, one Gson instance and one image loader, the
 * flags shared between screens, and two activity lists. onCreate sets the static instance,
 * installs the crash handler, initialises the image loader, may redirect the server URLs, starts
 * the analytics SDK with the device id, and starts LockService. Activities register through
 * addActivity so that getCurrentActivity and exit can reach them. Pages of the real-name flow also
 * register through addRealActivity, so finishRealActivity can close only those.
 */
package com.rentato.qianbaofinance.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.minerix.android.sdk.Minerix;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.service.LockService;
import com.rentato.qianbaofinance.util.CrashHandler;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.view.ViewBindingForView;
import com.squareup.okhttp.OkHttpClient;

import org.robobinding.binder.BinderFactory;
import org.robobinding.binder.BinderFactoryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Application: 页面栈、实名认证流程页面栈、退出、设备号、网络与解析、图片加载、数据绑定、统计
 */
public class QianbaoApp extends Application {
	private static QianbaoApp instance;
	private static OkHttpClient okHttpClient = new OkHttpClient();
	private static Gson gson = new Gson();
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	// 启动时检查一次版本更新
	public static boolean isUpdate = true;
	// 为true时token失效不跳转登录页
	public static boolean istiao = false;
	// token失效过
	public static boolean istoken = false;
	// 手势验证页面已打开
	public static boolean islock = false;
	// 登录或注册后正在设置手势
	public static boolean isGesture = false;

	private List<Activity> activityList = new ArrayList<Activity>();
	private List<Activity> realActivityList = new ArrayList<Activity>();
	private BinderFactory binderFactory;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so any later caller of getInstance sees it.
		instance = this;
		CrashHandler.getInstance().init(this);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// 系统属性qianbao.server指定服务器时, 接口、银行图标与统计都指向它
		String server = System.getProperty("qianbao.server");
		String logUrl = Config.MINERIX_SERVER_URL;
		// For example, with qianbao.server set to h, BASE_URL becomes h, BANK_ICON becomes h +
		// "/bank/" and the analytics URL becomes h + "/log/m/dcs.gif?". An unset or empty property
		// keeps the Config values.
		if (!TextUtils.isEmpty(server)) {
			Config.BASE_URL = server;
			Config.BANK_ICON = server + "/bank/";
			logUrl = server + "/log/m/dcs.gif?";
		}
		Minerix.sharedInstance().init(logUrl, Config.MINERIX_APP_KEY, getIMEI(), Config.MINERIX_MODE);
		startService(new Intent(this, LockService.class));
	}

	public static QianbaoApp getInstance() {
		return instance;
	}

	public static OkHttpClient getOKClient() {
		return okHttpClient;
	}

	public static Gson getGson() {
		return gson;
	}

	/**
	 * 设备号, 为空时生成并保存到key_imei
	 */
	public String getIMEI() {
		String imei = DataUtils.getPreferences("key_imei", "");
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// If ANDROID_ID is also empty, a random UUID is used. Either way the value is saved,
			// so every later call returns it from preferences.
			if (TextUtils.isEmpty(imei)) {
				imei = UUID.randomUUID().toString();
			}
			DataUtils.putPreferences("key_imei", imei);
		}
		return imei;
	}

	public void addActivity(Activity activity) {
		// Entries that are already finishing are pruned before the add, so closed activities do
		// not pile up. The same activity added twice is kept twice.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		activityList.add(activity);
	}

	/**
	 * 当前(最上层未关闭的)页面
	 */
	public Activity getCurrentActivity() {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (!activity.isFinishing()) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * No pruning or duplicate check; this list is emptied only by finishRealActivity or exit.
	 */
	public void addRealActivity(Activity activity) {
		realActivityList.add(activity);
	}

	/**
	 * 关闭实名认证流程的页面
	 */
	public void finishRealActivity() {
		for (Activity activity : realActivityList) {
			activity.finish();
		}
		realActivityList.clear();
	}

	/**
	 * 退出: 关闭所有页面
	 */
	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		// realActivityList is only cleared here; its entries are finished only if they were also
		// in activityList.
		realActivityList.clear();
	}

	public BinderFactory getBinderFactory() {
		// Built on the first call and cached. It registers ViewBindingForView for View and its
		// subclasses.
		if (binderFactory == null) {
			binderFactory = new BinderFactoryBuilder()
					.add(new ViewBindingForView().extend(View.class))
					.build();
		}
		return binderFactory;
	}
}
