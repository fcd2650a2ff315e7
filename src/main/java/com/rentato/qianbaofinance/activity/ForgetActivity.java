/*
 * Starts password recovery. It reads a phone number, checks that it is non-empty and passes the
 * mobile-number format check, then asks the server whether the number is registered. If the number
 * is registered, it opens VerifyActivity with the number under the "phone" key. If not, it shows a
 * toast. The number is trimmed on each read, so surrounding spaces never reach the request.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.IsRegisterModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class ForgetActivity extends BaseActivity implements OnClickListener {

	private EditText phone;
	private Button next;
	/**
	 * Lets the anonymous callback in isRegister pass the outer Activity to ActivityUtil.next.
	 */
	private Activity activity = this;
	private String phoneStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_passwork);
		initTitle("忘记登录密码");
		setIconBack();
		initView();
	}

	private void initView() {
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		phone = (EditText) findViewById(R.id.phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			// The brace-less if covers the whole empty/format check, so a tap that counts as a
			// fast double click does nothing at all.
			if (!UiUtils.isFastDoubleClick())
				if ("".equals(phone.getText().toString().trim())) {
					MyDialog.showToast(this, "手机号不能为空！");
					return;
				} else {
					if (UiUtils.isMobileNO(phone.getText().toString().trim())) {
						phoneStr = phone.getText().toString().trim();
						isRegister(phoneStr);
						return;
					} else {
						MyDialog.showToast(this, "请输入合法手机号！");
						return;
					}
				}
		}
	}

	/**
	 * The callback is attached before the request is issued, so the response handler is in place
	 * when the reply arrives.
	 */
	private void isRegister(final String phoneStr) {
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback<IsRegisterModel>() {

			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean ok, IsRegisterModel response,
					String msg) throws IOException {
				// A reply with ok false, or an onError call, shows nothing to the user.
				if (ok) {
					if (response.isExists()) {
						// 已注册
						Bundle bundle = new Bundle();
						bundle.putString("phone", phoneStr);
						ActivityUtil.next(activity, VerifyActivity.class,
								bundle, -1);
					} else {
						MyDialog.showToast(ForgetActivity.this, "手机号未注册");
					}
				}
			}
		});
		request.isRegister(phoneStr);
	}
}
