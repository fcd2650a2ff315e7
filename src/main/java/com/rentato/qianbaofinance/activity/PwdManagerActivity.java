/*
 * Lets the user change the login password, set or recover the trading password, and turn on or
 * change the gesture password. Each click is dropped when UiUtils reports a fast double click. The
 * two trading-password rows store an action code in payPwdAction and then ask the server whether
 * the member is real-name verified. The asynchronous callback reads that shared field to pick the
 * next screen, or to build the dialog it shows instead. onResume reads the stored gesture password
 * each time the screen returns, so the gesture icon and the change row match whatever the gesture
 * screens saved.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.IsAuthModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.widget.indicator.DialogWidget;
import com.rentato.qianbaofinance.widget.indicator.PayPasswordView;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * 密码管理
 * 
 */
public class PwdManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Icon for the gesture switch. onResume sets its image from whether a gesture password is
     * stored, and clicks briefly override that.
     */
    private ImageView iv_gusture;
    private RelativeLayout rl_about,cus_ser;
    private boolean tag = false;
    private RelativeLayout lv_idea,change_gusture_pwd;
    private String pwd = "";
    private boolean isAuth;
    private DialogWidget dialog;
    /**
     * Action code shared between the click handler and the auth callback: 3 for setting a new
     * trading password, 4 for the forgotten one.
     */
    private int payPwdAction;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_manager);
        app.addRealActivity(this);
        initTitle("密码管理");
        setIconBack();
        initViews();
    }

    private void initViews() {
        iv_gusture = (ImageView) findViewById(R.id.iv_gusture);
        iv_gusture.setOnClickListener(this);
        change_gusture_pwd=(RelativeLayout) findViewById(R.id.change_gusture_pwd);
        change_gusture_pwd.setOnClickListener(this);
        lv_idea = (RelativeLayout) findViewById(R.id.lv_idea);
        lv_idea.setOnClickListener(this);
        rl_about = (RelativeLayout) findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        cus_ser = (RelativeLayout) findViewById(R.id.cus_ser);
        cus_ser.setOnClickListener(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // An empty stored value means no gesture password, so the switch shows off and the change
        // row is hidden.
        pwd = DataUtils.getPreferences("gesturePwd", "");
        if (!"".equals(pwd)) {
            iv_gusture.setImageResource(R.drawable.iv_gusture_press);
            change_gusture_pwd.setVisibility(View.VISIBLE);
        }else{
            iv_gusture.setImageResource(R.drawable.iv_gusture);
            change_gusture_pwd.setVisibility(View.GONE);
        }
    }

    @Override public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.lv_idea://设置新密码
                if (!UiUtils.isFastDoubleClick()) {
                    Minerix.sharedInstance().recordEvent(MinerixEventName.MODIFY_LOGIN_PASSWORD);
                    ActivityUtil.next(PwdManagerActivity.this, ChangePwdActivity.class);
                }
                break;
            case R.id.rl_about://设置交易密码
                if (!UiUtils.isFastDoubleClick()) {
                    // Set before the request because the callback reads payPwdAction only when the
                    // response arrives. A click on the other row before then changes which screen
                    // opens.
                    payPwdAction=3;
                    checkMemberAuth(DataUtils.getPreferences("memberId", ""));
                    
                }
                break;

            case R.id.cus_ser://忘记交易密码
                if (!UiUtils.isFastDoubleClick()) {
                	// 4 sends a verified member to ForgetpaypwdActivity; any other value,
                	// including 3, leads to NewpaypwdActivity.
                	payPwdAction=4;
                	checkMemberAuth(DataUtils.getPreferences("memberId", ""));
                }
                break;
            case R.id.iv_gusture://手势密码
                if (!UiUtils.isFastDoubleClick()) {
                    // Reads the stored value again rather than trusting the field, so the branch
                    // matches storage at click time.
                    pwd = DataUtils.getPreferences("gesturePwd", "");
                    if (!"".equals(pwd)) {
                        // The icon flip is only momentary feedback. onResume resets it from
                        // storage when the launched screen closes, so a cancelled gesture edit
                        // leaves the old state.
                        iv_gusture.setImageResource(R.drawable.iv_gusture);
                        intent = new Intent(this, ChangeGestureActivity.class);
                        // The current gesture password travels in the "pwd" extra for
                        // ChangeGestureActivity to check against.
                        intent.putExtra("pwd", pwd);
                        startActivity(intent);
                    } else {
                    	iv_gusture.setImageResource(R.drawable.iv_gusture_press);
                        intent = new Intent(this, GestureEditActivity.class);
                        // No password is stored yet, so GestureEditActivity starts with the
                        // "change" extra set to "change".
                        intent.putExtra("change","change");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.change_gusture_pwd://修改手势密码
            	if (!UiUtils.isFastDoubleClick()) {
            		Minerix.sharedInstance().recordEvent(MinerixEventName.CHANGE_GESTURES_PASSWORD);
            		// Unlike the icon path, this launch carries no "pwd" extra.
            		intent = new Intent(this, ChangeGestureActivity.class);
            		startActivity(intent);
            	}
            	break;
            default:
                break;
        }
    }
    /**
     * Checks real-name status for the member. The next screen opens only if the response flag is
     * true and the member is verified. If not verified, a dialog built with payPwdAction is shown.
     * A false flag or an error changes nothing on screen.
     */
    public void checkMemberAuth(String memberId){
        RealAuthRequest request = new RealAuthRequest(this);
        request.checkRealAuth(memberId);
        request.setCallback(new JsonCallback<IsAuthModel>() {
            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean flag, IsAuthModel model, String message) throws IOException {
                if (flag) {
                	// Kept in a field as well as being used here. "isRealName" is written to
                	// preferences only when the member is verified, never cleared on a false
                	// result.
                	isAuth=model.isRealAuth();
                	if (isAuth){
                		DataUtils.putPreferences("isRealName", isAuth);
                		if(payPwdAction==4){
                			ActivityUtil.next(PwdManagerActivity.this, ForgetpaypwdActivity.class);
            			}else{
            				ActivityUtil.next(PwdManagerActivity.this, NewpaypwdActivity.class);
            			}
                	}else {
                		DialogUtil confirmDialog=new DialogUtil(PwdManagerActivity.this, "没有实名认证先实名认证", "取消", "确定",payPwdAction);
                		confirmDialog.showDialog();
                	}
                }
            }
        });
    }
    /**
     * Builds a PayPasswordView with "0" as its first argument. Cancel dismisses the dialog field,
     * and a confirmed password is ignored.
     */
    protected View getDecorViewDialog() {
        return PayPasswordView.getInstance("0", this, new PayPasswordView.OnPayListener() {
            @Override
            public void onCancelPay() {
                dialog.dismiss();
            }
            @Override
            public void onSurePay(String password) {
            }
        }).getView();
    }
}
