/*
 * Records an analytics event and takes the bank card number, phone and SMS code passed in as
 * intent extras. The new password, typed twice, is validated locally and then sent with those
 * three values and the stored member id through FinanceRequest.resetTradePwd. Success shows a
 * toast and finishes the screen, and a refusal shows the server's message.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * 设置新支付密码, the step after ForgetpaypwdActivity: the card, phone and SMS code checked there
 * are sent again with the new password. Finishing returns to the screen that opened the forget
 * flow (PwdManagerActivity or CashActivity).
 */
public class PaypwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText password, passwordAgain;
    private Button next;
    private String bankCardNo, mobilePhone, identifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypwd);
        Minerix.sharedInstance().recordEvent(MinerixEventName.FORGET_PAY_PASSWORD);
        // The extras bundle must exist; a missing key yields null, which is passed to
        // resetTradePwd unchanged.
        Bundle bundle = getIntent().getExtras();
        bankCardNo = bundle.getString("bankCardNo");
        mobilePhone = bundle.getString("mobilePhone");
        identifyCode = bundle.getString("identifyCode");
        initTitle("设置支付密码");
        setIconBack();
        password = (EditText) findViewById(R.id.password);
        passwordAgain = (EditText) findViewById(R.id.password_again);
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next && !UiUtils.isFastDoubleClick()) {
            String pwd = password.getText().toString().trim();
            // Checks stop at the first failure: "" gets the prompt to set a password, and "12345"
            // gets the length prompt. The length check is only a minimum, so seven characters get
            // past it.
            if ("".equals(pwd)) {
                MyDialog.showToast(this, "请设置支付密码!");
            } else if (pwd.length() < 6) {
                MyDialog.showToast(this, "请输入6位支付密码!");
            } else if (!Utils.isNumeric(pwd)) {
                MyDialog.showToast(this, "请输入6位数字支付密码!");
            } else if (!pwd.equals(passwordAgain.getText().toString().trim())) {
                MyDialog.showToast(this, "两次输入的支付密码不一致");
            } else {
                resetTradePwd(pwd);
            }
        }
    }

    private void resetTradePwd(String pwd) {
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<String>() {
            // A transport error is ignored, so the screen stays open with no toast.
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean ok, String response, String msg) throws IOException {
                if (ok) {
                    MyDialog.showToast(PaypwdActivity.this, "支付密码设置成功");
                    finish();
                } else {
                    MyDialog.showToast(PaypwdActivity.this, msg);
                }
            }
        });
        // The card, phone and code are sent exactly as they arrived in the extras, next to the
        // member id read at send time.
        request.resetTradePwd(DataUtils.getPreferences("memberId", ""), bankCardNo, mobilePhone, identifyCode, pwd);
    }
}
