/*
 * Checks the user's stored gesture pattern before letting them replace or remove it. onCreate
 * reads the "pwd" extra and the stored phone number. It then builds a GestureContentView against
 * the saved gesture, or against a fixed default string when none is saved. A correct pattern
 * either clears the saved gesture and closes, or opens GestureEditActivity in "change" mode. Wrong
 * patterns are counted, and the fifth one wipes preferences and shows a re-login dialog. The top
 * bar closes the screen, and "forget gesture" offers re-login through the same dialog type.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.widget.indicator.GestureContentView;
import com.rentato.qianbaofinance.widget.indicator.GestureDrawline;

/**
 * 输入手势
 */

public class ChangeGestureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read by ObtainExtraData.
     */
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
    private String phoneStr;

    private long mExitTime = 0;
    private TextView mTextTitle, mTextCancel, mTextForget;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;
    private String productId;

    private String mParamPhoneNumber;
    private TextView mTextPhoneNumber, mTextTip;
    private int mParamIntentCode;

    private RelativeLayout mTopLayout;
    private TextView shutdown;

    private int mType = 0;
    private String pwd = "";

    /**
     * Failed attempts for this activity instance. It starts at zero on each new instance and is
     * never reset on success.
     */
    private int total = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_gesture);
        // This can be null when the caller sends no "pwd" extra; checkedSuccess tests for both
        // null and empty.
        pwd = getIntent().getStringExtra("pwd");
        phoneStr = DataUtils.getIphonePreferences("iphone", "");
        ObtainExtraData();
        setUpViews();
    }

    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
    }

    private void setUpViews() {
        mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
        mTextPhoneNumber.setText(getProtectedMobile(phoneStr));
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        mTextForget.setOnClickListener(this);
        shutdown = (TextView) findViewById(R.id.top_layout);
        shutdown.setOnClickListener(this);


        String gesturePwd = DataUtils.getPreferences("gesturePwd", "");
        if ("".equals(gesturePwd)) {
            // A fixed fallback pattern, so verification still has something to compare against
            // when no gesture is saved.
            gesturePwd = "1235789";
        }


        mGestureContentView = new GestureContentView(this, true, gesturePwd,
                new GestureDrawline.GestureCallBack() {

                    @Override
                    public void onGestureCodeInput(String inputCode) {
                    }

                    @Override
                    public void checkedSuccess() {
                        mGestureContentView.clearDrawlineState(0L);
                        // A non-empty "pwd" extra means the caller wants the gesture removed, so
                        // the saved gesture is blanked instead of opening the edit screen.
                        if (!"".equals(pwd) && pwd != null) {
                            DataUtils.putPreferences("gesturePwd", "");
                            finish();
                        } else {
                            // Clears the application-wide islock flag before handing over to the
                            // edit screen.
                            QianbaoApp.islock = false;
                            // 跳转至手势密码重置试图
                            Intent intent = new Intent(ChangeGestureActivity.this, GestureEditActivity.class);
                            intent.putExtra("change", "change");
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void checkedFail() {
                        total++;
                        // Remaining tries out of five. For example, the first failure shows 4 and
                        // the fourth shows 1.
                        int left = 5 - total;
                        mTextTip.setText("密码错误，还可以再输入" + left + "次");
                        mTextTip.setTextColor(getResources().getColor(
                                R.color.red_f5572d));
                        // Triggers on the fifth failure (total 5). By then the tip has just been
                        // set to 0 remaining.
                        if (total > 4) {
                            // Wipes all stored preferences first. gesturePwd is then explicitly
                            // written back as empty afterwards.
                            DataUtils.clearPreferences();
                            QianbaoApp.getInstance().getIMEI();
                            DataUtils.putPreferences("gesturePwd", "");

                            DialogUtil confirmDialog = new DialogUtil(
                                    ChangeGestureActivity.this, "手势密码输入错误超过5次，请重新登录", "", "确定",
                                    7);
                            confirmDialog.showDialog();
                        }
                        // A longer clearing delay than the 0 used on success.
                        mGestureContentView.clearDrawlineState(1300L);
                        mTextTip.setVisibility(View.VISIBLE);
                        // 左右移动动画
                        Animation shakeAnimation = AnimationUtils
                                .loadAnimation(ChangeGestureActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                    }
                });
        mGestureContentView.setParentView(mGestureContainer);
    }

    private void setUpListeners() {
        mTextCancel.setOnClickListener(this);
    }

    /**
     * Returns "" for null, empty or shorter-than-11 input. Otherwise it keeps characters 0–2 and
     * 7–10, so "12345678901" becomes "123****8901". Any characters after the eleventh are dropped.
     */
    private String getProtectedMobile(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(phoneNumber.subSequence(0, 3));
        builder.append("****");
        builder.append(phoneNumber.subSequence(7, 11));
        return builder.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.top_layout:
                // isFastDoubleClick suppresses repeated taps so finish or the dialog is not
                // triggered twice.
                if (!UiUtils.isFastDoubleClick())
                {
                    finish();
                }
                break;
            case R.id.text_forget_gesture:
                if (!UiUtils.isFastDoubleClick())
                {
                    DialogUtil confirmDialog = new DialogUtil(ChangeGestureActivity.this,
                            "是否重新登录，设置手势密码", "取消", "确定", 7);
                    confirmDialog.showDialog();
                }
                break;
        }
    }


}
