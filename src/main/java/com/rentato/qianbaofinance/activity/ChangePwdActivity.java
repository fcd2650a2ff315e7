/*
 * Lets the signed-in member change the login password. The edit field holds the old password and
 * the password field holds the new one. Watchers on both fields enable the next button only while
 * both are non-empty. The eye icon toggles whether the new password is shown as plain text.
 * Tapping next validates both values in order and then calls changePwd. changePwd sends old
 * password, new password and memberId through LoginRequest and reports the server's answer as a
 * dialog or toast.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.LoginModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {
  private EditText edit;
  private ImageView eye;
  private EditText password;
  private Button next;

  private String oldPwd;
  private String newPwd;
  private String memberId;
  /**
   * True while the new password is displayed unmasked; the eye handler flips it on each tap.
   */
  private boolean tag = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_change_pwd);
    initTitle("修改登录密码");
    initViews();
  }

  private void initViews() {
    edit = (EditText) findViewById(R.id.edit);
    // Each watcher checks the other field as well, so the button reflects both fields whichever
    // one changed. The watchers reference password and next, which are assigned later in
    // initViews; they only run once the user types.
    edit.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals("") && !password.getText().toString().equals("")) {
          next.setBackgroundResource(R.drawable.selector_blue_btn);
          next.setClickable(true);
        } else {
          next.setBackgroundResource(R.drawable.shape_blue_unclick);
          next.setClickable(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    password = (EditText) findViewById(R.id.password);
    password.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!s.toString().equals("") && !edit.getText().toString().equals("")) {
          next.setBackgroundResource(R.drawable.selector_blue_btn);
          next.setClickable(true);
        } else {
          next.setBackgroundResource(R.drawable.shape_blue_unclick);
          next.setClickable(false);
        }
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });
    eye = (ImageView) findViewById(R.id.eye);
    eye.setOnClickListener(this);
    // Read once here and sent with the change request.
    memberId = DataUtils.getPreferences("memberId", "");

    next = (Button) findViewById(R.id.next);
    next.setClickable(false);
    next.setOnClickListener(this);

    RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout);
    layout.setVisibility(View.VISIBLE);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        ActivityUtil.goBack(ChangePwdActivity.this);
      }
    });
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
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
        // Puts the cursor back at the end of the text after the display mode switches.
        password.setSelection(password.getText().toString().length());
        break;
      case R.id.next:
        if (!UiUtils.isFastDoubleClick()) {
          // trim means leading and trailing spaces are ignored both for validation and for what is
          // sent.
          oldPwd = edit.getText().toString().trim();
          newPwd = password.getText().toString().trim();
          // The checks run in order and stop at the first failure. The old password needs to be
          // non-empty, 6–20 characters long and pass Utils.checkPwd. The new password needs the
          // same, and it also cannot consist of only one kind of character.
          if ("".equals(oldPwd)) {
            MyDialog.showToast(this, "原密码不能为空");
          } else if (oldPwd.length() < 6 || oldPwd.length() > 20) {
            MyDialog.showToast(this, "请输入6~20位的登录密码！");
          } else if (!Utils.checkPwd(oldPwd)) {
            MyDialog.showToast(this, "密码为字母、数字、下划线");
          } else if ("".equals(newPwd)) {
            MyDialog.showToast(this, "新密码不能为空");
          } else if (newPwd.length() < 6 || newPwd.length() > 20) {
            MyDialog.showToast(this, "请输入6~20位的登录密码！");
          } else if (newPwd.matches("[0-9]+")) {
            MyDialog.showToast(this, "密码为字母、数字、下划线至少2种元素组成");
          } else if (newPwd.matches("[a-zA-Z]+")) {
            MyDialog.showToast(this, "密码为字母、数字、下划线至少2种元素组成");
          } else if (newPwd.matches("[_]+")) {
            MyDialog.showToast(this, "密码为字母、数字、下划线至少2种元素组成");
          } else if (!Utils.checkPwd(newPwd)) {
            MyDialog.showToast(this, "密码为字母、数字、下划线");
          } else {
            changePwd();
          }
        }
        break;
    }
  }

  private void changePwd() {
    LoginRequest request = new LoginRequest(this);
    // The callback is attached before the request is sent.
    request.setCallback(new JsonCallback<LoginModel>() {

      @Override public void onError(Request request, String e) {

      }

      @Override public void onResponse(boolean flag, LoginModel model, String message)
          throws IOException {
        if (flag) {
          DialogUtil confirmDialog =
              new DialogUtil(ChangePwdActivity.this, "修改密码成功，请重新登录", "", "确定", 7);
          confirmDialog.showDialog();
        } else {
          // Compares the server message text exactly. Any other failure message is reported as a
          // wrong original password.
          if ("新密码与旧密码不可相同".equals(message)) {
            MyDialog.showToast(ChangePwdActivity.this, "新密码与旧密码不可相同。");
          } else {
            MyDialog.showToast(ChangePwdActivity.this, "原密码错误，请输入正确的密码。");
          }
        }
      }
    });
    request.changePwd(oldPwd, newPwd, memberId);
  }
}
