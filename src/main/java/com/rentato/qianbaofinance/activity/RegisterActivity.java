/*
 * First step of registration: it validates the typed phone number, asks the server whether that
 * number is already registered, and branches on the answer. A registered number gets a dialog
 * offering to log in. A new number opens Reg_verifyActivity with the phone number and a "register"
 * marker in its extras.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.IsRegisterModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phone;
    private Button next;
    private String phoneStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitle("注册");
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
                // Checks run on the trimmed text: empty first, then UiUtils.isMobileNO; only a
                // number that passes both reaches the server check.
                if (!UiUtils.isFastDoubleClick()) {
                    if ("".equals(phone.getText().toString().trim())) {
                        MyDialog.showToast(this, "手机号不能为空！");
                    } else if (!UiUtils.isMobileNO(phone.getText().toString().trim())) {
                        MyDialog.showToast(this, "请输入合法手机号！");
                    } else {
                        phoneStr = phone.getText().toString().trim();
                        isRegister(phoneStr);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否注册
     *
     * @param phoneStr 手机号码
     */
    private void isRegister(final String phoneStr) {
        // onError is empty and a failed response does nothing, so the user simply stays on this
        // screen.
        LoginRequest request = new LoginRequest(this);
        request.setCallback(new JsonCallback<IsRegisterModel>() {
            @Override
            public void onError(Request request, String e) {

            }

            @Override
            public void onResponse(boolean success, IsRegisterModel model, String err) throws IOException {
                if (success) {
                    boolean isRegister = model.isExists();

                    if (isRegister) {
                        // Shows a two-button confirmation; what its buttons do is decided inside
                        // DialogUtil from the arguments given here.
                        DialogUtil confirmDialog = new DialogUtil(RegisterActivity.this, "该手机号已经注册，可直接登录", "取消", "现在登录", 8);
                        confirmDialog.showDialog();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phoneStr);
                        // Reg_verifyActivity passes this marker on to the gesture screen after a
                        // successful registration.
                        bundle.putString("register", "注册");
                        ActivityUtil.next(RegisterActivity.this, Reg_verifyActivity.class, bundle, -1);
                    }
                }
            }
        });
        request.isRegister(phoneStr);
    }
}
