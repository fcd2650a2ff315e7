/*
 * Main screen activity. On create it stores the installed version name and reads tab selection and
 * options from the intent extras. It may show a real-name dialog or open the gesture lock, and
 * when the app-wide update flag is set on tab 0 it asks the server for the latest version.
 * updata() compares versions segment by segment and either shows the update panel or reveals the
 * first guide overlay. Tapping update plays a GIF, and 2.1 seconds later MyThread posts message 3
 * to myHandler, which starts the APK download. The download reports back through messages 4
 * (progress), 5 (done) and 88 (failure), then opens the installer.
 */
package com.rentato.qianbaofinance;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.UpdateModel;
import com.rentato.qianbaofinance.service.LockService;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.viewmodel.MainViewModel;
import com.rentato.qianbaofinance.widget.indicator.DialogRealName;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	public static final String CON_DEVICE_PATH = "/mnt/sdcard/";
	/**
	 * Installed version name, set in onCreate and compared with the server version in updata(); it
	 * holds the fallback text when package info cannot be read.
	 */
	public static String versiontext = "";
	/**
	 * APK address from the update response that last showed the panel; message 3 downloads from
	 * it.
	 */
	public static String loadurl = "";
	private MainViewModel mainViewModel;
	/**
	 * True during the two seconds after the first back press; mHandler clears it.
	 */
	private boolean isExit;
	/**
	 * Tab to select; with no extras it stays 0.
	 */
	private int index;
	/**
	 * When this extra is 1, the gesture lock is not opened on create.
	 */
	private int xian;
	private int financeIndex;
	public boolean flag;

	public RelativeLayout rl, up_am;
	public ImageView meng1, meng2, meng3, meng4;
	public String guide = "", guide2 = "";
	private TextView include,  up_tv, find_tv;
	private ImageView b_can;
	private Button up_date;
	/**
	 * Set when update is tapped and cleared when the download starts; MyThread posts message 3
	 * only while it is true.
	 */
	private boolean isani=false ;
	private String register = "";
	private DialogRealName realDialog;
	private Activity activity = this;
	/**
	 * Server version from the latest response that differed from the installed one; b_can saves it
	 * as the dismissed version.
	 */
	private String serverVersion = "";
	private GifImageView gifImageView1, gifImageView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		versiontext = getVersion();
		DataUtils.putPreferences("version", versiontext);
		mainViewModel = new MainViewModel(this);
		initContentView(R.layout.activity_main, mainViewModel);
		mainViewModel.setInit();
		// With no extras, every field keeps its default: index 0, xian 0, financeIndex 0 rather
		// than -1, and register "".
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			index = b.getInt("index", 0);
			xian = b.getInt("xian", 0);
			financeIndex = b.getInt("financeIndex", -1);
			register = b.getString("register");
		}
		// getString returns null when the key is missing, hence the null check before comparing.
		if (register != null && register.equals("注册")) {
			realDialog = new DialogRealName(activity);
			realDialog.showDialog();
		}

		flag = DataUtils.getPreferences("isLogin", false);
		String pwd = DataUtils.getPreferences("gesturePwd", "");
		// The lock opens only on a fresh start, not when the activity is being restored, and only
		// if a gesture password is saved.
		if (savedInstanceState == null && !"".equals(pwd)) {
			if (xian != 1) {
				LockService.openLock(pwd);
			}
		}

		rl = (RelativeLayout) findViewById(R.id.g_update);
		up_am = (RelativeLayout) findViewById(R.id.up_am);
		include = (TextView) findViewById(R.id.gra);
		up_tv = (TextView) findViewById(R.id.up_text);
		find_tv = (TextView) findViewById(R.id.find_tv);
		up_date = (Button) findViewById(R.id.b_up);
		up_date.setOnClickListener(this);
		b_can = (ImageView) findViewById(R.id.b_can);
		b_can.setOnClickListener(this);
		meng1 = (ImageView) this.findViewById(R.id.meng1);
		meng1.setOnClickListener(this);
		meng2 = (ImageView) this.findViewById(R.id.meng2);
		meng2.setOnClickListener(this);
		meng3 = (ImageView) this.findViewById(R.id.meng3);
		meng3.setOnClickListener(this);
		meng4 = (ImageView) this.findViewById(R.id.meng4);
		meng4.setOnClickListener(this);
		// Without extras financeIndex is still 0, so setFinanceIndex(0) is called in that case
		// too.
		if (financeIndex != -1) {
			mainViewModel.setFinanceIndex(financeIndex);
		}
		mainViewModel.select(index);
		gifImageView1 = (GifImageView) findViewById(R.id.gif1);
		gifImageView2 = (GifImageView) findViewById(R.id.gif2);

		// b_can clears the flag, so later launches on tab 0 skip the check until the second back
		// press sets it again.
		if (QianbaoApp.isUpdate && index==0) {
			updata();
		}

	}

	/**
	 * Back never reaches super, so the default finish does not run; exit() decides instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private String getVersion() {
		String version = "";
		try {
			PackageManager pm = getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;

		} catch (Exception e) {
			version = "版本号未知";
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected void onResume() {
		super.onResume();

		flag = DataUtils.getPreferences("isLogin", false);
	}

	private void exit() {
		// First press: show a toast and schedule message 0 to reset isExit after 2000 ms. A second
		// press inside that window sets the update flag and exits the app.
		if (!isExit) {
			isExit = true;
			MyDialog.showToast(this, "再按一次退出程序");
			 mHandler.sendEmptyMessageDelayed(0, 2000);
		}
		else{
			QianbaoApp.isUpdate= true;
			QianbaoApp.getInstance().exit();
		}
	}

	/**
	 * Every message here resets isExit; only exit() sends to it.
	 */
	private Handler mHandler=new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			isExit=false;
			return false;
		}

	});

	/**
	 * Errors, unsuccessful responses, matching versions, an installed version that is equal or
	 * newer, and a remind value of "0" all fall back to showing overlay meng1 when guide1 is
	 * non-empty.
	 */
	private void updata() {
		final LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<UpdateModel>() {
			@Override
			public void onError(Request request, String error) {
				String guide1 = getSharedPreferences("gesture", 0).getString("guide1", "");
				if (!"".equals(guide1)) {
					meng1.setVisibility(View.VISIBLE);
					meng1.setImageResource(R.drawable.g_home);
				}
			}

			@Override
			public void onResponse(boolean success, final UpdateModel u, String message) throws IOException {
				if (success) {
						// Identical strings skip the numeric comparison entirely.
						if (!versiontext.equals(u.getVersion())) {
							serverVersion = u.getVersion();
							String v = u.getVersion();
							// 按 . 分段逐段比较数字，缺的段当 0，非数字（如版本号未知）当 0
							String[] oneV = v.split("\\.");
							String[] oneM = versiontext.split("\\.");
							int value = 0;
							int mvalue = 0;
							// The loop stops at the first segment that differs. Example: installed
							// "2.1.0", server "2.1.3" gives 2=2, 1=1, then 0 against 3, so mvalue
							// - value is -3 and the update path runs. Installed "2.1.0" against
							// server "2.1" compares the missing third segment as 0, so the
							// difference is 0 and no update is offered.
							for (int i = 0; i < Math.max(oneV.length, oneM.length) && mvalue == value; i++) {
								// The "0" prefix keeps parseInt from failing when a segment has no
								// digits left after stripping.
								value = i < oneV.length ? Integer.parseInt("0" + oneV[i].replaceAll("\\D", "")) : 0;
								mvalue = i < oneM.length ? Integer.parseInt("0" + oneM[i].replaceAll("\\D", "")) : 0;
							}
							// Zero or more means the installed version is the same as or newer
							// than the server's.
							if (mvalue - value >= 0) {
								String guide1 = getSharedPreferences("gesture", 0).getString("guide1", "");
								if (!"".equals(guide1)) {
									meng1.setVisibility(View.VISIBLE);
									meng1.setImageResource(R.drawable.g_home);
								}
							} else {
								// 强制升级
								if ("1".equals(u.getForceUpdate())) {
									rl.setVisibility(View.VISIBLE);
									// Hiding the cancel button leaves no way to dismiss a forced
									// update.
									b_can.setVisibility(View.GONE);
									loadurl = u.getAppPackageUrl();
									up_tv.setText(u.getVersionInstruction());
									find_tv.setText("发现新版本 " + u.getVersion());
								} else {
									String remind = u.getRemind();
									// Any value other than "0", including null, asks for a
									// reminder.
									if (!"0".equals(remind)) {
										String version = DataUtils.getUpdatePreferences("updateColse", "");
										// If the user already cancelled this exact version, the
										// panel stays hidden until the server reports a different
										// one.
										if (version.equals(u.getVersion())) {
											rl.setVisibility(View.GONE);
										} else {
											rl.setVisibility(View.VISIBLE);
											loadurl = u.getAppPackageUrl();
											up_tv.setText(u.getVersionInstruction());
											find_tv.setText("发现新版本 " + u.getVersion());
										}
									} else {
										String guide1 = getSharedPreferences("gesture", 0).getString("guide1", "");
										if (!"".equals(guide1)) {
											meng1.setVisibility(View.VISIBLE);
											meng1.setImageResource(R.drawable.g_home);
										}
									}
								}
							}
						}else{
							String guide1 = getSharedPreferences("gesture", 0).getString("guide1", "");
							if (!"".equals(guide1)) {
								meng1.setVisibility(View.VISIBLE);
								meng1.setImageResource(R.drawable.g_home);
							}
						}
				}else {
					String guide1 = getSharedPreferences("gesture", 0).getString("guide1", "");
					if (!"".equals(guide1)) {
						meng1.setVisibility(View.VISIBLE);
						meng1.setImageResource(R.drawable.g_home);
					}
				}
			}
		});
		request.version("");
	}

	@Override
	public void onClick(View v) {
		// Tapping a guide overlay sets its guideN entry in the "gesture" preferences to empty; for
		// guide1, updata() and b_can treat that as already seen.
		switch (v.getId()) {

			case R.id.meng1:
				SharedPreferences sharedPreferences1 = getSharedPreferences("gesture", 0);
				SharedPreferences.Editor editor1 = sharedPreferences1.edit();
				editor1.putString("guide1", "");
				// commit writes synchronously, so the cleared value is on disk before the overlay
				// hides.
				editor1.commit();
				meng1.setVisibility(View.GONE);
				break;
			case R.id.meng2:
				SharedPreferences sharedPreferences2 = getSharedPreferences("gesture", 0);
				SharedPreferences.Editor editor2 = sharedPreferences2.edit();
				editor2.putString("guide2", "");
				editor2.commit();
				meng2.setVisibility(View.GONE);
				break;

			case R.id.meng3:
				meng3.setVisibility(View.GONE);
				SharedPreferences sharedPreferences3 = getSharedPreferences("gesture", 0);
				SharedPreferences.Editor editor3 = sharedPreferences3.edit();
				editor3.putString("guide3", "");
				editor3.commit();
				break;
			case R.id.meng4:
				SharedPreferences sharedPreferences4 = getSharedPreferences("gesture", 0);
				SharedPreferences.Editor editor4 = sharedPreferences4.edit();
				editor4.putString("guide4", "");
				editor4.commit();
				meng4.setVisibility(View.GONE);
				break;
			case R.id.b_can:
				// Clearing the flag stops further checks for this session, and saving
				// serverVersion suppresses the non-forced reminder for that version.
				QianbaoApp.isUpdate= false;
				rl.setVisibility(View.GONE);
				String guide1 = getSharedPreferences("gesture", 0).getString("guide1", "");
				DataUtils.putUpdatePreferences("updateColse", serverVersion);
				if (!"".equals(guide1)) {
					meng1.setVisibility(View.VISIBLE);
					meng1.setImageResource(R.drawable.g_home);
				}
				break;
			case R.id.b_up:
				// isani must be true before MyThread wakes, or the download never starts.
				isani=true;
				rl.setVisibility(View.GONE);
				up_am.setVisibility(View.VISIBLE);
				new MyThread().start();
				try {
					GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.aaa);
					// The GIF plays once, during the 2100 ms MyThread waits.
					gifDrawable.setLoopCount(1);
					gifImageView1.setImageDrawable(gifDrawable);
				} catch (Exception e) {
		        	e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Total and received byte counts, written on the OkHttp callback thread and read on the main
	 * thread for message 4.
	 */
	private long FileLength;
	private long DownedFileLength = 0;
	/**
	 * Runs on the main thread. 3 swaps the animation and starts the download, 4 shows progress, 5
	 * hides the overlay, and 88 hides it and shows an error toast.
	 */
	private Handler myHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					try {
						gifImageView1.setVisibility(View.GONE);
						gifImageView2.setVisibility(View.VISIBLE);
						GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.bbb);
						gifImageView2.setImageDrawable(gifDrawable);
					} catch (Exception e) {
						e.printStackTrace();
					}
					down(loadurl);
					isani=false;
					break;
				case 4:
					// Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25, shown as
					// "25%".
					long percent = (DownedFileLength * 100 / FileLength);
					include.setVisibility(View.VISIBLE);
					include.setText(percent + "%");

					break;
				case 5:
					gifImageView2.setVisibility(View.GONE);
					up_am.setVisibility(View.GONE);
					break;

				case 88:
					gifImageView2.setVisibility(View.GONE);
					up_am.setVisibility(View.GONE);
					MyDialog.showToast(MainActivity.this, "访问不了sd卡，请到应用商店去安装！");
					break;
			}
		};
	};
	class MyThread extends Thread{
		@Override
		public void run() {
			try {
				Thread.sleep(2100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// If isani was cleared during the wait, nothing is posted.
			if (isani) {
				Message message = new Message();
				message.what = 3;
				myHandler.sendMessage(message);
			}
		}
	}
	private int len = 0;
	private OkHttpClient client = new OkHttpClient();
	/**
	 * upgradeAPK only builds and enqueues the request, so this thread's catch covers setup
	 * failures such as a malformed URL, not the transfer itself.
	 */
	private void down(final String uri) {
		new Thread() {
			@Override
			public void run() {
				try {
					upgradeAPK(uri);
				} catch (Exception e) {
					Message mess = new Message();
					mess.what = 88;
					myHandler.sendMessage(mess);
					e.printStackTrace();
				}
			}
		}.start();
	}
	public void upgradeAPK(final String url) {
		Request request = new Request.Builder().url(url).build();
		getClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				Message m = Message.obtain();
				m.what = 88;
				myHandler.sendMessage(m);
			}

			@Override
			public void onResponse(Response response) {
				InputStream is = null;
				byte[] buf = new byte[2048];
				FileOutputStream fos = null;
				try {
					// A non-2xx status is turned into an IOException so it takes the same message
					// 88 path as storage and read errors.
					if (!response.isSuccessful()) {
						throw new IOException("HTTP " + response.code());
					}
					is = response.body().byteStream();

					// mkdir
					File tempfile = new File("/sdcard/update");
					if (!tempfile.exists()) {
						// mkdir creates only this one level.
						tempfile.mkdir();
					}

					// create file
					File file = new File("/sdcard/update/qianbao.apk");
					// Opening the stream overwrites any earlier download at this path.
					fos = new FileOutputStream(file);

					FileLength= response.body().contentLength();
					// Each chunk of up to 2048 bytes posts its own message 4, so the percentage is
					// refreshed once per chunk.
					while ((len = is.read(buf))!= -1){
						fos.write(buf, 0, len);
						DownedFileLength += len;
						Message msg = Message.obtain();
						msg.what = 4;
						myHandler.sendMessage(msg);
					}
					fos.flush();
					fos.close();
					is.close();
					Message m = Message.obtain();
					m.what = 5;
					myHandler.sendMessage(m);


					// 打开文件使用一个intent
					String dirPath = "/sdcard/update/qianbao.apk";
					// Opens the package installer on the saved file; FLAG_ACTIVITY_NEW_TASK lets
					// it start outside an activity task.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + dirPath), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} catch (IOException e) {
					System.out.println("devlog000==" + e);
					Message m = Message.obtain();
					m.what = 88;
					myHandler.sendMessage(m);
				} finally {
					// Closes both streams again on every exit path and ignores errors, since the
					// success path may already have closed them.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}

	/**
	 * Replaces the field with the app-wide shared client on every call, so downloads always use
	 * QianbaoApp's client.
	 */
	private OkHttpClient getClient() {
		client = QianbaoApp.getOKClient();
		return client;
	}
}
