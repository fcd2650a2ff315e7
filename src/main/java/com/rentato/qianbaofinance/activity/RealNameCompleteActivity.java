/*
 * Shows the screen reached once real-name verification is done, and offers two ways on: recharging
 * or returning to the main screen. Each choice first starts the next screen and then calls
 * app.finishRealActivity(). The back key is consumed, so it cannot leave this screen.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.util.ActivityUtil;

public class RealNameCompleteActivity extends BaseActivity implements
		View.OnClickListener {
	private Button bindBtn;
	private Button lookBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_real_name_complete);

		// Registers this screen through app.addRealActivity, the counterpart of the
		// app.finishRealActivity() calls made after each navigation in onClick.
		app.addRealActivity(this);
		initTitle("实名认证");
		initViews();
	}

	private void initViews() {
		bindBtn = (Button) findViewById(R.id.bind_card_btn);
		bindBtn.setOnClickListener(this);
		lookBtn = (Button) findViewById(R.id.look_btn);
		lookBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_card_btn:
			// 充值页面
			Intent rechargeIntent = new Intent(getApplicationContext(),
					RechargeActivity.class);
			startActivity(rechargeIntent);
           // The recharge screen is started before finishRealActivity runs.
           app.finishRealActivity();
			break;
		case R.id.look_btn:
			// 主页信息发送变化
			Intent intent = new Intent(getApplicationContext(),
					MainActivity.class);
			startActivity(intent);
			
			Bundle b = new Bundle();
			b.putInt("xian", 1);
			b.putInt("index", 2);
			// MainActivity is started a second time here, through ActivityUtil.next with extras
			// xian=1 and index=2; the plain intent above carries no extras.
			ActivityUtil.next(this, MainActivity.class, b, -1);
			app.finishRealActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key so super.onKeyDown never receives it; every other
		// key falls through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			// 屏蔽返回键
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
