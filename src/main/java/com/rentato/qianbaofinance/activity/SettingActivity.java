/*
 * Settings screen that routes taps on its rows to the feedback, customer service, bank card and
 * real-name screens, checks for a newer app version and asks the user to confirm logout. onCreate
 * inflates the layout and wires every row to onClick. onClick drops rapid repeat taps through
 * UiUtils.isFastDoubleClick and records a Minerix event before acting on a tap. Real-name status
 * is read from the "isRealName" preference first and is fetched from the server only when that
 * flag is false. A positive server answer is written back to the preference, so later taps skip
 * the request.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.IsAuthModel;
import com.rentato.qianbaofinance.model.UpdateModel;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout lv_idea, cus_ser, real_name, updata, bank;
    private TextView my;
    private Button out;
    /**
     * Read once when the activity object is constructed, so a member id saved to preferences
     * afterwards is not seen by this instance; this is the id that checkMemberAuth sends.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");

    private String phoneStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitle("设置");
        app.addRealActivity(this);
        setIconBack();
        // initView must follow setContentView because it looks up views in the inflated layout.
        initView();
    }

    private void initView() {
            lv_idea = (RelativeLayout) findViewById(R.id.lv_idea);
            lv_idea.setOnClickListener(this);
            cus_ser = (RelativeLayout) findViewById(R.id.cus_ser);
            cus_ser.setOnClickListener(this);
            my = (TextView) findViewById(R.id.my);

            out = (Button) findViewById(R.id.out);
            out.setOnClickListener(this);

            real_name = (RelativeLayout) findViewById(R.id.real_name);
            real_name.setOnClickListener(this);
            updata = (RelativeLayout) findViewById(R.id.updata);
            updata.setOnClickListener(this);

            bank = (RelativeLayout) findViewById(R.id.bank);
            bank.setOnClickListener(this);
        // setPhoneStr runs only after my has been found, since it writes into that TextView.
        setPhoneStr();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lv_idea:
                if (!UiUtils.isFastDoubleClick()) {
                    Minerix.sharedInstance().recordEvent(MinerixEventName.FEEDBACK);
                    Intent intent = new Intent(this, IdeaActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.cus_ser:
                if (!UiUtils.isFastDoubleClick()) {
                    Minerix.sharedInstance().recordEvent(MinerixEventName.SET_CUSTOMER_SERVICE);
                    //客服
                    Intent intent = new Intent(this, CusSerActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.updata:
                if (!UiUtils.isFastDoubleClick()) {
                    updata();
                }
                break;
            case R.id.real_name:
                if (!UiUtils.isFastDoubleClick()) {
                    Minerix.sharedInstance().recordEvent("400103");
                    // A cached true flag opens the success screen with no network call; otherwise
                    // checkMemberAuth asks the server and picks the screen to open.
                    if (DataUtils.getPreferences("isRealName", false)) {
                        Intent intent = new Intent(this, CertifiedSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        checkMemberAuth(memberId);
                    }
                }
                break;
            case R.id.bank:
                if (!UiUtils.isFastDoubleClick()) {
                    Minerix.sharedInstance().recordEvent("400103");
                    Intent intent = new Intent(this, BankCardActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.out:
                if (!UiUtils.isFastDoubleClick()) {
                    //退出登陆
                    Minerix.sharedInstance().recordEvent(MinerixEventName.LOG_OUT);
                    // Only shows the confirmation dialog; no logout step runs in this method
                    // itself.
                    DialogUtil confirmDialog = new DialogUtil(this, "是否确定退出登录？", "取消", "确定", 5);
                    confirmDialog.showDialog();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Masks the stored phone number by replacing the characters at indices 3 to 6 with '*'. For
     * example, "13812345678" becomes "138****5678" and the 7-character value "1234567" becomes
     * "123****". A value of 6 characters or fewer, or an empty preference, leaves the TextView
     * text as the layout set it.
     */
    private void setPhoneStr() {
        phoneStr = DataUtils.getPreferences("iphone", "");
        if (!TextUtils.isEmpty(phoneStr)) {
            if (phoneStr.length() > 6) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < phoneStr.length(); i++) {
                    char c = phoneStr.charAt(i);
                    if (i >= 3 && i <= 6) {
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                }
                my.setText(sb.toString());
            }
        }
    }

    /**
     * Sends a version query and compares the returned version with MainActivity.versiontext. Any
     * difference, not only a higher number, offers the update dialog. A response with success
     * false also reports the current version as the latest, while onError shows nothing at all.
     */
    private void updata() {
        LoginRequest request = new LoginRequest(this);
        request.setCallback(new JsonCallback<UpdateModel>() {
            @Override
            public void onError(Request request, String error) {

            }

            @Override
            public void onResponse(boolean success, UpdateModel model,
                                   String error) throws IOException {
                if (success) {
                    if (!MainActivity.versiontext.equals(model.getVersion())) {
                        DialogUtil confirmDialog = new DialogUtil(SettingActivity.this, "有新版本是否要更新？", "取消", "确定", 9);
                        confirmDialog.showDialog();
                    } else {
                        MyDialog.showToast(SettingActivity.this, "当前是最新版本");
                    }
                } else {
                    MyDialog.showToast(SettingActivity.this, "当前是最新版本");
                }

            }
        });
        // The request is issued only after its callback has been attached above.
        request.version("");
    }

    /**
     * Queries real-name status for member_id. On success, a true result is cached in the
     * "isRealName" preference and opens CertifiedSuccessActivity. A false result opens
     * RealNameActivity with a "from" extra naming this screen. A failed response or an error
     * leaves the user on this screen with no message.
     */
    public void checkMemberAuth(String member_id) {

        RealAuthRequest request = new RealAuthRequest(this);
        request.checkRealAuth(member_id);
        request.setCallback(new JsonCallback<IsAuthModel>() {
            @Override
            public void onError(Request request, String error) {

            }

            @Override
            public void onResponse(boolean success, IsAuthModel model, String error) throws IOException {
                if (success) {
                    boolean isAuth = model.isRealAuth();
                    if (isAuth) {
                        DataUtils.putPreferences("isRealName", isAuth);

                        Intent intent = new Intent(SettingActivity.this, CertifiedSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), RealNameActivity.class);
                        intent.putExtra("from", "设置");
                        startActivity(intent);
                    }
                }
            }
        });
    }

}
