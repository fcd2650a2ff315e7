/*
 * Shows a launch screen for about 1.5 seconds and then sends the user onward. It asks the server
 * for a splash image and, if the reply succeeds, fades it in over the bundled background. It then
 * schedules navigation: the guide on first launch, marked by flipping a stored flag, and the main
 * screen after that. It also creates the work-order storage directory if it is missing.
 */
package com.rentato.qianbaofinance;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.rentato.qianbaofinance.activity.GuideActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.SplashModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class SplashActivity extends BaseActivity {
	/**
	 * Minimum time in milliseconds the splash stays up before navigation.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1500; // 延迟1.5秒
	private Calendar mCreateTime;

	private ImageView splash_bg;

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splash_bg = (ImageView) findViewById(R.id.splash_bg);
		getsplash();
		// The loading, empty-URI and failure images are all the bundled splash background, so the
		// screen looks the same whether or not the remote image arrives. RGB_565 uses 2 bytes per
		// pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.splash_bg)
				.showImageForEmptyUri(R.drawable.splash_bg)
				.showImageOnFail(R.drawable.splash_bg).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(388)).build();
		// Taken just before goHomeOrLogin, so the elapsed time measured there is near zero and the
		// delay is close to the full 1500 ms.
		mCreateTime = Calendar.getInstance();
		goHomeOrLogin();
		File work_order_list_file_dir = new File(Config.WORKORDER_SDCARD_PATH);
		if (!work_order_list_file_dir.exists()) {
			work_order_list_file_dir.mkdirs();
		}
	}

	private void getsplash() {
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<SplashModel>() {
			@Override
			public void onError(Request request, String e) {

			}

			@Override
			public void onResponse(boolean flag, SplashModel splash,
					String message) throws IOException {
				// A failed reply, or an error, leaves the layout's default background in place.
				if (flag) {
					QianbaoApp.imageLoader.displayImage(splash.getImgUrl(),
							splash_bg, options);
				}
			}
		});
		request.getsplash("01");
	}

	private void goHomeOrLogin() {
		Calendar now = Calendar.getInstance();
		long diff = now.getTime().getTime() - mCreateTime.getTime().getTime();
		// Remaining wait is 1500 minus the time already spent. For example, 200 ms elapsed gives a
		// 1300 ms delay, and anything over 1500 is clamped to 0 so the post runs at once.
		diff = SPLASH_DISPLAY_LENGHT - diff;
		if (diff < 0) {
			diff = 0;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						"first", 0);
				// A missing key reads as false, so a fresh install counts as a first launch. The
				// flag is committed before leaving, so the guide appears only once.
				final boolean notFirstLaunch = sharedPreferences.getBoolean("first",
						false);
				if (!notFirstLaunch) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean("first", true);
					editor.commit();
					Bundle bundle = new Bundle();
					bundle.putBoolean("isFromSplash", true);
					ActivityUtil.next(SplashActivity.this,
							GuideActivity.class, bundle, 0, R.anim.fade_in,
							R.anim.fade_out, true);
				} else {
					ActivityUtil.next(SplashActivity.this,
							MainActivity.class, null, 0, R.anim.fade_in,
							R.anim.fade_out, true);
				}
			}
		}, diff);
	}
}
