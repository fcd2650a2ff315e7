/*
 * Runs the same two-drawing confirmation as a gesture setup screen, but a matching second drawing
 * only clears the canvas in setSuccess, so nothing is stored and no screen is opened here.
 * mIsFirstInput and mFirstPassword carry the state between the two drawings. The reset link cannot
 * be clicked until a first drawing is accepted; after that it sends the flow back to the first
 * step.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.widget.indicator.GestureContentView;
import com.rentato.qianbaofinance.widget.indicator.GestureDrawline;
import com.rentato.qianbaofinance.widget.indicator.LockIndicator;

/**
 * @ClassName: GesturePasswordActivity
 * @Description: 绘制解锁手势密码界面
 */
public class GesturePasswordActivity extends BaseActivity implements View.OnClickListener, GestureDrawline.GestureCallBack {

    private LockIndicator mLockIndicator;// 解锁指示器
    private TextView mTextTip;// 手势秘密设置的提示文字
    private TextView mTextReset;// 重置
    private FrameLayout mGestureContainer;// 装载手势解锁视图的容器
    private GestureContentView mGestureContentView;// 手势解锁视图

    private boolean mIsFirstInput = true;// 是否首次输入
    private String mFirstPassword = null;// 首次输入的密码
    private boolean isLogin;// 是否已经登录

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        setUpViews();

    }

    @SuppressWarnings("deprecation")
    private void setUpViews() {
        mTextReset = (TextView) findViewById(R.id.text_reset);
        // Stays unclickable until onGestureCodeInput accepts a first drawing.
        mTextReset.setClickable(false);
        mTextReset.setOnClickListener(this);
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        mGestureContentView = new GestureContentView(this, false, "", this);
        mGestureContentView.setParentView(mGestureContainer);
        updateCodeList("");
    }

    /**
     * @method updateCodeList
     * @param inputCode
     * @see 选择了几个点，更新选中指示器
     */
    private void updateCodeList(String inputCode) {
        mLockIndicator.setPath(inputCode);
    }

    /*
     * (non Javadoc) 单击事件监听器，处理用户逻辑
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_reset:
                if (!UiUtils.isFastDoubleClick()) {
                    // Only the step flag, indicator and tip are reset; mFirstPassword keeps its
                    // value until the next first drawing overwrites it.
                    mIsFirstInput = true;
                    updateCodeList("");
                    mTextTip.setText(getString(R.string.set_gesture_pattern));
                    mTextTip.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGestureCodeInput(String inputCode) {
        // 输入至少需要4个点
        if (TextUtils.isEmpty(inputCode) || inputCode.length() < 4) {
            mTextTip.setText("至少连接4个点, 请重新输入");
            mTextTip.setTextColor(getResources().getColor(R.color.red_f5572d));
            mGestureContentView.clearDrawlineState(0L);
            return;
        }
        // The first accepted drawing is remembered, shown on the indicator, and the reset link is
        // enabled.
        if (mIsFirstInput) {
            mFirstPassword = inputCode;
            updateCodeList(inputCode);
            mGestureContentView.clearDrawlineState(0L);
            mTextReset.setClickable(true);
            mTextTip.setText(getString(R.string.set_gesture_pattern));
            mTextTip.setTextColor(getResources().getColor(R.color.white));
        } else {
            // A mismatch keeps mFirstPassword, shakes the tip and clears with 800L, leaving the
            // flow on the second step for another try.
            if (inputCode.equals(mFirstPassword)) {
                setSuccess(inputCode);
            } else {
                mTextTip.setText("与上次绘制不一致，请重新绘制");
                mTextTip.setTextColor(getResources().getColor(R.color.red_f5572d));
                Animation shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
                mTextTip.startAnimation(shakeAnimation);
                mGestureContentView.clearDrawlineState(800L);
            }
        }
        // Set after both steps, so every accepted drawing after the first is treated as a
        // confirmation until reset.
        mIsFirstInput = false;
    }

    /**
     * Only clears the drawing; inputCode is not used.
     */
    private void setSuccess(String inputCode) {
        mGestureContentView.clearDrawlineState(0L);
    }

    @Override
    public void checkedSuccess() {

    }

    @Override
    public void checkedFail() {

    }

}
