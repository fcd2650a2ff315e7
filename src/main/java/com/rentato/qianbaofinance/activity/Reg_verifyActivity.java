/*
 * Second step of registration: it shows a masked phone number, asks the server for an SMS code as
 * soon as the views are built, and then submits the phone number, password and code to register.
 * After a successful SMS send, the send time goes into a static Calendar and a one-second Timer
 * starts. Each tick of that Timer posts to mHandler, which on the main thread redraws the
 * countdown and locks or unlocks the resend area. After a successful registration, the token,
 * member id, login flag, phone and password are written to preferences and the gesture-password
 * screen opens.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.RegisterModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class Reg_verifyActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout smsLayout;
	private EditText password, identify;
	private TextView user, user2, phone_text, secondText, secondContentText;
	/**
	 * True while the password field shows plain text; the eye icon flips it.
	 */
	private boolean tag = false;
	private Button next;
	private ImageView eye;
	private ImageView agree;
	/**
	 * Starts true, so the agreement box begins checked; the next button refuses to register while
	 * it is false.
	 */
	private boolean isagree = true;
	private String phone;
	private String identifyCode;
	private String passStr;
	private Timer mTimer;
	private Dialog dialog;
	/**
	 * Static, so the send time outlives this activity instance; mHandler measures the countdown
	 * from the last successful send in the process.
	 */
	private static Calendar sendTime;
	private String register = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_verify);
		// Reads "phone" and "register" from the launching extras; phone must be set before
		// initView, which masks it and sends the SMS to it.
		Bundle bundle = getIntent().getExtras();
		phone = bundle.getString("phone");
		register = bundle.getString("register");
		initTitle("注册");
		setIconBack();
		initView();
	}

	private void initView() {
		smsLayout = (RelativeLayout) findViewById(R.id.layout_sms);
		smsLayout.setOnClickListener(this);
		secondText = (TextView) findViewById(R.id.text_second);
		secondContentText = (TextView) findViewById(R.id.text_second_1);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		// Tapping the root layout hides the keyboard of whichever field has focus, then leaves the
		// screen with RESULT_CANCELED.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (identify.hasFocus()) {
					imm.hideSoftInputFromWindow(identify.getWindowToken(), 0); // 强制隐藏键盘
				} else if (password.hasFocus()) {
					imm.hideSoftInputFromWindow(password.getWindowToken(), 0); // 强制隐藏键盘
				}

				setResult(RESULT_CANCELED);
				ActivityUtil.goBack(app.getCurrentActivity());
			}
		});
		password = (EditText) findViewById(R.id.password);
		identify = (EditText) findViewById(R.id.edit);
		user = (TextView) findViewById(R.id.user);
		user.setText("《钱包理财用户协议》");
		user.setOnClickListener(this);
		user2 = (TextView) findViewById(R.id.user2);
		user2.setText("《钱包理财出借咨询与服务协议》");
		user2.setOnClickListener(this);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		agree = (ImageView) findViewById(R.id.iv);
		agree.setOnClickListener(this);
		phone_text = (TextView) findViewById(R.id.phone_text);
		setPhoneText(phone);
		eye = (ImageView) findViewById(R.id.eye);
		eye.setImageResource(R.drawable.eye_off);
		eye.setOnClickListener(this);

		// The code is requested without a tap; smsLayout and both countdown text views are already
		// found here, because the timer's handler writes to them.
		sendSmsCode();
		MyDialog.dismissProgressDialog();
	}

	/**
	 * The loading dialog is dismissed on both error and response; only a successful response
	 * records sendTime and starts the countdown, so a failed send leaves the resend area as it
	 * was.
	 */
	private void sendSmsCode() {
		dialog = MyDialog.createLoadingDialog(this, "发送中...");
		dialog.show();
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<String>() {

			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean success, String model, String err) throws IOException {
				dialog.dismiss();
				if (success) {
					sendTime = Calendar.getInstance();
					startTimer();
				} else {
					MyDialog.showToast(Reg_verifyActivity.this, err);
				}
			}
		});
		request.sendSMS(phone);
	}

	/**
	 * 按规则修改手机号码显示部分内容
	 *
	 * @param phone
	 *            手机号码
	 */
	private void setPhoneText(String phone) {
		// Keeps the first three characters and everything from index 7, e.g. "13812345678" becomes
		// "138****5678"; the input must be at least seven characters long.
		String phoneStr = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
		phone_text.setText("“" + phoneStr + "”");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv:
			if (isagree == true) {
				agree.setImageResource(R.drawable.icon_nochoosed);
				isagree = false;
			} else {
				agree.setImageResource(R.drawable.icon_choosed);
				isagree = true;
			}
			break;
		case R.id.eye:
			if (!tag) {
				eye.setImageResource(R.drawable.eye_on);
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				tag = true;
			} else {
				eye.setImageResource(R.drawable.eye_off);
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				tag = false;
			}
			// Moves the cursor to the end after switching the transformation, so typing continues
			// after the last character.
			password.setSelection(password.getText().toString().length());
			break;

		case R.id.next:

			if (!UiUtils.isFastDoubleClick()) {
				identifyCode = identify.getText().toString().trim();
				if ("".equals(identifyCode)) {
					MyDialog.showToast(this, "验证码不能为空！");
					return;
				}
				passStr = password.getText().toString().trim();
				// Checks run in order on the trimmed text: length 6 to 20, then reject all digits,
				// all letters or all underscores, then Utils.checkPwd, then the agreement box;
				// e.g. "abc123" passes the first four and then depends on checkPwd.
				if (passStr.length() < 6 || passStr.length() > 20) {
					MyDialog.showToast(this, "请输入6~20位的登录密码！");
				} else if (passStr.matches("[0-9]+")) {
					MyDialog.showToast(this, "密码为字母、数字、下划线至少2种元素组成");
				} else if (passStr.matches("[a-zA-Z]+")) {
					MyDialog.showToast(this, "密码为字母、数字、下划线至少2种元素组成");
				} else if (passStr.matches("[_]+")) {
					MyDialog.showToast(this, "密码为字母、数字、下划线至少2种元素组成");
				} else if (!Utils.checkPwd(passStr)) {
					MyDialog.showToast(this, "密码为字母、数字、下划线");
				} else if (!isagree) {
					MyDialog.showToast(this, "没有同意《钱包用户协议》！");
				} else {
					register(passStr);
				}
			}
			break;
		case R.id.layout_sms:
			// 获取短信
			sendSmsCode();
			break;
		case R.id.user:
			if (!UiUtils.isFastDoubleClick()) {
				Bundle bundle1 = new Bundle();
				bundle1.putString("from", "钱包理财用户协议");
				ActivityUtil.next(this, H5Activity.class,bundle1,-1);
			}
			break;
		case R.id.user2:
			if (!UiUtils.isFastDoubleClick()) {
				Bundle bundle2 = new Bundle();
				bundle2.putString("from", "钱包理财出借咨询与服务协议");
				ActivityUtil.next(this, H5Activity.class,bundle2,-1);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 *
	 * @param passStr
	 *            密码
	 */
	private void register(final String passStr) {
		// Errors are ignored and a failed response only shows its message; a success saves the
		// session and replaces this screen with the gesture screen.
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<RegisterModel>() {

			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean success, RegisterModel model, String err) throws IOException {
				if (success) {
					MyDialog.showToast(Reg_verifyActivity.this, "注册成功！");
					DataUtils.putPreferences("token", model.getToken());
					DataUtils.putPreferences("memberId", model.getMemberId());
					DataUtils.putPreferences("isLogin", true);
					DataUtils.putIphonePreferences("iphone", phone);
					DataUtils.putPassWordPreferences("password", passStr);
					QianbaoApp.isGesture = true;
					// 跳转到手势密码页
					Bundle bundle = new Bundle();
					// Forwards the flag only when it equals the value RegisterActivity puts in the
					// extras.
					if (register!=null&&register.equals("注册")) {
						bundle.putString("register", register);
					}
					ActivityUtil.next(Reg_verifyActivity.this, GestureEditActivity.class,bundle,-1,true);
				} else {
					MyDialog.showToast(Reg_verifyActivity.this, err);
				}
			}
		});
		request.register(phone, passStr, identifyCode);
	}

	/**
	 * Built on the main thread, so handleMessage runs there and can touch views that the Timer
	 * thread must not.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				if (sendTime != null) {
					// Both times are cut to whole seconds before subtracting; e.g. sent at 100 s,
					// now 115 s gives dif 15 and shows "45s".
					int dif = (int) (Calendar.getInstance().getTimeInMillis() / 1000 - sendTime.getTimeInMillis() / 1000);
					// At 60 seconds or more, or a negative difference when the clock moves back,
					// control falls through to the reset below.
					if (dif < 60 && dif >= 0) {
						dif = 60 - dif;
						secondText.setText(dif + "s");
						secondContentText.setText("后可重发");
						smsLayout.setClickable(false);
						return;
					}
				}
				secondText.setText("");
				secondContentText.setText("重新获取");
				smsLayout.setClickable(true);
				// Stops the ticks once the countdown ends; a finishing activity also cancels the
				// timer, so no further messages arrive.
				if (mTimer != null) {
					mTimer.cancel();
				}
			} else if (mTimer != null) {
				mTimer.cancel();
			}
		}
	};

	/**
	 * Delay 0 draws the first tick at once, then every 1000 ms; the TimerTask only posts a
	 * message, because it runs on the Timer's own thread.
	 */
	private void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}
}
