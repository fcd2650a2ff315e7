/*
 * Runs the screen for setting a payment password during real-name verification: the user enters an
 * SMS code and a password, accepts the service agreement, and submits both to the server. onCreate
 * reads a RealAuthRequestModel and the "from" and "productId" extras, then starts a one-second
 * Timer. The timer posts to mHandler, which counts down sixty seconds from the static sendTime
 * before the SMS resend area can be tapped again. getCode stores the returned outTradeNo in the
 * shared model, and realAuth sends that model with the code and password. On success, realAuth
 * uses "from" to choose the next screen, sometimes going through DialogAuthSuccess, whose nextStep
 * and cancelStep callbacks finish the routing.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.RealAuthMsg;
import com.rentato.qianbaofinance.model.RealAuthRequestModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.CodeDownTime;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.DialogAuthSuccess;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 实名认证 设置交易密码
 *
 */
public class SetPayPasswordActivity extends BaseActivity implements View.OnClickListener, DialogAuthSuccess.DialogAuth {

    private CodeDownTime codeDownTime;
    private Button nextBtn,getCodeBtn;
    private RelativeLayout backLayout;
    private EditText codeEdit;
    private EditText password;
    /**
     * Tracks whether the password is shown in plain text; the eye click flips it together with the
     * icon and the transformation method.
     */
    private boolean tag = false;
    private TextView protocolText, phoneText;
    private ImageView eye;
    private ImageView checkPro;
    private RelativeLayout smsLayout;
    private TextView secondText,secondText1;
    private Timer mTimer;
    private RealAuthRequestModel realAuthRequestModel;
    /**
     * Static, so the time of the last send is shared by every instance of this screen; the handler
     * measures the countdown from it.
     */
    private static Calendar sendTime;
    private Dialog loadingDialog;

