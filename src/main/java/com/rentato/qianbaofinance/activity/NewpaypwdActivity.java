/*
 * Lets the member change the payment password after recording an analytics event. The old password
 * and a new one typed twice are checked locally, and then member id, old and new password go
 * through FinanceRequest.modifyTradePwd. Success shows a toast and finishes the screen, a server
 * refusal shows its message, and a transport error changes nothing visible.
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
 * 修改支付密码: the old pay password and a new 6-digit one, entered twice.
 */
public class NewpaypwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPassword, password, passwordAgain;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpaypwd);
        Minerix.sharedInstance().recordEvent(MinerixEventName.MODIFY_PAYMENT_PASSWORD);
        initTitle("修改支付密码");
        setIconBack();
        oldPassword = (EditText) findViewById(R.id.old_password);
        password = (EditText) findViewById(R.id.password);
        passwordAgain = (EditText) findViewById(R.id.password_again);
        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next && !UiUtils.isFastDoubleClick()) {
            String oldPwd = oldPassword.getText().toString().trim();
            String newPwd = password.getText().toString().trim();
            // Checks run in order and stop at the first failure: an empty old password is caught
            // first, and "12345" as the new one stops at the length check. That check is only a
            // minimum, so seven characters pass it.
            if ("".equals(oldPwd)) {
                MyDialog.showToast(this, "原支付密码不能为空");
            } else if ("".equals(newPwd)) {
                MyDialog.showToast(this, "请设置新支付密码!");
            } else if (newPwd.length() < 6) {
                MyDialog.showToast(this, "请输入6位支付密码!");
            } else if (!Utils.isNumeric(newPwd)) {
                MyDialog.showToast(this, "请输入6位数字支付密码!");
            } else if (!newPwd.equals(passwordAgain.getText().toString().trim())) {
                MyDialog.showToast(this, "两次输入的支付密码不一致");
            } else {
                modifyTradePwd(oldPwd, newPwd);
            }
        }
    }

    private void modifyTradePwd(String oldPwd, String newPwd) {
        FinanceRequest request = new FinanceRequest(this);
        // onError is empty, so after a network failure the screen stays open with the fields
        // filled.
        request.setCallback(new JsonCallback<String>() {
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean ok, String response, String msg) throws IOException {
                if (ok) {
                    MyDialog.showToast(NewpaypwdActivity.this, "支付密码修改成功");
                    finish();
                } else {
                    MyDialog.showToast(NewpaypwdActivity.this, msg);
                }
            }
        });
        // The member id is read from preferences at send time; if none is saved, it goes out as an
        // empty string.
        request.modifyTradePwd(DataUtils.getPreferences("memberId", ""), oldPwd, newPwd);
    }
}
