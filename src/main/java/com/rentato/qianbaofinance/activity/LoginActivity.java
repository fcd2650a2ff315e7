/*
 * Runs a phone-and-password login screen that can switch to SMS-code login when the server demands
 * it. The phone field shows a masked number, while realNum holds the real digits, rebuilt from
 * each edit by the watcher and realPhoneNum. The login button checks the input, then calls
 * pwdlogin or smslogin depending on needSmsCode. A successful login stores the session in
 * preferences and moves on to a gesture-password screen. Sending an SMS code starts a one-second
 * Timer that posts to mHandler, which shows a 60-second countdown on the resend control.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.LoginModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout smsLayout;
	private TextView secondText;
	private TextView secondContentText;
	private EditText password;
	private EditText username;
	private Button login_button;
	private TextView forget;
	private TextView register;
	private RelativeLayout lv_ver;
	private EditText verify;
	private ImageView eye;
	private RelativeLayout shutdown;
	private String phoneStr;
	private String passStr;
	/**
	 * Tracks whether the password is shown in plain text; the eye button toggles it.
	 */
	private boolean tag = false;
	/**
	 * Set when the server asks for an SMS code; it decides whether the login button calls smslogin
	 * or pwdlogin.
	 */
	private boolean needSmsCode = false;
	private String productId;
	private String guide = "";
	private String oldphone = "";
	private String chao = "";
	private String goback = "";
	private Activity activity = this;
	/**
	 * The phone number the server flagged as needing an SMS code; the watcher shows the code row
	 * only while the field matches it.
	 */
	private String ver_phone;
	private String sms;
	/**
	 * Static, so the time of the last SMS send is shared by every instance of this activity and
	 * the countdown carries over between instances.
	 */
	private static Calendar sendTime;
	private Timer mTimer;
	private int index;
	private int length;

	/**
	 * Holds the unmasked phone number, since the field may show a masked one. The login and SMS
	 * actions read this value, not the field text.
	 */
	private String realNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		productId = getIntent().getStringExtra("productId");
		goback = getIntent().getStringExtra("goback");
		index = getIntent().getIntExtra("index", 0);
		chao = getIntent().getStringExtra("chao");
		initView();
		Minerix.sharedInstance().recordEvent(MinerixEventName.LOGIN_PHONE_PAGE);
	}

	private void initView() {
		smsLayout = (RelativeLayout) findViewById(R.id.layout_sms);
		smsLayout.setOnClickListener(this);
		secondText = (TextView) findViewById(R.id.text_second);
		secondContentText = (TextView) findViewById(R.id.text_second_1);
		password = (EditText) findViewById(R.id.password);
		username = (EditText) findViewById(R.id.username);
		login_button = (Button) findViewById(R.id.login_button);
		login_button.setOnClickListener(this);
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0
						&& password.getText().toString().length() > 0) {
					login_button.setBackgroundResource(R.drawable.btn_redback);
					login_button.setClickable(true);
				} else {
					login_button
							.setBackgroundResource(R.drawable.shape_button);
					login_button.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// A saved phone number is loaded into realNum before the masked text is set. The masking
		// watcher is attached only at the end of initView, so this setText does not replay edits
		// onto realNum.
		oldphone = DataUtils.getIphonePreferences("iphone", "");
		if (!"".equals(oldphone)) {
			realNum = oldphone;
			setPhoneText(oldphone);
			username.setSelection(username.getText().toString().length());
			phoneStr = oldphone;
			length = username.getText().toString().length();
		}
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().length() > 0
						&& username.getText().toString().length() > 0) {
					login_button.setBackgroundResource(R.drawable.btn_redback);
					login_button.setClickable(true);
				} else {
					login_button
							.setBackgroundResource(R.drawable.shape_button);
					login_button.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		verify = (EditText) findViewById(R.id.verify);
		shutdown = (RelativeLayout) findViewById(R.id.shutdown);
		shutdown.setOnClickListener(this);
		forget = (TextView) findViewById(R.id.forget);
		forget.setOnClickListener(this);
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		lv_ver = (RelativeLayout) findViewById(R.id.lv_ver);
		eye = (ImageView) findViewById(R.id.eye);
		eye.setOnClickListener(this);
		username.addTextChangedListener(watcher);
	}

	private void setPhoneText(String phone) {
		// Keeps the first three and the last digits and replaces positions 3 to 6 with stars. For
		// example, 13812345678 becomes 138****5678. The input must have at least 7 characters.
		String phoneStr = phone.substring(0, 3) + "****"
				+ phone.substring(7, phone.length());
		username.setText(phoneStr);

	}

	/**
	 * Replays each edit of the phone field onto realNum, so the real digits stay in step with the
	 * masked text.
	 */
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 删去被替换的before个字符, 再插入新输入的count个字符(粘贴、选中删除或替换)
			length = s.toString().length();
			// Deleting at the same start index before times removes the whole replaced range,
			// because each removal shifts the later characters left. For example, selecting 2
			// characters at index 3 and typing 9 gives two deletes at index 3 and then an insert
			// of "9" at index 3.
			for (int i = 0; i < before; i++) {
				realPhoneNum(start, "delete", "");
			}
			if (count > 0) {
				String added = s.toString().substring(start, start + count);
				realPhoneNum(start, "add", added);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// 获取输入的手机号
			phoneStr = username.getText().toString().trim();
			// Shows the SMS-code row and requires a code only while the field text equals the
			// flagged number; any other text hides the row and goes back to password login.
			if (!phoneStr.equals(ver_phone)) {
				lv_ver.setVisibility(View.GONE);
				needSmsCode = false;
			} else {
				lv_ver.setVisibility(View.VISIBLE);
				needSmsCode = true;
			}
		}
	};

	/**
	 * Changes realNum by one step. "delete" removes the single character at start, and "add"
	 * inserts addwhat at start. Any other flag leaves realNum unchanged.
	 */
	public void realPhoneNum(int start, String flag, String addwhat) {
		if (flag.equals("delete")) {

			StringBuffer buffer = new StringBuffer(realNum);
			realNum = buffer.deleteCharAt(start).toString();
		} else if (flag.equals("add")) {
			StringBuffer buffer = new StringBuffer(realNum);
			buffer.insert(start, addwhat);
			realNum = buffer.toString();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.eye:
			if (!tag) {
				eye.setImageResource(R.drawable.eye_on);
				password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				tag = true;
			} else {
				eye.setImageResource(R.drawable.eye_off);
				password.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				tag = false;
			}
			password.setSelection(password.getText().toString().length());
			break;
		case R.id.layout_sms:
			// Sends the code to the real number, not the masked text.
			phoneStr = realNum;
			sendSmsCode();
			break;
		case R.id.shutdown:
			if (!UiUtils.isFastDoubleClick()) {
				// Closing the screen goes back to the product detail if a product id came in the
				// intent. Otherwise it opens MainActivity on index 2 if chao was given, or else
				// returns to the current activity via goBack.
				if (!"".equals(productId) && productId != null) {
					Bundle b = new Bundle();
					b.putString("productId", productId);
					ActivityUtil.next(activity, ProductDetailActivity.class, b,
							-1, true);
				} else if (!"".equals(chao) && chao != null) {
					Bundle b = new Bundle();
					b.putInt("index", 2);
					ActivityUtil.next(activity, MainActivity.class, b, -1, true);
				} else {
					ActivityUtil.goBack(app.getCurrentActivity());
				}
			}
			break;
		case R.id.login_button:
			if (!UiUtils.isFastDoubleClick()) {
				Minerix.sharedInstance().recordEvent(MinerixEventName.LOGIN);
				passStr = password.getText().toString().trim();
				// Checks run in this order: empty number, mobile format, password length of 6 to
				// 20, then the allowed characters. Only the first failing check shows a toast.
				phoneStr = realNum;
				if ("".equals(phoneStr)) {
					MyDialog.showToast(this, "手机号不能为空！");
				} else if (!UiUtils.isMobileNO(phoneStr)) {
					MyDialog.showToast(this, "请输入合法手机号！");
				} else if (passStr.length() < 6 || passStr.length() > 20) {
					MyDialog.showToast(this, "请输入6~20位的登录密码");
				} else if (!UiUtils.checkPwd(passStr)) {
					MyDialog.showToast(this, "密码为字母、数字、下划线");
				} else {
					// The code row is shown again and the code is read here, because smslogin
					// sends the sms field along with the phone and password.
					if (needSmsCode) {
						lv_ver.setVisibility(View.VISIBLE);
						sms = verify.getText().toString().trim();
						smslogin();
					} else {
						pwdlogin();
					}
				}
			}
			break;
		case R.id.forget:
			if (!UiUtils.isFastDoubleClick()) {
				ActivityUtil.next(this, ForgetActivity.class);
			}
			break;
		case R.id.register:
			if (!UiUtils.isFastDoubleClick()) {
				ActivityUtil.next(this, RegisterActivity.class);
				break;
			}
		}
	}

	/*
	 * 网络请求-----
	 */
	private void pwdlogin() {
		// Password login. On success it stores the token, member id, login flag, phone and
		// password in preferences.
		final LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<LoginModel>() {
			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean flag, LoginModel loginModel,
					String message) throws IOException {
				if (flag == true) {
					DataUtils.putPreferences("token",
							loginModel.getToken());
					DataUtils.putPreferences("memberId",
							loginModel.getMemberId());
					DataUtils.putPreferences("isLogin", true);
					String pwd = DataUtils.getPreferences("gesturePwd","");
					DataUtils.putIphonePreferences("iphone", phoneStr);
					DataUtils.putPassWordPreferences("password", passStr);
					// A stored gesture password leads to the verify screen; with none, isGesture
					// is set and the edit screen opens to create one, with the phone and index
					// passed along.
					if(!"".equals(pwd)){
						Bundle b = new Bundle();
						b.putString("productId", productId);
						b.putString("goback", goback);
						ActivityUtil.next(activity,
								GestureVerifyActivity.class, b, -1, true);
					}else{
						Bundle b = new Bundle();
						b.putString("productId", productId);
						b.putString("goback", goback);
						b.putString("phone", phoneStr);
						b.putInt("index", index);
						QianbaoApp.isGesture = true;
						ActivityUtil.next(activity, GestureEditActivity.class,
								b, -1, true);
					}
				} else {
					// This code, or the message asking for an SMS code, switches the screen into
					// SMS mode and records which number needs the code. That makes the next login
					// attempt call smslogin.
					if (message.equals("10000019")) {
						needSmsCode = true;
						lv_ver.setVisibility(View.VISIBLE);
						ver_phone = phoneStr;
						MyDialog.showToast(LoginActivity.this, "密码输错三次以上需要验证码");
					} else {

						if ("请填写短信验证码".equals(message)) {
							needSmsCode = true;
							lv_ver.setVisibility(View.VISIBLE);
							ver_phone = phoneStr;
						}
						MyDialog.showToast(LoginActivity.this, message);
					}
				}
			}
		});
		request.login(phoneStr, passStr);
		// The progress dialog is shown after the request is started.
		MyDialog.showProgressDialog(this);
	}

	/*
	 * 网络请求-----
	 */
	private void smslogin() {
		// SMS login. It stores the session the same way as pwdlogin and also passes guide to the
		// gesture edit screen.
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<LoginModel>() {

			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean flag, LoginModel loginModel,
					String message) throws IOException {
				// A null model means no usable session, so only the server message is shown
				// whatever the flag is.
				if (loginModel == null) {
					MyDialog.showToast(LoginActivity.this, message);
				} else {
					if (flag == true) {
						DataUtils.putPreferences("token",
								loginModel.getToken());
						DataUtils.putPreferences("memberId",
								loginModel.getMemberId());
						DataUtils.putPreferences("isLogin", true);
						String pwd = DataUtils.getPreferences("gesturePwd","");
						DataUtils.putIphonePreferences("iphone", phoneStr);
						DataUtils.putPassWordPreferences("password", passStr);
						
						if(!"".equals(pwd)){
							Bundle b = new Bundle();
							b.putString("productId", productId);
							b.putString("goback", goback);
							ActivityUtil.next(activity,
									GestureVerifyActivity.class, b, -1, true);
						}else{
							Bundle b = new Bundle();
							b.putString("productId", productId);
							b.putString("goback", goback);
							b.putString("phone", phoneStr);
							b.putInt("index", index);
							b.putString("guide", guide);
							QianbaoApp.isGesture = true;
							ActivityUtil.next(activity,
									GestureEditActivity.class, b, -1, true);
						}

						
					} else {
						MyDialog.showToast(LoginActivity.this, message);
					}

				}
			}
		});

		request.smslogin(phoneStr, passStr, sms);
		MyDialog.showProgressDialog(this);
	}

	/*
	 * 网络请求------
	 */
	private Dialog dialog;

	private void sendSmsCode() {
		// The loading dialog is closed in both callbacks. The countdown starts only on success,
		// and sendTime is recorded first so that the handler's first tick counts from it.
		dialog = MyDialog.createLoadingDialog(this, "发送中...");
		dialog.show();
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<String>() {
			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, String result, String message)
					throws IOException {
				dialog.dismiss();
				if (flag == true) {
					sendTime = Calendar.getInstance();
					startTimer();
				} else {
					MyDialog.showToast(LoginActivity.this, message);
				}
			}

		});

		request.sendSMS(phoneStr);
		MyDialog.showProgressDialog(this);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				if (sendTime != null) {
					Calendar currentTime = Calendar.getInstance();
					// Works in whole seconds since the send. For example, a send at 100 s and a
					// tick at 115 s give diff 15, so the control shows "45s" and cannot be
					// clicked.
					int diff = (int) (currentTime.getTimeInMillis() / 1000 - sendTime
							.getTimeInMillis() / 1000);
					// A negative diff, from the clock going backwards, or a diff of 60 or more
					// falls through, which re-enables resend and stops the timer.
					if (diff < 60 && diff >= 0) {
						diff = 60 - diff;
						secondText.setText(diff + "s");
						secondContentText.setText("后可重发");
						smsLayout.setClickable(false);
						return;
					}

				}
				secondText.setText("");
				secondContentText.setText("重新获取");
				smsLayout.setClickable(true);
				if (mTimer != null) {
					mTimer.cancel();
				}
			} else if (mTimer != null) {
				mTimer.cancel();
			}
		}

	};

	/**
	 * Fires at once and then every 1000 ms. The TimerTask runs on the Timer's own thread, so it
	 * only posts a message, and the views are changed in mHandler on the thread that created the
	 * handler.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	// 手机物理返回键，返回上一层
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = false;
			// Handles the back key the same way as the close button, but also passes xian = 1 to
			// MainActivity. It returns false for the back key and passes every other key to the
			// superclass.
			if (!"".equals(productId) && productId != null) {
				Bundle b = new Bundle();
				b.putString("productId", productId);
				ActivityUtil.next(activity, ProductDetailActivity.class, b, -1,
						true);
			} else if (!"".equals(chao) && chao != null) {
				Bundle b = new Bundle();
				b.putInt("index", 2);
				b.putInt("xian", 1);
				ActivityUtil.next(activity, MainActivity.class, b, -1, true);
			} else {
				ActivityUtil.goBack(app.getCurrentActivity());
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

}
