/*
 * Collects real-name details: name, ID card number, phone, bank card number, and a bank picked
 * from a server-supplied list. It then submits them and moves on to setting a trading password.
 * Five text watchers share one rule that enables the submit button. The card-number watcher also
 * regroups digits into blocks of four while keeping the cursor in place. Choosing a bank fetches
 * the list, opens a BankFragment, and its callback writes the bank name, code and card type.
 * getMsgForRealAuth validates the fields, fills the shared RealAuthRequestModel, and on success
 * passes it with "from" and "productId" to SetPayPasswordActivity.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.base.BaseFragmentListener;
import com.rentato.qianbaofinance.fragment.BankFragment;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.RealAuthBankModel;
import com.rentato.qianbaofinance.model.RealAuthMsg;
import com.rentato.qianbaofinance.model.RealAuthRequestModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RealNameActivity extends BaseActivity implements View.OnClickListener {

    private Button goPay;
    private TextView bankNameText;
    private EditText bankNumEdit;
    private EditText nameEdit;
    private EditText IDCardEdit;
    private EditText phoneEdit;
    private String nameStr;
    private String idCardStr;
    private String bankNameStr;
    private String bankNumStr;
    private String phoneStr;
    private Dialog loadingDialog;
    /**
     * Built up in two stages: bank code and card type come from the bank-fragment callback, and
     * the personal fields are added at submit. It is the object handed to the next screen.
     */
    private RealAuthRequestModel realAuthRequestModel = new RealAuthRequestModel();
    private RelativeLayout layout;
    InputMethodManager imm;
    /**
     * Forwarded unchanged to SetPayPasswordActivity. getStringExtra returns null when the extra is
     * absent, replacing these "" defaults.
     */
    private String from = "";
    private String productId = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_authenticate);
        initTitle("实名认证");
        from = getIntent().getStringExtra("from");
        productId = getIntent().getStringExtra("productId");
        setIconBack();
        initView();
        app.addRealActivity(this);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private void initView() {
        goPay = (Button) findViewById(R.id.go_set_pay);
        layout = (RelativeLayout) findViewById(R.id.choose_bank_layout);
        bankNameText = (TextView) findViewById(R.id.choose_bank_value);
        // The bank name text changes only when the fragment callback sets it, so this watcher
        // re-checks the button after a bank is picked. Like the other watchers it reads views
        // assigned further down in initView, which are all set before any text can change.
        bankNameText.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // s is this field's new text; the other four fields are read directly. One empty field
            // turns the button grey and unclickable.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !nameEdit.getText().toString().equals("")
                    && !phoneEdit.getText().toString().equals("") && !IDCardEdit.getText().toString().equals("")
                    && !bankNumEdit.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
        nameEdit = (EditText) findViewById(R.id.real_name_value);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !bankNameText.getText().toString().equals("")
                    && !phoneEdit.getText().toString().equals("") && !IDCardEdit.getText().toString().equals("")
                    && !bankNumEdit.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
        phoneEdit = (EditText) findViewById(R.id.real_name_phone_text);
        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !bankNameText.getText().toString().equals("")
                    && !nameEdit.getText().toString().equals("") && !IDCardEdit.getText().toString().equals("")
                    && !bankNumEdit.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
        IDCardEdit = (EditText) findViewById(R.id.real_name_IDCard);
        IDCardEdit.addTextChangedListener(new TextWatcher() {

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !bankNameText.getText().toString().equals("")
                    && !nameEdit.getText().toString().equals("") && !phoneEdit.getText().toString().equals("")
                    && !bankNumEdit.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }
            }

            @Override public void afterTextChanged(Editable s) {

            }
        });
        bankNumEdit = (EditText) findViewById(R.id.real_name_bank_num);
        bankNumEdit.addTextChangedListener(new TextWatcher() {

            // The state below persists across edits, since one watcher instance handles every
            // change to the card-number field.
            private char[] tempChar;
            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;

            int location = 0;// 记录光标的位置
            // Holds the field's new text: cleared in beforeTextChanged, filled in onTextChanged,
            // then reshaped in afterTextChanged.
            private StringBuffer buffer = new StringBuffer();
            // Number of spaces before the edit, compared with the count after regrouping to decide
            // how far to move the cursor.
            int konggeNumberB = 0;  

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeTextLength = s.length();
                if (buffer.length() > 0) {
                    buffer.delete(0, buffer.length());
                }
                konggeNumberB = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == ' ')
                        konggeNumberB++;
                }
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().equals("") && !bankNameText.getText().toString().equals("")
                    && !nameEdit.getText().toString().equals("") && !phoneEdit.getText().toString().equals("")
                    && !IDCardEdit.getText().toString().equals("")) {
                    goPay.setBackgroundResource(R.drawable.selector_blue_btn);
                    goPay.setClickable(true);
                } else {
                    goPay.setBackgroundResource(R.drawable.shape_blue_unclick);
                    goPay.setClickable(false);
                }
                onTextLength = s.length();
                buffer.append(s.toString());
                // Regrouping runs only when the length changed and exceeds 3 characters, so an
                // edit that keeps the same length is left alone. If isChanged is already true, it
                // is reset instead. This happens during the nested callback caused by setText
                // below, and it stops that nested pass from reformatting again.
                if (onTextLength != beforeTextLength && onTextLength > 3 && !isChanged) {
                    isChanged = true;
                } else {
                    isChanged = false;
                }
            }

            @Override public void afterTextChanged(Editable s) {
                if (isChanged) {
                    location = bankNumEdit.getSelectionEnd();
                    int index = 0;
                    // Removes every space the user or an earlier pass inserted, so grouping always
                    // starts from bare digits.
                    while (index < buffer.length()) {
                        if (buffer.charAt(index) == ' ') {
                            buffer.deleteCharAt(index);
                        } else {
                            index++;
                        }
                    }

                    index = 0;
                    int konggeNumberC = 0;
                    while (index < buffer.length()) {
                        // Inserts a space at positions 4, 9, 14 and so on, giving four-character
                        // groups. For example, "12345" becomes "1234 5" with konggeNumberC = 1.
                        if (index % 5 == 4) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // The cursor moves right only when spaces were added. Typing the fifth digit
                    // after "1234" takes it from 5 to 6, past the new space. A deletion that
                    // removes spaces leaves it at the selection end.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();
                    // Keeps the cursor inside the rebuilt text so setSelection gets a valid index.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;
                    }

                    // setText fires this watcher again. The nested onTextChanged sees isChanged
                    // true and clears it, so the nested afterTextChanged skips formatting.
                    bankNumEdit.setText(str);
                    Editable editable = bankNumEdit.getText();
                    Selection.setSelection(editable, location);
                    isChanged = false;
                }
            }

        });
        goPay.setOnClickListener(this);
        // The button stays unclickable until all five fields are non-empty. Each watcher above
        // applies that rule.
        goPay.setClickable(false);
        layout.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // The double-click guard covers both the submit button and the bank row.
        if (!UiUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.go_set_pay://去设置交易密码
                    getMsgForRealAuth();
                    break;
                case R.id.choose_bank_layout://选择银行
                    // Hides the keyboard so it does not stay over the bank list fragment.
                    imm.hideSoftInputFromWindow(layout.getWindowToken(), 0); //强制隐藏键盘 
                    selectBankList();
                    break;
                default:
                    break;
            }
        }
    }

    private void selectBankList() {
        loadingDialog = MyDialog.createLoadingDialog(this, "加载中...");
        loadingDialog.show();
        RealAuthRequest realAuthRequest = new RealAuthRequest(this);
        // The anonymous TypeToken subclass keeps the generic List<RealAuthBankModel> type so the
        // request can parse the JSON array into that element type.
        Type type = new TypeToken<List<RealAuthBankModel>>() {
        }.getType();
        realAuthRequest.bankList(DataUtils.getPreferences("memberId", ""), type);
        realAuthRequest.setCallback(new JsonCallback<List<RealAuthBankModel>>() {
            @Override public void onError(Request request, String e) {
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(e)) {
                    MyDialog.showToast(getApplicationContext(), e);
                }
            }

            @Override
            public void onResponse(boolean flag, List<RealAuthBankModel> realAuthBankModels, String message) throws IOException {
                // The loading dialog is dismissed on success, on server failure and in onError, so
                // it never outlives the request. A failure shows a toast only when the message is
                // non-empty.
                loadingDialog.dismiss();
                if (flag) {
                    initBankFragment(realAuthBankModels);
                } else {
                    if (!TextUtils.isEmpty(message)) {
                        MyDialog.showToast(getApplicationContext(), message);
                    }
                }
            }
        });
    }

    private void initBankFragment(List<RealAuthBankModel> realAuthBankModels) {
        // A null or empty list opens nothing and shows no message; the loading dialog was already
        // dismissed by the caller.
        if (realAuthBankModels == null || realAuthBankModels.size() == 0) {
            return;
        }
        // Copied into an ArrayList because Bundle.putSerializable needs a Serializable, and the
        // List interface alone does not guarantee it.
        ArrayList<RealAuthBankModel> list = new ArrayList<RealAuthBankModel>();
        for (int i = 0; i < realAuthBankModels.size(); i++) {
            list.add(i, realAuthBankModels.get(i));
        }
        Bundle b = new Bundle();
        b.putSerializable("list", list);
        displayFragment(true, "bank_list", b, new BaseFragmentListener() {
            // Setting the bank name fires its text watcher, which re-evaluates the submit button.
            // Code and card type go straight onto the request model for submission.
            @Override public void onCallBack(Object object) {
                if (object instanceof RealAuthBankModel) {
                    bankNameText.setText(((RealAuthBankModel) object).getBankName());
                    realAuthRequestModel.setBankCode(((RealAuthBankModel) object).getBankCode());
                    realAuthRequestModel.setCardType(((RealAuthBankModel) object).getCardType());
                }
            }
        });
    }

    private void getMsgForRealAuth() {
        // Trimmed values are checked in a fixed order, and only the first failing check shows a
        // toast. Spaces inside the card number survive trimming and are removed just before
        // submission.
        nameStr = nameEdit.getText().toString().trim();
        idCardStr = IDCardEdit.getText().toString().trim();
        bankNameStr = bankNameText.getText().toString().trim();
        bankNumStr = bankNumEdit.getText().toString().trim();
        phoneStr = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nameStr)) {
            MyDialog.showToast(this, "姓名不能为空!");
        } else if (TextUtils.isEmpty(idCardStr)) {
            MyDialog.showToast(this, "身份证号码不能为空!");
        } else if (TextUtils.isEmpty(bankNameStr)) {
            MyDialog.showToast(this, "请选择银行!");
        } else if (TextUtils.isEmpty(bankNumStr)) {
            MyDialog.showToast(this, "银行卡号不能为空!");
        } else if (TextUtils.isEmpty(phoneStr)) {
            MyDialog.showToast(this, "手机号不能为空!");
        } else if (phoneStr.length() < 11) {
            MyDialog.showToast(this, "请输入11位手机号!");
        } else if (!UiUtils.isMobileNO(phoneStr)) {
            MyDialog.showToast(this, "请输入合法手机号!");
        } else {
            // Bank code and card type are not set here. The bank name check above passes only
            // after the fragment callback set the name, and that callback also filled those two
            // fields.
            realAuthRequestModel.setCertNum(idCardStr);
            // Removes the grouping spaces the card-number watcher inserted, so "1234 5678" is sent
            // as "12345678".
            String bankNum = bankNumStr.replaceAll(" ", "");
            realAuthRequestModel.setCardNum(bankNum);
            realAuthRequestModel.setRealName(nameStr);
            realAuthRequestModel.setMobilePhone(phoneStr);
            realAuthRequestModel.setMemberId(DataUtils.getPreferences("memberId", ""));

            loadingDialog = MyDialog.createLoadingDialog(this, "加载中...");
            loadingDialog.show();

            RealAuthRequest realAuthRequest = new RealAuthRequest(RealNameActivity.this);
            realAuthRequest.msgForRealAuth(realAuthRequestModel);
            realAuthRequest.setCallback(new JsonCallback<RealAuthMsg>() {
                @Override public void onError(Request request, String e) {
                    loadingDialog.dismiss();
                    if (!TextUtils.isEmpty(e)) {
                        MyDialog.showToast(RealNameActivity.this, e);
                    }
                }

                @Override
                public void onResponse(boolean flag, RealAuthMsg realAuthMsg, String message) throws IOException {
                    loadingDialog.dismiss();
                    if (flag) {
                        Bundle b = new Bundle();
                        // The response's outTradeNo is added to the model so
                        // SetPayPasswordActivity receives it along with the submitted details.
                        realAuthRequestModel.setOutTradeNo(realAuthMsg.getOutTradeNo());
                        b.putSerializable("realAuthRequestModel", realAuthRequestModel);
                        b.putString("from", from);
                        b.putString("productId", productId);
                        ActivityUtil.next(RealNameActivity.this, SetPayPasswordActivity.class, b, -1, true);
                    } else {
                        if (!TextUtils.isEmpty(message)) {
                            MyDialog.showToast(RealNameActivity.this, message);
                        }
                    }
                }
            });
        }
    }

    //显示或关闭指定tag的fragment
    public void displayFragment(boolean isOpen, String tag, Bundle bundle, BaseFragmentListener listener) {
        // Opening always builds a new fragment through createFragment. Closing goes by tag alone,
        // so the bundle and listener are not used then.
        if (isOpen) {
            showFragment(tag, -1, createFragment(tag, bundle, listener));
        } else {
            closeFragment(tag);
        }
    }

    //创建fragment的方法
    public Fragment createFragment(String tag, Bundle b, BaseFragmentListener listener) {
        Fragment f = null;
        // "bank_list" is the only tag handled, and any other tag returns null. The listener is
        // attached only when one is supplied.
        if (tag.equals("bank_list")) {
            f = new BankFragment(context, b);
            if (listener != null) {
                ((BankFragment) f).addListener(listener);
            }
        }
        return f;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

}
