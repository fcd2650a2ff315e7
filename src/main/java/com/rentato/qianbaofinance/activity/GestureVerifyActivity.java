/*
 * Unlocks the app with the stored gesture. GestureContentView is built with true and the pattern
 * saved under "gesturePwd", and reports back through checkedSuccess or checkedFail. On success,
 * pwdlogin sends a login request with the saved phone and password; the screen then finishes or
 * opens the next one depending on mType, QianbaoApp.istoken and productId. Five failures wipe
 * local preferences and show a dialog, and the other-account link also wipes them and opens
 * LoginActivity. QianbaoApp.islock is set on entry and cleared only on the mType 1 success path;
 * the back key needs two presses within two seconds to exit the app.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.model.LoginModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.GestureContentView;
import com.rentato.qianbaofinance.widget.indicator.GestureDrawline;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * @ClassName: GestureVerifyActivity
 * @Description: 验证手势界面
 */
public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImgUserLogo;// 用户头像
    private TextView mTextPhoneNumber;// 显示用户手机号
    private TextView mTextTip;// 提示View，"密码错误"或"请输入手势密码"
    private TextView mTextForget;// 忘记手势
    private TextView mTextOther;// 其他账号
    private TextView mTextTitle;// 中间显示的手势密码标题
    private FrameLayout mGestureContainer;// 手势密码View的容器
    private GestureContentView mGestureContentView;// 手势密码View
    private TextView mTextCancel;// 忘记手势时候显示的"取消按钮"
    private RelativeLayout mTopLayout;// 忘记手势后"取消"布局

    private String mParamPhoneNumber;// 传递进来的手机号码
    private int mParamIntentCode;// 跳转传值
    public static final String PARAM_PHONE_NUMBER = "PARAM_PHONE_NUMBER";// 手机号码键
    public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";// 跳转意图的键

    private long mExitTime = 0;// 退出时间
    /**
     * Read from the "type" extra; only the value 1 is treated specially, on success.
     */
    private int mType = 0;// 是否登录过
    private String phoneStr;
    private String productId;
    private boolean isExit;
    /**
     * Clears isExit when the delayed message from exit() arrives; returning false also lets the
     * Handler's own handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            isExit = false;
            return false;
        }
    });
    /**
     * Counts failed drawings and is never reset here, so the five-try limit covers the whole life
     * of this activity.
     */
    private int total = 0;// 计算手势输入的总次数
    private String goback = "";
    private Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_verify);
        // Raised as soon as the screen opens; checkedSuccess lowers it only when mType is 1.
        QianbaoApp.islock = true;
        ObtainExtraData();
        // The stored number is shown masked and is also used for the login after a correct
        // gesture.
        phoneStr = DataUtils.getIphonePreferences("iphone", "");
        Bundle b = getIntent().getExtras();
        mType = b.getInt("type", 0);
        productId = b.getString("productId");
        goback = b.getString("goback");

        setUpViews();

    }

    /**
     * @method ObtainExtraData
     * @see 取得意图的数据
     */
    private void ObtainExtraData() {
        mParamPhoneNumber = getIntent().getStringExtra(PARAM_PHONE_NUMBER);
        mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
    }

    @SuppressWarnings("deprecation")
    private void setUpViews() {

        mTextPhoneNumber = (TextView) findViewById(R.id.text_phone_number);
        mTextPhoneNumber.setText(getProtectedMobile(phoneStr));
        mTextTip = (TextView) findViewById(R.id.text_tip);
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
        mTextForget = (TextView) findViewById(R.id.text_forget_gesture);
        mTextOther = (TextView) findViewById(R.id.text_other_account);
        mTextForget.setOnClickListener(this);
        mTextOther.setOnClickListener(this);
        // 初始化一个显示各个点的viewGroup

        // 未设置手势密码时没有可通过的图案, 只能重新登录
        String gesturePwd = DataUtils.getPreferences("gesturePwd", "");
        // The saved pattern is read once here and handed to the view along with the success and
        // failure callbacks.
        mGestureContentView = new GestureContentView(this, true, gesturePwd, new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {

            }

            @Override
            public void checkedSuccess() {
                // On success the drawing is cleared, the login started and isLogin marked before
                // routing. mType 1 is checked first, then istoken, which is reset after use.
                mGestureContentView.clearDrawlineState(0L);
                // Uses the credentials saved locally, not anything entered on this screen.
                pwdlogin(DataUtils.getIphonePreferences("iphone", ""), DataUtils.getPassWordPreferences("password", ""));
                // "isLogin" is also written in pwdlogin's callback, and whichever write happens
                // last decides the stored value.
                DataUtils.putPreferences("isLogin",true);
                // 登录成功
                if (mType == 1) {// 忘记手势
                    QianbaoApp.islock = false;
                    GestureVerifyActivity.this.finish();
                    
                } else if(QianbaoApp.istoken){
                    GestureVerifyActivity.this.finish();
                    QianbaoApp.istoken=false;
                }
                  else if (!"".equals(productId) && productId != null) {
                    Intent intent = new Intent(GestureVerifyActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productId", productId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GestureVerifyActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void checkedFail() {
                total++;
                // restTime counts down from 4: the first failure shows 4 and the fourth shows 1.
                // The fifth (total 5) shows 0 and triggers the total > 4 branch.
                int restTime = 5 - total;
                mTextTip.setText("密码错误，还可以再输入" + restTime + "次");
                mTextTip.setTextColor(getResources().getColor(R.color.red_f5572d));
                if (total > 4) {
                    // Everything stored locally is cleared and getIMEI is called on the app
                    // instance. "gesturePwd" is then written as "" before the dialog asks the user
                    // to log in again.
                    DataUtils.clearPreferences();// 清空所有存储在本地的数据
                    QianbaoApp.getInstance().getIMEI();
                    DataUtils.putPreferences("gesturePwd", "");// 清空手势储存的密码
                    DialogUtil confirmDialog = new DialogUtil(GestureVerifyActivity.this, "手势密码输入错误超过5次，请重新登录", "", "确定", 7);
                    confirmDialog.showDialog();
                }
                // Uses 1300L here while the tip shakes, against 800L on the setup screens.
                mGestureContentView.clearDrawlineState(1300L);
                mTextTip.setVisibility(View.VISIBLE);
                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                mTextTip.startAnimation(shakeAnimation);
            }

        });
        mGestureContentView.setParentView(mGestureContainer);
    }

    /**
     * Sends the saved credentials through LoginRequest. On success the returned token is stored
     * and isLogin set to true; otherwise isLogin is set to false and the error text is shown as a
     * toast.
     */
    private void pwdlogin(String iphone, String password) {
        LoginRequest request = new LoginRequest(this);
        request.setCallback(new JsonCallback<LoginModel>() {

            @Override
            public void onResponse(boolean ok, LoginModel response, String error) throws IOException {
                if (ok) {
                    DataUtils.putPreferences("token", response.getToken());
                    DataUtils.putPreferences("isLogin",true);
                } else {
                    DataUtils.putPreferences("isLogin", false);
                    MyDialog.showToast(activity, error);
                }

            }

            @Override
            public void onError(Request request, String error) {

            }
        });
        request.login(iphone, password);
    }

    /**
     * @method setUpListeners
     * @see 添加各种监听器
     */
    private void setUpListeners() {
        mTextCancel.setOnClickListener(this);
    }

    /**
     * @method getProtectedMobile
     * @param mobile
     * @return
     * @see 获取手机号码，保护形式
     */
    private String getProtectedMobile(String mobile) {
        // Empty input or input shorter than 11 characters becomes "". Otherwise characters 0–2 and
        // 7–10 are kept, so "12345678901" becomes "123****8901", and anything past the eleventh
        // character is dropped.
        if (TextUtils.isEmpty(mobile) || mobile.length() < 11) {
            return "";
        }
        StringBuilder protectedMobile = new StringBuilder();
        protectedMobile.append(mobile.subSequence(0, 3));
        protectedMobile.append("****");
        protectedMobile.append(mobile.subSequence(7, 11));
        return protectedMobile.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_forget_gesture:
                if (!UiUtils.isFastDoubleClick()) {
                    // Uses the same dialog type 7 as the lockout after five failures, here with a
                    // cancel button as well.
                    DialogUtil confirmDialog = new DialogUtil(this, "是否重新登录，设置手势密码", "取消", "确定", 7);
                    confirmDialog.showDialog();
                }
                break;
            case R.id.text_other_account:
                if (!UiUtils.isFastDoubleClick()) {
                    // Performs the same wipe as the lockout path, then opens LoginActivity through
                    // ActivityUtil.next.
                    DataUtils.clearPreferences();
                    QianbaoApp.getInstance().getIMEI();
                    DataUtils.putPreferences("gesturePwd", "");// 清空手势储存的密码

                    ActivityUtil.next(activity, LoginActivity.class, true);
                }
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // The back key never reaches super.onKeyDown; exit() decides what happens.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void exit() {
        // The first press sets isExit and posts a message that clears it after 2000 ms. A second
        // press while it is still set marks QianbaoApp.isUpdate and calls the app's exit.
        if (!isExit) {
            isExit = true;
            MyDialog.showToast(GestureVerifyActivity.this, "再按一次退出程序");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            QianbaoApp.isUpdate = true;
            QianbaoApp.getInstance().exit();
        }
    }
    
}
