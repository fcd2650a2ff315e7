/*
 * Base for the app's screens, which must call super.onCreate first because the manager and app
 * fields are set there. Lifecycle callbacks forward to two analytics SDKs, and onResume can reopen
 * the gesture lock. Helpers fill a shared title bar by view id, bind layouts to view models
 * through the application's robobinding factory, and overlay tagged fragments. tagSet keeps
 * fragment tags in the order showFragment last touched them, and onBackPressed walks that order to
 * close the newest visible overlay before falling back to normal back handling.
 */
package com.rentato.qianbaofinance.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.service.LockService;
import com.rentato.qianbaofinance.util.DataUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedHashSet;

import org.robobinding.ViewBinder;
import org.robobinding.binder.BinderFactory;

/**
 * 1. 初始化基类activity 2. 包含标题与返回按钮
 * 
 * @Title:BaseActivity
 */
public abstract class BaseActivity extends FragmentActivity {
	/**
	 * Null until onCreate runs, so the fragment helpers and onBackPressed depend on that call
	 * having happened.
	 */
	public FragmentManager manager;
	public Context context;
	/**
	 * Each of initRight and hideRight looks this up again, so it holds the view only after one of
	 * them has run.
	 */
	public ImageView ivRight;
	// 初始化数据模块
	public QianbaoApp app;
	// 按显示顺序保存，返回键关闭最后显示的那个
	private HashSet<String> tagSet = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		manager = getSupportFragmentManager();
		app = QianbaoApp.getInstance();
		app.addActivity(this);
	}

	/**
	 * 初始化标题
	 */
	public void initTitle(String title) {
		// The current layout must contain R.id.base_title, and setContentView must already have
		// run; otherwise findViewById returns null and setText throws.
		TextView titleTx = (TextView) findViewById(R.id.base_title);
		titleTx.setText(title);
	}

	public void initRight() {
		ivRight = (ImageView) findViewById(R.id.right);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.drawable.share_button);
	}

	public void hideRight() {
		ivRight = (ImageView) findViewById(R.id.right);
		ivRight.setVisibility(View.GONE);
	}

	/**
	 * 初始化返回按钮
	 */
	public void setIconBack() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title bar's back area reports RESULT_CANCELED to a caller that started this
				// activity for a result, and bypasses the fragment handling in onBackPressed.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The default is an empty string when no gesture password is stored, and that value is
		// passed on unchanged.
		String pwd = DataUtils.getPreferences("gesturePwd", "");
		AVAnalytics.onResume(this);
		if (LockService.isOnResumeLock) {
			LockService.openLock(pwd);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	/**
	 * 加载页面(robobinding)
	 * 
	 * @param layoutResourceId
	 * @param viewModel
	 */
	public void initContentView(int layoutResourceId, Object viewModel) {
		// Used in place of setContentView, and depends on app having been set in onCreate.
		ViewBinder viewBinder = createViewBinder();
		View rootView = viewBinder.inflateAndBind(layoutResourceId, viewModel);
		setContentView(rootView);
	}

	private ViewBinder createViewBinder() {
		BinderFactory binderFactory = getBinderFactory();
		return binderFactory.createViewBinder(this);
	}

	private BinderFactory getBinderFactory() {
		return app.getBinderFactory();
	}

	/**
	 * countly统计插件
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Minerix.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Minerix.sharedInstance().onStop(this);
	}

	@Override
	public void onBackPressed() {
		// In tag order, tags whose fragment is missing or hidden are collected for removal. The
		// last tag is closed only if its fragment is visible. For [A, B] with both visible, B is
		// closed and tagSet becomes [A]. For [A, B] with only A visible, B is pruned, A stays open
		// and the press is consumed.
		if (tagSet.size() > 0) {
			int i = 0;
			boolean hasShow = false;
			HashSet<String> removeList = new HashSet<String>();
			for (String tag : tagSet) {
				Fragment prev = manager.findFragmentByTag(tag);
				if (prev != null && prev.isVisible()) {
					hasShow = true;
					if (i == tagSet.size() - 1) {
						removeList.add(tag);
						closeFragment(tag);
						break;
					}
					i++;
				} else {
					i++;
					removeList.add(tag);
				}
			}
			if (hasShow) {
				if (removeList.size() > 0) {
					for (String tag : removeList) {
						tagSet.remove(tag);
					}
				} else {
					super.onBackPressed();
					tagSet.clear();
				}
			} else {
				super.onBackPressed();
				tagSet.clear();
			}
		} else {
			super.onBackPressed();
			tagSet.clear();
		}

	}

	/**
	 * 加载Fragment
	 * 
	 * @param tag
	 * @param layoutId
	 * @param fragment
	 */
	public void showFragment(String tag, int layoutId, Fragment fragment) {
		// Removing and re-adding moves an existing tag to the end of the LinkedHashSet, making it
		// the newest. This happens before the guards, so a tag is recorded even when nothing is
		// shown, and onBackPressed later prunes it.
		tagSet.remove(tag);
		tagSet.add(tag);
		if (isFinishing()) {
			return;
		}
		if (fragment == null || TextUtils.isEmpty(tag)) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_from_bottom);
		Fragment prev = manager.findFragmentByTag(tag);
		// Removes a same-tag fragment that may sit in another container, which replace alone would
		// leave in place.
		if (prev != null) {
			ft.remove(prev);
		}
		// A layoutId of 0 or below falls back to base_extra_layout. commitAllowingStateLoss lets
		// this run after state is saved, but the change can then be lost on restore.
		ft.replace(layoutId <= 0 ? R.id.base_extra_layout : layoutId, fragment,
				tag).commitAllowingStateLoss();
	}

	/**
	 * 关闭Fragment
	 * 
	 * @param tag
	 */
	public void closeFragment(String tag) {
		// tagSet is left untouched here. A tag closed this way is dropped by onBackPressed once
		// its fragment is no longer visible.
		if (isFinishing()) {
			return;
		}
		FragmentTransaction ft = manager.beginTransaction();
		Fragment prev = manager.findFragmentByTag(tag);
		if (prev != null) {
			ft.remove(prev).commitAllowingStateLoss();
		}
		// showFragment never adds to the back stack, so this pop only affects entries pushed by
		// other code.
		if (manager.getBackStackEntryCount() > 0) {
			manager.popBackStackImmediate();
		}
	}

	/**
	 * Holds the activity only weakly. The base handleMessage returns early when that activity is
	 * gone or finishing, and otherwise does nothing.
	 */
	public class WYBaoHandler extends Handler {
		private WeakReference<Activity> activities = null;

		public WYBaoHandler(Activity activity) {
			activities = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (activities.get() == null) {
				return;
			} else {
				if (activities.get().isFinishing()) {
					return;
				}
			}
		}
	}
}
