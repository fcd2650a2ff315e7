/*
 * Verifies identity so the user can reset the payment password. On creation it fetches the
 * member's stored auth info, which prefills and locks the name, bank and masked ID fields and puts
 * the card's last four digits in the card field's hint. The user types the card number (regrouped
 * into blocks of four as it is typed), the phone number and an SMS code. The submit button becomes
 * clickable only when all three are non-empty. Requesting a code starts a one-second Timer whose
 * ticks drive a Handler that shows a 60-second countdown measured from a static send time.
 * Submitting checks every field and calls forgetTradePwd; on success it opens PaypwdActivity with
 * the card, phone, code and the incoming "from" value.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.base.BaseFragmentListener;
import com.rentato.qianbaofinance.fragment.BankFragment;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.AuthInfoModel;
import com.rentato.qianbaofinance.model.RealAuthBankModel;
import com.rentato.qianbaofinance.model.RealAuthRequestModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记支付密码
 */
public class ForgetpaypwdActivity extends BaseActivity implements OnClickListener { 
    /**
     * Only the bank-picker callback writes to this, setting the chosen bank code and card type.
     */
    private RealAuthRequestModel realAuthRequestModel = new RealAuthRequestModel();
    private TextView secondText, bankName, secondContentText;
    private EditText realNameBankNum, realName, edit, realNameIDCard,
            realNamePhone, et_bank;
    private Button goPay;
    private RelativeLayout smsLayout, layout;
    private Timer mTimer;
    private Dialog dialog;
    /**
     * bankNumText keeps the card number as displayed, with grouping spaces; bankNum is the same
     * text with every space removed, and that form is sent to the server.
     */
    private String bankNumText, nameText, idCardText, bankText, phoneText,
            bankNum;
    /**
     * Passed through unchanged to PaypwdActivity; if extras exist but lack the key, getString
     * yields null and that null is forwarded.
     */
    private String from = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpaypwd);
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            from=bundle.getString("from");
        }

        // The response handler writes into realName, et_bank, realNameIDCard and realNameBankNum,
        // all of which initView assigns.
        getAuthMsg(DataUtils.getPreferences("memberId", ""));
        initTitle("验证身份");
        setIconBack();
        initView();
    }

    private void initView() {
        smsLayout = (RelativeLayout) findViewById(R.id.layout_sms);
        smsLayout.setOnClickListener(this);
        secondText = (TextView) findViewById(R.id.text_second);
        secondContentText = (TextView) findViewById(R.id.text_second_1);
        goPay = (Button) findViewById(R.id.go_set_pay);
        // Starts disabled; only the three watchers below turn it on, once phone, card number and
        // code all hold text.
        goPay.setClickable(false);
        goPay.setOnClickListener(this);
        bankName = (TextView) findViewById(R.id.choose_bank_value);
        realName = (EditText) findViewById(R.id.real_name_value);
        realNamePhone = (EditText) findViewById(R.id.real_name_phone_text);
        // Each of the three watchers checks its own new text plus the other two fields, so
        // whichever field changes last decides the button state. A field emptied again disables
        // the button.
        realNamePhone.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!s.toString().equals("")
                        && !realNameBankNum.getText().toString().equals("")
                        && !edit.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        realNameIDCard = (EditText) findViewById(R.id.real_name_IDCard);
        realNameBankNum = (EditText) findViewById(R.id.real_name_bank_num);
        // This is the first of two watchers on the card field. The formatter added below also
        // triggers this one when it rewrites the text.
        realNameBankNum.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!s.toString().equals("")
                        && !edit.getText().toString().equals("")
                        && !realNamePhone.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }

            }

            public void afterTextChanged(Editable s) {

            }
        });
        edit = (EditText) findViewById(R.id.edit);
        edit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!s.toString().equals("")
                        && !realNameBankNum.getText().toString().equals("")
                        && !realNamePhone.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        et_bank = (EditText) findViewById(R.id.et_bank);
        // 银行卡号每四位插入一个空格
        realNameBankNum.addTextChangedListener(new TextWatcher() {

            // 修改前、修改后的文本长度
            int beforeTextLength = 0, onTextLength = 0;
            // Flips on each qualifying change. When afterTextChanged calls setText, the nested
            // onTextChanged flips it back to false, so the nested afterTextChanged skips
            // reformatting instead of recursing.
            boolean isChanged = false;
            int location = 0;
            // Filled in onTextChanged with the full new text; afterTextChanged rebuilds the
            // grouped number from it.
            private StringBuffer buffer = new StringBuffer();
            private char[] tempChar;// 要操作字符

            // 修改前的空格数、重新插入的空格数
            int konggeNumberB = 0, konggeNumberC = 0;

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Records the old length and space count so onTextChanged can detect a real length
                // change. Later the cursor can be moved by the number of spaces added.
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ') {
                        konggeNumberB++;
                    }
                }
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                onTextLength = s.length();
                buffer.append(s.toString());
                // Texts of three characters or fewer, and edits that keep the length, are never
                // regrouped.
                if (onTextLength != beforeTextLength && onTextLength > 3) {
                    if (!isChanged) {
                        isChanged = true;
                    } else {
                        isChanged = false;
                    }
                } else {
                    isChanged = false;
                }

            }

            // The buffer is rebuilt by stripping every space and then inserting one at each
            // position where index % 5 == 4. Example: typing the fifth digit of "1234" gives
            // "12345". That becomes "1234 5" with one space added where there were none, so the
            // cursor moves from 5 to 6.
            public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = realNameBankNum.getSelectionEnd();
                    int index = 0;
                    // Only advances when no character was deleted, so runs of consecutive spaces
                    // are all removed.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }
                    index = 0;
                    konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Insertion lengthens the buffer, and the loop re-reads the length each
                        // pass, so every later block of four is also separated.
                        if ((index % 5 == 4)) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }
                    // The cursor is only pushed forward; when spaces are removed it keeps its old
                    // position and is clamped below.
                    if (konggeNumberC > konggeNumberB) {            //光标按新增的空格数后移
                        location += (konggeNumberC - konggeNumberB);
                    }
                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Example: deleting the "5" from "1234 5" leaves "1234 " with the cursor at 5.
                    // Regrouping gives "1234" with no spaces, so the cursor is clamped to 4.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }
                    // setText re-enters every watcher on this field, including the button-state
                    // watcher and this formatter's own callbacks.
                    realNameBankNum.setText(str);
                    Selection.setSelection(realNameBankNum.getText(), location);
                    // Reset here because the nested pass may have left it in either state.
                    isChanged = false;
                }
            }
        });
        changeRealNameInfoColor();
    }

    @Override
    public void onClick(View v) {
        // Both branches re-read the card number so bankNum reflects the current text before any
        // request uses it.
        switch (v.getId()) {
            case R.id.go_set_pay:
                if (!UiUtils.isFastDoubleClick()) {
                    bankNumText = realNameBankNum.getText().toString().trim();
                    bankNum = bankNumText.replaceAll(" ", "");
                    getMsgForRealAuth();
                }
                return;
            // No fast-double-click guard here. Repeat requests are blocked only after a successful
            // send, when the handler makes smsLayout unclickable during the countdown.
            case R.id.layout_sms:
                bankNumText = realNameBankNum.getText().toString().trim();
                bankNum = bankNumText.replaceAll(" ", "");
                phoneText = realNamePhone.getText().toString().trim();
                if ("".equals(phoneText) || "".equals(bankNumText)) {
                    MyDialog.showToast(this, "银行卡号与手机号不能为空");
                    return;
                }
                if (!UiUtils.isMobileNO(phoneText)) {
                    MyDialog.showToast(this, "请输入合法手机号！");
                    return;
                }
                if (!TextUtils.isEmpty(phoneText)) {
                    sendSmsCode();
                }
                return;

        }
    }

    /**
     * Builds a Gson TypeToken for List<RealAuthBankModel> so the request can parse the reply as a
     * typed list. On success the list goes to initBankFragment.
     */
    private void selectBankList() {
        RealAuthRequest realAuthRequest = new RealAuthRequest(this);
        Type type = new TypeToken<List<RealAuthBankModel>>() {
        }.getType();
        realAuthRequest.bankList(
                DataUtils.getPreferences("memberId", ""), type);
        realAuthRequest
                .setCallback(new JsonCallback<List<RealAuthBankModel>>() {

                    @Override
                    public void onError(Request request, String e) {
                    }

                    @Override
                    public void onResponse(boolean ok,
                                           List<RealAuthBankModel> response, String msg)
                            throws IOException {
                        // 初始化BankFragment
                        if (ok) {
                            initBankFragment(response);
                        }
                    }
                });
    }

    /**
     * A null or empty list opens no picker. The items are copied into an ArrayList so the list can
     * be stored with putSerializable.
     */
    private void initBankFragment(List<RealAuthBankModel> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        final ArrayList<RealAuthBankModel> banks = new ArrayList<RealAuthBankModel>();
        for (int i = 0; i < list.size(); i++) {
            banks.add(i, list.get(i));
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", banks);
        displayFragment(true, "bank_list", bundle, new BaseFragmentListener() {

            @Override
            public void onCallBack(Object obj) {
                // The picker reports the chosen bank. Its name is shown and its code and card type
                // are stored; callbacks carrying other object types are ignored.
                if (obj instanceof RealAuthBankModel) {
                    bankName.setText(((RealAuthBankModel) obj).getBankName());
                    realAuthRequestModel
                            .setBankCode(((RealAuthBankModel) obj).getBankCode());
                    realAuthRequestModel.setCardType(((RealAuthBankModel) obj)
                            .getCardType());
                }

            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure shows a toast. bankNumText and
     * bankNum come from onClick, which runs just before this method.
     */
    private void getMsgForRealAuth() {
        nameText = realName.getText().toString().trim();
        idCardText = realNameIDCard.getText().toString().trim();
        bankText = et_bank.getText().toString().trim();
        phoneText = realNamePhone.getText().toString().trim();

        if (TextUtils.isEmpty(nameText)) {
            MyDialog.showToast(this, "姓名不能为空!");
        } else if (TextUtils.isEmpty(idCardText)) {
            MyDialog.showToast(this, "身份证号码不能为空!");
        } else if (TextUtils
                .isEmpty(et_bank.getText().toString())) {
            MyDialog.showToast(this, "请输入银行!");
        } else if (TextUtils.isEmpty(bankNumText)) {
            MyDialog.showToast(this, "银行卡号不能为空!");
        } else if (TextUtils.isEmpty(phoneText)) {
            MyDialog.showToast(this, "手机号不能为空!");
        } else if (!UiUtils.isMobileNO(phoneText)) {
            MyDialog.showToast(this, "请输入合法手机号!");
        } else {
            forgetTradePwd( // 跳转到设置支付密码
                    DataUtils.getPreferences("memberId", ""), bankNum,

                    phoneText, edit.getText().toString().trim());
        }
    }

    /**
     * On success the bundle is built from the fields bankNum and phoneText and the current code
     * text, not from the parameters. On failure the server's message is shown.
     */
    private void forgetTradePwd(String memberId, String bankCardNo,
                                String mobilePhone, String identifyCode) {
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<String>() {

            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean ok, String response, String msg)
                    throws IOException {
                if (ok) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bankCardNo", bankNum);
                    bundle.putString("mobilePhone", phoneText);
                    bundle.putString("identifyCode", edit.getText().toString()
                            .trim());
                    bundle.putString("from",from);
                    ActivityUtil.next(ForgetpaypwdActivity.this,
                            PaypwdActivity.class, bundle, -1, true);
                } else {
                    MyDialog.showToast(ForgetpaypwdActivity.this, msg);
                }
            }
        });
        request.forgetTradePwd(memberId, bankCardNo, mobilePhone, identifyCode);
    }

    /**
     * On success it locks the prefilled fields by disabling them; a reply with ok false leaves the
     * form editable and empty.
     */
    private void getAuthMsg(String memberId) {
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<AuthInfoModel>() {

            @Override
            public void onError(Request request, String e) {
            }

            @Override
            public void onResponse(boolean ok, AuthInfoModel response, String msg)
                    throws IOException {
                if (ok) {
                    realName.setText(response.getRealName());
                    // IDs of more than six characters keep the first three and last two
                    // characters, and length minus six stars fill the middle. An 18-character ID
                    // therefore becomes 3 + 12 + 2 = 17 characters.
                    if (!TextUtils.isEmpty(response.getIdCardNo())
                            && response.getIdCardNo().length() > 6) {
                        String idCardNo = response.getIdCardNo();
                        StringBuffer sb = new StringBuffer();
                        sb.append(idCardNo.substring(0, 3));
                        for (int i = 0; i < idCardNo.length() - 6; i++) {
                            sb.append("*");
                        }
                        sb.append(idCardNo.substring(idCardNo.length() - 2, idCardNo.length()));
                        realNameIDCard.setText(sb.toString());
                    }
                    et_bank.setText(response.getBankName());
                    // Assumes a non-null card number of at least four characters; otherwise
                    // substring or length throws.
                    String lastFour = response.getBankCardNo().substring(
                            response.getBankCardNo().length() - 4,
                            response.getBankCardNo().length());
                    realNameBankNum.setHint("请输入您尾号为" + lastFour + "的银行卡号");
                    realName.setEnabled(false);
                    et_bank.setEnabled(false);
                    realNameIDCard.setEnabled(false);
                }

            }
        });
        request.getAuthMsg(memberId);
    }

    /**
     * Opening builds a fresh fragment through createFragment each time; closing removes the
     * fragment by tag.
     */
    public void displayFragment(boolean isOpen, String tag, Bundle bundle,
                                BaseFragmentListener listener) {
        if (isOpen) {
            showFragment(tag, -1, createFragment(tag, bundle, listener));
        } else {
            closeFragment(tag);
        }
    }

    /**
     * Only the "bank_list" tag yields a fragment; any other tag returns null.
     */
    public Fragment createFragment(String tag, Bundle bundle,
                                   BaseFragmentListener listener) {
        Fragment fragment = null;
        if (tag.equals("bank_list")) {
            fragment = new BankFragment(context, bundle);
            if (listener != null) {
                ((BankFragment) fragment).addListener(listener);
            }
        }
        return fragment;
    }

    /**
     * Marks the first ten characters of R.string.realname_info in red; the string must be at least
     * ten characters long or setSpan throws.
     */
    private void changeRealNameInfoColor() {
        String tempStr = context.getResources().getString(
                R.string.realname_info);
        SpannableString ss = new SpannableString(tempStr);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 0, 10,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Static, so one value is shared by every instance of this activity. It holds the time of the
     * last successful SMS send.
     */
    private static Calendar sendTime;
    /**
     * The handler is created with the activity on the main thread, so timer ticks from the
     * background Timer thread update views here. Once the activity is finishing, it skips all view
     * updates and cancels the timer.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                if (mTimer != null) {
                    mTimer.cancel();
                }
                return;
            }
            if (sendTime != null) {
                // Both times are cut to whole seconds before subtracting. A send at 100.9 s
                // checked at 101.1 s counts as 1 second elapsed and shows "59s".
                int dif = (int) (Calendar.getInstance().getTimeInMillis() / 1000 - sendTime
                        .getTimeInMillis() / 1000);
                // A negative difference (clock set back) or one of 60 or more falls through to the
                // reset state below.
                if (dif < 60 && dif >= 0) {
                    dif = 60 - dif;
                    secondText.setText(dif + "s");
                    secondContentText.setText("后可重发");
                    smsLayout.setClickable(false);
                    return;
                }
            }

            // After the countdown ends, or if no code was ever sent, the resend option returns and
            // the timer stops.
            secondText.setText("");
            secondContentText.setText("重新获取");
            smsLayout.setClickable(true);
            if (mTimer != null) {
                mTimer.cancel();
            }

        }
    };

    /**
     * Uses the bankNum and phoneText set by onClick. The loading dialog is dismissed on both error
     * and response, and the countdown starts only after a successful send.
     */
    private void sendSmsCode() {
        dialog = MyDialog.createLoadingDialog(this, "发送中...");
        dialog.show();
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<String>() {
            @Override
            public void onError(Request request, String e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(boolean ok, String response, String msg)
                    throws IOException {
                dialog.dismiss();
                if (ok) {
                    sendTime = Calendar.getInstance();
                    startTimer();
                } else {
                    MyDialog.showToast(ForgetpaypwdActivity.this, msg);
                }
            }
        });
        request.paySMS(
                DataUtils.getPreferences("memberId", ""), bankNum,
                phoneText);
    }

    /**
     * The first tick fires at once and then every 1000 ms. Each tick only posts message 0, so all
     * view work happens in mHandler.
     */
    private void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * Back finishes the activity and returns false without passing the event to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