    /**
     * Agreement checkbox state, checked by default; the next button refuses to submit while it is
     * false.
     */
    private boolean isagree = true;
    private DialogAuthSuccess dialog;
    /**
     * Names the screen that opened this one; realAuth and cancelStep compare it with fixed strings
     * to decide where to go after success.
     */
    private String from = "";
    private String productId ="";
    private SetPayPasswordActivity activity = this;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.set_pay_password);
        // Registers this screen with the app's group of verification screens, so that
        // app.finishRealActivity() can close them together later.
        app.addRealActivity(this);
        realAuthRequestModel = (RealAuthRequestModel) getIntent()
                .getSerializableExtra("realAuthRequestModel");
        from = getIntent().getExtras().getString("from");
        productId = getIntent().getExtras().getString("productId");
        initView();
        // Starts the countdown right away, so the resend area stays locked for the first sixty
        // seconds on this screen.
        startTimer();
    }

    private void initView() {

        backLayout = (RelativeLayout) findViewById(R.id.layout_back);
        backLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.text_phone);
        String phone = realAuthRequestModel.getMobilePhone();
        // Masks the middle of the phone number, keeping the first three characters and everything
        // from index 7 on, e.g. "13812345678" becomes "138*****5678"; the number needs at least
        // seven characters or substring throws.
        String phoneStr = phone.substring(0, 3) + "*****"+phone.substring(7,phone.length());
        phoneText.setText("短信验证码将发送至“" + phoneStr + "”");
        smsLayout = (RelativeLayout) findViewById(R.id.layout_sms);
        secondText = (TextView) findViewById(R.id.text_second);
        secondText1 = (TextView) findViewById(R.id.text_second_1);
        smsLayout.setOnClickListener(this);

        nextBtn = (Button) findViewById(R.id.next);
        // Stays unclickable until both text watchers see a non-empty code and a non-empty
        // password.
        nextBtn.setClickable(false);
        password = (EditText) findViewById(R.id.password);
        // DialerKeyListener brings up a dialer-style keypad; the watcher below also filters the
        // text, because pasted text can still contain other characters.
        password.setKeyListener(DialerKeyListener.getInstance());
        //密码
        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String text = password.getText().toString();
                String digits = stringFilter(text);
                // Writing the filtered text back fires this watcher again, but on that pass the
                // text already equals its filtered form, so the recursion stops after one level.
                if (!text.equals(digits)) {
                    // Moves the caret to the end, since setText would otherwise leave it at the
                    // start.
                    password.setText(digits);
                    password.setSelection(digits.length());
                }
                if (s.toString().equals("") || codeEdit.getText().toString().equals("")) {
                    nextBtn.setBackgroundResource(R.drawable.shape_blue_unclick);
                    nextBtn.setClickable(false);
                } else {
                    nextBtn.setBackgroundResource(R.drawable.selector_blue_btn);
                    nextBtn.setClickable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeEdit = (EditText) findViewById(R.id.edit_code);
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Mirrors the password watcher's rule: the next button turns active only when
                // neither field is empty, whichever field changed.
                if (s.toString().equals("") || password.getText().toString().equals("")) {
                    nextBtn.setBackgroundResource(R.drawable.shape_blue_unclick);
                    nextBtn.setClickable(false);
                } else {
                    nextBtn.setBackgroundResource(R.drawable.selector_blue_btn);
                    nextBtn.setClickable(true);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        checkPro = (ImageView) findViewById(R.id.checkbox_protocol);
        protocolText = (TextView) findViewById(R.id.real_name_authentication_protocol);

        // The agreement title is set here in code; tapping it opens H5Activity, and the checkbox
        // next to it toggles isagree.
        protocolText.setText("《实名认证服务协议》");
        eye = (ImageView) findViewById(R.id.eye);

        checkPro.setOnClickListener(this);
        eye.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        protocolText.setOnClickListener(this);

    }
    /**
     * 限制只能输入数字
     * @param str
     * @return
     * @throws PatternSyntaxException
     */
    public static String stringFilter(String str) throws PatternSyntaxException {
        // Removes every match of this pattern and then trims the result; the password watcher
        // applies it on each change.
        String regEx = "[^[0-9]]";
        Pattern p = Pattern.compile(regEx);
        return p.matcher(str).replaceAll("").trim();
    }
    // 返回键回到主界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does not simply close this screen: it opens MainActivity with index 2 and
        // xian 1 and closes the group of verification screens, and super still handles the key
        // afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK){

            Bundle b = new Bundle();
            b.putInt("index", 2);
            b.putInt("xian", 1);
            ActivityUtil.next(this, MainActivity.class,b,-1);
            app.finishRealActivity();
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                // Only asks for confirmation; nothing is closed here, and what the dialog does
                // with type 10 is decided inside DialogUtil.
                DialogUtil confirmDialog = new DialogUtil(this,"是否放弃实名认证", "否", "是",
                        10);
                confirmDialog.showDialog();
                break;
            case R.id.eye:
                // 双击屏蔽一次按钮
                if (!UiUtils.isFastDoubleClick()) {
                    if (!tag) {
                        eye.setImageResource(R.drawable.eye_on);
                        password.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                        tag = true;
                    } else {
                        eye.setImageResource(R.drawable.eye_off);
                        password.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                        tag = false;
                    }
                    // Changing the transformation method resets the caret, so it is put back at
                    // the end of the text.
                    password.setSelection(password.getText().toString().length());
                }
                break;
            case R.id.next:
                // 双击屏蔽一次按钮
                if (!UiUtils.isFastDoubleClick()) {
                    // Checks run in a fixed order and stop at the first failure with one toast:
                    // code present, code at least 6 characters, password present, password at
                    // least 6 characters, password passes Utils.isNumeric, agreement accepted.
                    if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {

                        MyDialog.showToast(this, "请输入验证码!");
                        return;
                    }
                    if(codeEdit.getText().toString().trim().length()<6){
                        MyDialog.showToast(this, "请输入正确验证码!");
                        return;
                    }
                    if (TextUtils.isEmpty(password.getText().toString().trim())) {

                        MyDialog.showToast(this, "请设置支付密码!");
                        return;
                    }
                    if(password.getText().toString().trim().length()<6){
                        MyDialog.showToast(this, "请输入6位支付密码!");
                        return;
                    }
                    if (!Utils.isNumeric(password.getText().toString().trim())){
                        MyDialog.showToast(this,"请输入6位数字支付密码!");
                        return;
                    }
                    if (!isagree) {
                        MyDialog.showToast(this,"请同意实名认证服务协议!");
                        return;
                    }
                    realAuth();
                }
                break;
            case R.id.layout_sms:
                // 双击屏蔽一次按钮
                if (!UiUtils.isFastDoubleClick()){
                    getCode();
                }
                break;
            case R.id.checkbox_protocol:
                // 双击屏蔽一次按钮
                if (!UiUtils.isFastDoubleClick()){
                    if (!isagree){
                        checkPro.setImageResource(R.drawable.icon_choosed);
                        isagree = true;
                    }else {
                        checkPro.setImageResource(R.drawable.icon_nochoosed);
                        isagree = false;
                    }
                }
                break;
            case R.id.real_name_authentication_protocol:
                Bundle b = new Bundle();
                b.putString("from","实名认证服务协议");
                ActivityUtil.next(this,H5Activity.class,b,-1);
                break;
            default:
                break;
        }
    }

    private void getCode(){
        secondText1.setText("发送中...");
        // Locks the resend area while the request is in flight; both failure paths unlock it, and
        // on success startTimer locks it again for the countdown.
        smsLayout.setClickable(false);
        RealAuthRequest realAuthRequest = new RealAuthRequest(this);
        realAuthRequest.msgForRealAuth(realAuthRequestModel);
        realAuthRequest.setCallback(new JsonCallback<RealAuthMsg>() {
            @Override
            public void onError(Request request, String e) {
                if (!TextUtils.isEmpty(e)) {
                    MyDialog.showToast(getApplicationContext(), e);
                }
                smsLayout.setClickable(true);
                secondText1.setText("重新获取");
            }

            @Override
            public void onResponse(boolean flag, RealAuthMsg realAuthMsg, String message)
                    throws IOException {

                if (flag) {
                    // The outTradeNo from this reply is stored in the shared model, so the later
                    // realAuth request carries it along with the code.
                    realAuthRequestModel.setOutTradeNo(realAuthMsg.getOutTradeNo());
                    // Resets sendTime to now and starts a new timer, so the sixty-second countdown
                    // restarts from this send.
                    startTimer();
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        MyDialog.showToast(getApplicationContext(), message);
                    }
                    smsLayout.setClickable(true);
                    secondText1.setText("重新获取");
                }

            }
        });

    }
    private void realAuth() {
        // The loading dialog is dismissed on both the error and the response path before anything
        // else runs.
        loadingDialog = MyDialog.createLoadingDialog(this, "加载中...");
        loadingDialog.show();
        String codeText = codeEdit.getText().toString().trim();
        final String passwordText = password.getText().toString().trim();
        // Writes the trimmed code and password into the same model object, which already holds the
        // data from the earlier screen and the outTradeNo from getCode.
        realAuthRequestModel.setIdentifyCode(codeText);
        realAuthRequestModel.setTradePwd(passwordText);
        RealAuthRequest realAuthRequest =  new RealAuthRequest(this);
        realAuthRequest.realAuth(realAuthRequestModel);
        realAuthRequest.setCallback(new JsonCallback<String>() {
            @Override
            public void onError(Request request, String e) {
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(e)) {
                    MyDialog.showToast(getApplicationContext(), e);
                }
            }

            @Override
            public void onResponse(boolean flag, String s, String message)
                    throws IOException {
                loadingDialog.dismiss();
                if (flag) {
                    // On success the password, the real-name flag and the bank code are stored
                    // locally before any navigation happens.
                    DataUtils.putUpdatePreferences("tradePwd", passwordText);
                    DataUtils.putPreferences("isRealName", true);
                    DataUtils.putPreferences("bankCode",realAuthRequestModel.getBankCode());
                    if (from.equals("资产") || from.equals("银行卡")){
                        Intent intent = new Intent(getApplicationContext(), RealNameCompleteActivity.class);
                        startActivity(intent);
                    }else if (from.equals("注册")){
                        // For these sources the flow continues in DialogAuthSuccess, which calls
                        // back into nextStep or cancelStep on this activity.
                        dialog = new DialogAuthSuccess(activity);
                        dialog.showDialog();
                    }else if (from.equals("提现") || from.equals("产品详情页")){
                        dialog = new DialogAuthSuccess(activity);
                        dialog.showDialog();
                    }else if (from.equals("充值")){
                    	MyDialog.showToast(SetPayPasswordActivity.this, "实名认证成功");
                        app.finishRealActivity();
                        ActivityUtil.next(SetPayPasswordActivity.this, RechargeActivity.class);
                    }else if (from.equals("修改支付")){
                        Intent intent = new Intent(getApplicationContext(),RealNameCompleteActivity.class);
                        startActivity(intent);
                        app.finishRealActivity();
                    }else if (from.equals("忘记支付")){
                        ActivityUtil.next(SetPayPasswordActivity.this,PwdManagerActivity.class);
                        app.finishRealActivity();
                    }else if(from.equals("马上抢")){
                    	// Navigates only when productId is non-empty; with an empty productId
                    	// nothing happens after the preferences are stored, and the screen stays
                    	// open.
                    	if(!"".equals(productId)&&productId!=null&&productId.length()>0){
                    		Bundle b = new Bundle();
                    		b.putString("productId",productId);
                    		b.putInt("xian", 1);
                    		ActivityUtil.next(SetPayPasswordActivity.this, MainActivity.class,b,-1);
                            app.finishRealActivity();
                    	}
                	}else {
                        ActivityUtil.next(SetPayPasswordActivity.this,PersonActivity.class);
                        app.finishRealActivity();
                    }
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        MyDialog.showToast(getApplicationContext(), message);
                    }
                }
            }
        });
    }

    /**
     * Each call creates a new Timer that fires at once and then every 1000 ms; each tick only
     * sends message 0 to mHandler, so the UI update runs in handleMessage.
     */
    private void startTimer(){
        sendTime = Calendar.getInstance();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * Built on the thread that creates the activity, so the timer's messages are handled there and
     * the views can be changed safely.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity is finishing, the timer is cancelled and no more views are
            // updated.
            if(isFinishing()){
                if(mTimer != null){
                    mTimer.cancel();
                }
                return;
            }
            if(sendTime != null){
                // Counts whole seconds since sendTime, e.g. a send 15 s ago gives dif 15, so "45s"
                // is shown; at 60 s or more, or when the clock reads earlier than sendTime, the
                // code falls through to the reset below.
                int dif = (int)(Calendar.getInstance().getTimeInMillis()/1000 - sendTime.getTimeInMillis()/1000);
                if(dif < 60 && dif >= 0){
                    dif = 60 - dif;
                    secondText.setText(dif + "s" );
                    secondText1.setText("后可重发");
                    smsLayout.setClickable(false);
                    return;
                }
            }
            // Countdown over: the resend area is unlocked, the prompt changes to "重新获取", and the
            // timer is cancelled so it stops ticking.
            secondText.setText("");
            smsLayout.setClickable(true);
            secondText1.setText("重新获取");
            if(mTimer != null){
                mTimer.cancel();
            }
        }
    };

    @Override
    public void nextStep() {
        dialog.dismissDialog();
        Bundle b = new Bundle();
        b.putString("from", from);
        ActivityUtil.next(SetPayPasswordActivity.this,RechargeActivity.class,b,-1);
        app.finishRealActivity();
    }

    @Override
    public void cancelStep() {
        dialog.dismissDialog();
        // "充值" never shows the dialog in realAuth, so in practice only "提现" takes this branch,
        // returning to MainActivity with index 2.
        if (from.equals("提现") || from.equals("充值")){
            Bundle b = new Bundle();
            b.putInt("index", 2);
            b.putInt("xian", 1);
            ActivityUtil.next(SetPayPasswordActivity.this, MainActivity.class,b,-1);
            app.finishRealActivity();
        }else if (from.equals("产品详情页")){
        	// If productId is null or empty, the dialog is dismissed but no screen is opened and
        	// nothing is finished.
        	if(productId!=null&&!"".equals(productId)){
        		Bundle b = new Bundle();
                b.putString("productId", productId);
                ActivityUtil.next(SetPayPasswordActivity.this,ProductDetailActivity.class,b,-1);
                app.finishRealActivity();
        	}
        }else {
            // Remaining sources, such as "注册", return to MainActivity with index 0.
            Bundle b = new Bundle();
            b.putInt("index", 0);
            b.putInt("xian", 1);
            ActivityUtil.next(SetPayPasswordActivity.this, MainActivity.class,b,-1);
            app.finishRealActivity();
        }
    }

}
