/*
 * Collects the SMS code and a login password for the phone number passed in the launching extras,
 * then signs the user in. On open it requests an SMS code. When that send succeeds, it starts a
 * once-per-second Timer that posts to mHandler, which drives a 60-second resend countdown from the
 * static sendTime. Pressing next validates the code and password locally, then chains two
 * requests: loginPwd submits phone, password and code, and only its success triggers pwdlogin.
 * pwdlogin stores the session in preferences and routes to a gesture screen.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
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
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.LoginModel;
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

public class VerifyActivity extends BaseActivity implements View.OnClickListener {
	private TextView secondText, secondContentText, phone_text;
	private RelativeLayout smsLayout;
	private Timer mTimer;
	/**
	 * Static, so it outlives this activity instance and is shared by every instance. It is set
	 * only when a send succeeds, and the handler treats null as "nothing sent yet".
	 */
	private static Calendar sendTime;
	private EditText edit, password;
	private Dialog dialog;
	private String phone, passStr, identifyCode;
	private ImageView eye;
	private Button next;
	/**
	 * True while the password is shown in plain text; it starts false to match the eye_off icon
	 * and masked field set in initView.
	 */
	private boolean tag = false;
	private String productId = "";
	private Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verfiy);
		Bundle b = this.getIntent().getExtras();
		// The phone must be read before initView, because setPhoneText and sendSmsCode both use it
		// there. The extras must carry a "phone" entry.
		phone = b.getString("phone");
		initView();
		productId = b.getString("productId");
	}

	private void initView() {
		smsLayout = (RelativeLayout) findViewById(R.id.layout_sms);
		smsLayout.setOnClickListener(this);
		secondText = (TextView) findViewById(R.id.text_second);
		secondContentText = (TextView) findViewById(R.id.text_second_1);
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
		// Tapping the outer layout first hides the keyboard of whichever field has focus, then
		// closes this screen with RESULT_CANCELED.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (edit.hasFocus()) {
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				} else {
					if (password.hasFocus()) {
						imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
					}
				}
				setResult(RESULT_CANCELED);
				ActivityUtil.goBack(app.getCurrentActivity());
			}
		});
		phone_text = (TextView) findViewById(R.id.phone_text);
		setPhoneText(phone);
		password = (EditText) findViewById(R.id.password);
		edit = (EditText) findViewById(R.id.edit);
		eye = (ImageView) findViewById(R.id.eye);
		eye.setImageResource(R.drawable.eye_off);
		eye.setOnClickListener(this);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		// A code is requested as soon as the screen opens, without waiting for a tap on the resend
		// area.
		sendSmsCode();
		MyDialog.dismissProgressDialog();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eye:
			if (!tag) {
				eye.setImageResource(R.drawable.eye_on);
				// HideReturnsTransformationMethod shows the characters as typed;
				// PasswordTransformationMethod below masks them again.
				password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				tag = true;
			} else {
				eye.setImageResource(R.drawable.eye_off);
				password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				tag = false;
			}
			// Swapping the transformation method moves the cursor, so it is placed back at the end
			// of the current text.
			password.setSelection(password.getText().toString().length());
			break;

		case R.id.next:
			// Checks run in order, and the first failure shows its toast and stops: empty code, a
			// length outside 6 to 20, digits only, letters only, underscores only, then
			// Utils.checkPwd. For example, "123456" fails the digits-only rule, while "abc_12"
			// goes on to checkPwd.
			if (!UiUtils.isFastDoubleClick()) {
				identifyCode = edit.getText().toString().trim();
				passStr = password.getText().toString().trim();
				if ("".equals(identifyCode)) {
					MyDialog.showToast(VerifyActivity.this, "短信验证码不能为空！");
				} else if (passStr.length() < 6 || passStr.length() > 20) {
					MyDialog.showToast(VerifyActivity.this, "请输入6~20位的登录密码！");
				} else if (passStr.matches("[0-9]+")) {
					MyDialog.showToast(VerifyActivity.this, "密码为字母、数字、下划线至少2种元素组成");
				} else if (passStr.matches("[a-zA-Z]+")) {
					MyDialog.showToast(VerifyActivity.this, "密码为字母、数字、下划线至少2种元素组成");
				} else if (passStr.matches("[_]+")) {
					MyDialog.showToast(VerifyActivity.this, "密码为字母、数字、下划线至少2种元素组成");
				} else if (!Utils.checkPwd(passStr)) {
					MyDialog.showToast(VerifyActivity.this, "密码为字母、数字、下划线");
				} else {
					loginPwd();
				}
			}
			break;
		case R.id.layout_sms:
			sendSmsCode();
			break;

		default:
			break;
		}
	}

	private void setPhoneText(String phone) {
		// Keeps the first three and the last characters from index 7 onward, for example
		// "13812345678" becomes "138****5678". A number shorter than 7 characters makes substring
		// throw.
		String phoneStr = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
		phone_text.setText("“" + phoneStr + "”");
	}

	private void sendSmsCode() {
		// The dialog is kept in a field so both callbacks can dismiss it, whether the send errors
		// or returns.
		dialog = MyDialog.createLoadingDialog(this, "发送中...");
		dialog.show();
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<String>() {
			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, String data, String message) throws IOException {
				dialog.dismiss();
				if (flag) {
					// Recording the send time before starting the timer matters, because the first
					// tick runs immediately and reads sendTime.
					sendTime = Calendar.getInstance();
					startTimer();
				} else {
					MyDialog.showToast(VerifyActivity.this, message);
				}
			}
		});
		request.sendSMS(phone);
	}

	private void loginPwd() {
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<String>() {
			@Override
			public void onError(Request request, String e) {

			}

			@Override
			public void onResponse(boolean flag, String data, String message) throws IOException {
				if (flag) {
					MyDialog.showToast(VerifyActivity.this, message);
					// The login call is made only after the server accepts the phone, password and
					// code from loginPwd.
					pwdlogin();
				} else {
					MyDialog.showToast(VerifyActivity.this, message);
				}
			}
		});
		request.loginPwd(phone, passStr, identifyCode);
	}

	private void pwdlogin() {
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<LoginModel>() {
			@Override
			public void onError(Request request, String e) {

			}

			@Override
			public void onResponse(boolean flag, LoginModel model, String message) throws IOException {
				if (flag) {
					// The token, memberId, login flag, phone and password are all stored before
					// the next screen opens.
					DataUtils.putPreferences("token", model.getToken());
					DataUtils.putPreferences("memberId", model.getMemberId());
					DataUtils.putPreferences("isLogin", true);
					DataUtils.putIphonePreferences("iphone", phone);
					DataUtils.putPassWordPreferences("password", passStr);
					// A stored non-empty gesturePwd sends the user to GestureVerifyActivity with
					// productId. Otherwise GestureEditActivity opens with both phone and
					// productId.
					String pwd = DataUtils.getPreferences("gesturePwd", "");
					if (!"".equals(pwd)) {
						Bundle b = new Bundle();
						b.putString("productId", productId);
						ActivityUtil.next(activity, GestureVerifyActivity.class, b, -1, true);
					} else {
						Bundle b = new Bundle();
						b.putString("phone", phone);
						b.putString("productId", productId);
						ActivityUtil.next(activity, GestureEditActivity.class, b, -1, true);
					}
				} else {
					MyDialog.showToast(VerifyActivity.this, message);
				}
			}
		});
		request.login(phone, passStr);
	}

	/**
	 * The Handler is created with the activity, so handleMessage runs on that thread and not on
	 * the Timer thread, which is what allows the view updates below.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the activity is finishing, the timer is cancelled so ticks stop arriving.
			if (isFinishing()) {
				if (mTimer != null) {
					mTimer.cancel();
				}
				return;
			}
			int dif;
			if (sendTime != null) {
				// Each time is truncated to whole seconds before subtracting. For example, a send
				// at 100.9 s and a tick at 101.1 s give dif 1, which shows "59s".
				dif = (int) (Calendar.getInstance().getTimeInMillis() / 1000 - sendTime.getTimeInMillis() / 1000);
				// A negative dif means the clock is now earlier than sendTime, and it is treated
				// the same as an expired countdown: resending is re-enabled and the timer stops.
				if (dif >= 60 || dif < 0) {
					secondText.setText("");
					secondContentText.setText("重新获取");
					smsLayout.setClickable(true);
					if (mTimer != null) {
						mTimer.cancel();
					}
				} else {
					// Converts elapsed seconds into seconds remaining. The resend area stays
					// unclickable until dif reaches 60.
					dif = 60 - dif;
					secondText.setText(dif + "s");
					secondContentText.setText("后可重发");
					smsLayout.setClickable(false);
				}
			} else {
				secondText.setText("");
				secondContentText.setText("重新获取");
				smsLayout.setClickable(true);
				if (mTimer != null) {
					mTimer.cancel();
				}
			}
		};
	};

	private void startTimer() {
		mTimer = new Timer();
		// A delay of 0 and a period of 1000 ms give an immediate first tick, then one every second
		// until a cancel.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}
}
