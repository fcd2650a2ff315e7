/*
 * Countdown that drives a verification-code button. While it runs, each tick shows the seconds
 * left and keeps the button disabled and grey. When it finishes, the button is re-enabled with red
 * text and the active background.
 */
package com.rentato.qianbaofinance.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.rentato.qianbaofinance.R;

public class CodeDownTime extends CountDownTimer {

	private Button btn;
	private Context context;

	public CodeDownTime(Context context, long millisInFuture,
			long countDownInterval, Button btn) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.btn = btn;
	}

	/**
	 * Acts only on the button passed in, which need not be the one the timer updates, and changes
	 * neither its text nor its colours.
	 */
	public void setView(Button btn) {
		btn.setEnabled(false);
		btn.setClickable(false);
	}

	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59,500 ms left shows as 59.
		long time = millisUntilFinished / 1000;
		String str = time+"秒后重新获取";
		btn.setText(str);
		btn.setTextSize(14);
		btn.setClickable(false);
		btn.setEnabled(false);
		btn.setTextColor(context.getResources().getColor(R.color.grey));
		btn.setBackgroundResource(R.drawable.verification_code_default);
	}

	public void onFinish() {
		btn.setEnabled(true);
		btn.setClickable(true);
		btn.setTextSize(14);
		btn.setText("重新获取");
		btn.setTextColor(context.getResources().getColor(R.color.message_code_red));
		btn.setBackgroundResource(R.drawable.verification_code_activity);
	}
	
	
}
