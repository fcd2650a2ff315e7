/*
 * Shows a product's terms and an expected-income calculator, and starts the purchase flow for that
 * product. onCreate reads the product id, saves it to preferences, and requests the product
 * detail. Its callback fills the views, decides whether buying is allowed, and calculates income
 * for a default 10000. The calculate button asks the server for income on the typed amount. The
 * buy button checks the amount, then chains login check, real-name check and quick-pay check. Each
 * step runs from the previous step's callback and shares one loading dialog. The last step opens
 * NewBidActivity or BidActivity, depending on the product type.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.CalculationIncomeModel;
import com.rentato.qianbaofinance.model.IsAuthModel;
import com.rentato.qianbaofinance.model.IsQuickSignModel;
import com.rentato.qianbaofinance.model.ProductDetailModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.FormatUtil;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 预计收益activity
 */
public class ExpectedEarnActivity extends BaseActivity {

    private Button btnCalculate;
    private Button btnForbidCal;
    private TextView way;
    private Button btnBuy;
    private EditText edit;
    private TextView title;
    private TextView amount;
    private TextView rate;
    private TextView time;
    private String productId;
    private TextView interest;
    private TextView capitalInterest;
    private TextView recoverInterest;
    private ProductDetailModel pdm;
    private String borrowExpiredUnit;
    private String borrowExpired;
    private String productType;
    private String status;
    /**
     * Read once when the activity is constructed, so a value stored later is not seen by this
     * instance.
     */
    private String memberId = DataUtils.getPreferences("memberId", "");
    /**
     * Cleared by the product-detail callback when the product status is not "16"; while false, the
     * buy button does nothing.
     */
    private boolean isClick = true;
    private TextView interestName;
    private RelativeLayout layoutEvery;
    private String repayType;
    private String interestRate;
    private String sum = "";
    private Activity activity = ExpectedEarnActivity.this;
    /**
     * Loading dialog created in isLogin and dismissed by whichever later callback ends the chain,
     * whether on success, refusal or error.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expected_earn);
        initTitle("预计收益");
        setIconBack();
        productId = getIntent().getExtras().getString("productId");
        // The id is stored in the "ProductID" preferences file under "productId" only when the
        // extras carry one.
        if (null != productId) {
            // 将ID存起来
            SharedPreferences sp = getSharedPreferences("ProductID", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("productId", productId);
            editor.commit();
        }
        initViews();
        getProductDetail();
    }

    /**
     * 获取产品详情
     *
     */

    public void getProductDetail() {
        // Labels for the repayment type codes; "0" and "1" share a label, and a code missing here
        // looks up null.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("0", "按月等额本息");
        map.put("1", "按月等额本息");
        map.put("2", "每日返息 到期还本");
        map.put("3", "按月付息到期还本");
        map.put("4", "一次性还本息");
        map.put("5", "每日返息，到期还本");
        map.put("6", "一次性还本息");
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<ProductDetailModel>() {

            @Override
            public void onResponse(boolean flag, ProductDetailModel model, String info)
                    throws IOException {
                if (flag) {
                    pdm = model;
                    productType = pdm.getFpProductType();
                    repayType = pdm.getRepayType();
                    way.setText(map.get(repayType));
                    status = pdm.getProductStatus();
                    // Types 4 and 6 hide the per-period row. For the other listed types, the row's
                    // caption says whether daily interest, monthly interest, or monthly principal
                    // and interest is returned.
                    if (repayType.equals("4") || repayType.equals("6")) {
                        layoutEvery.setVisibility(View.GONE);
                    } else {
                        layoutEvery.setVisibility(View.VISIBLE);
                        if (repayType.equals("2") || repayType.equals("5")) {
                            interestName.setText("每日回收利息");
                        } else if (repayType.equals("3")) {
                            interestName.setText("每月回收利息");
                        } else if (repayType.equals("1") || repayType.equals("0")) {
                            interestName.setText("每月回收本息");
                        }

                    }
                    borrowExpiredUnit = pdm.getBorrowExpiredUnit();
                    borrowExpired = pdm.getBorrowExpired();
                    interestRate = pdm.getInterestRate();
                    title.setText(pdm.getTitle());
                    amount.setText(FormatUtil.getMoneyFormat1(pdm.getCanBuyAmount()) + "元");
                    rate.setText(interestRate + "%");
                    // The term text, and later the unit code sent for income calculation, both
                    // depend on this unit being exactly "天".
                    if (borrowExpiredUnit.equals("天")) {
                        time.setText(borrowExpired + "天");
                    } else {
                        time.setText(borrowExpired + "个月");
                    }

                    // Any status other than "16" greys out the buy button and blocks its handler.
                    if (!status.equals("16")) {
                        btnBuy.setBackgroundResource(R.drawable.shape_button);
                        isClick = false;
                    }
                    // 设置预计收益默认值
                    getCalculationIncome("10000");
                }
            }

            @Override
            public void onError(Request request, String e) {

            }
        });
        // The request is sent only after the callback is attached, so the response always reaches
        // it.
        request.productDetailRequest(productId);

    }

    public void initViews() {
        interest = (TextView) findViewById(R.id.text_interest);
        interestName = (TextView) findViewById(R.id.interest_name);
        capitalInterest = (TextView) findViewById(R.id.text_capitalInterest);
        recoverInterest = (TextView) findViewById(R.id.text_recoverInterest);
        btnBuy = (Button) findViewById(R.id.btnBuy);
        title = (TextView) findViewById(R.id.title);
        layoutEvery = (RelativeLayout) findViewById(R.id.layout_every);
        amount = (TextView) findViewById(R.id.text_amount);
        rate = (TextView) findViewById(R.id.text_rate);
        time = (TextView) findViewById(R.id.text_time);
        way = (TextView) findViewById(R.id.text_way);
        edit = (EditText) findViewById(R.id.edit);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A leading zero is dropped, keeping only the second character: "05" becomes "5"
                // and "00" becomes "0". setText re-enters this watcher with the new text.
                String temp = s.toString();
                if (temp.length() > 0 && temp.substring(0, 1).equals("0")) {
                    if (temp.length() > 1) {
                        if (temp.substring(1, 2).equals("0")) {
                            edit.setText("0");
                            edit.setSelection(1);
                        } else {
                            edit.setText(temp.substring(1, 2));
                            edit.setSelection(1);
                        }
                    }
                }
                // The calculate button shows only for amounts of at least 100. For example, "99"
                // shows the disabled button and "100" shows the active one. The check still uses
                // temp, the text before any zero stripping.
                if (temp.length() > 0 && Integer.parseInt(temp) >= 100) {
                    btnCalculate.setVisibility(View.VISIBLE);
                    btnForbidCal.setVisibility(View.GONE);
                } else {
                    btnCalculate.setVisibility(View.GONE);
                    btnForbidCal.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        btnCalculate = (Button) findViewById(R.id.button);
        btnForbidCal = (Button) findViewById(R.id.button_no);
        btnCalculate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only buy sets the field sum, to the amount it checked, and sends it as "amount"
                // to the bid screen; nothing is calculated before the product detail has arrived.
                if (null != pdm) {
                    getCalculationIncome(edit.getText().toString());
                }
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing runs before the product detail has arrived.
                if (isClick && null != pdm) {
                    sum = edit.getText().toString();
                    // With an empty amount both checks are skipped and the login check still runs.
                    if (sum.length() > 0) {
                        // With 5000 available, "6000" is refused; with enough available, "250"
                        // fails the next check because 250 % 100 is 50, while "300" passes.
                        if (Integer.parseInt(sum) > Integer.parseInt(pdm.getCanBuyAmount())) {
                            MyDialog.showToast(getApplicationContext(), "购买金额大于可投金额");
                            return;
                        } else {
                            int m = Integer.parseInt(sum);
                            if (m % 100 > 0) {
                                MyDialog.showToast(getApplication(), "购买的金额应为100的倍数");
                                return;
                            }
                        }
                    }
                    // The amount is not passed on; it stays in sum until isQuickSign sends it to
                    // the bid screen.
                    isLogin();

                }
            }
        });
    }

    public void isLogin() {
        // The dialog is shown for the whole chain; every terminal branch below dismisses it.
        dialog = MyDialog.createLoadingDialog(this, "加载中...");
        dialog.show();
        LoginRequest request = new LoginRequest(this);
        request.setCallback(new JsonCallback() {

            @Override
            public void onResponse(boolean status, Object model, String info) throws IOException {
                if (status) {
                    // The chain continues with the memberId read when the activity was
                    // constructed.
                    checkMemberAuth(memberId);
                } else {
                    dialog.dismiss();
                    MyDialog.showToast(getApplicationContext(), info);
                }
            }

            @Override
            public void onError(Request request, String e) {
                dialog.dismiss();
            }
        });
        request.isLogin(memberId);
    }

    /**
     * 判断是否已实名认证
     *
     */
    public void checkMemberAuth(final String memberId) {
        RealAuthRequest request = new RealAuthRequest(this);
        request.checkRealAuth(memberId);
        request.setCallback(new JsonCallback<IsAuthModel>() {

            @Override
            public void onResponse(boolean status, IsAuthModel model, String info)
                    throws IOException {
                if (status) {
                    // Only a real-name-verified member goes on to the quick-pay check; otherwise
                    // the chain ends with a prompt dialog that carries the product id.
                    if (model.isRealAuth) {

                        // 已实名认证
                        isQuickSign(memberId);
                    } else {
                        dialog.dismiss();
                        DialogUtil authDialog = new DialogUtil(
                                ExpectedEarnActivity.this, "您尚未实名认证，请认证后购买", "取消",
                                "确定", 9, productId);
                        authDialog.showDialog();
                    }
                } else {
                    dialog.dismiss();
                    MyDialog.showToast(getApplicationContext(), info);
                }
            }

            @Override
            public void onError(Request request, String e) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 验证是否开通快捷支付
     *
     */
    public void isQuickSign(final String memberId) {
        RealAuthRequest request = new RealAuthRequest(this);
        request.setCallback(new JsonCallback<IsQuickSignModel>() {

            @Override
            public void onResponse(boolean status, IsQuickSignModel model, String info)
                    throws IOException {
                if (status) {
                    // 已开通快捷支付
                    if (model.isQuickSign()) {
                        dialog.dismiss();
                        // Product type "0" opens NewBidActivity, which also receives canBuyAmount;
                        // every other type opens BidActivity. Both receive the amount, the product
                        // id and the whole detail model.
                        if (productType.equals("0")) {
                            Intent it = new Intent(getApplicationContext(), NewBidActivity.class);
                            it.putExtra("amount", sum);
                            it.putExtra("productId", productId);
                            it.putExtra("canBuyAmount", pdm.getCanBuyAmount());
                            Bundle b = new Bundle();
                            b.putSerializable("model", pdm);
                            it.putExtras(b);

                            startActivity(it);

                        } else {
                            Intent it = new Intent(getApplicationContext(), BidActivity.class);
                            it.putExtra("productId", productId);
                            it.putExtra("amount", sum);
                            Bundle b = new Bundle();
                            b.putSerializable("model", pdm);
                            it.putExtras(b);
                            startActivity(it);
                        }
                    } else {
                        // A member without quick pay gets a prompt dialog instead of the bid
                        // screen.
                        dialog.dismiss();
                        DialogUtil quickSignDialog = new DialogUtil(
                                ExpectedEarnActivity.this, "未开通快捷支付，请开通后进行投标", "取消",
                                "确定", 11, productId);
                        quickSignDialog.showDialog();
                    }
                } else {
                    dialog.dismiss();
                    MyDialog.showToast(getApplicationContext(), info);
                }
            }

            @Override
            public void onError(Request request, String e) {
                dialog.dismiss();
            }
        });
        // Sent after the callback is attached, so the callback is in place before the request goes
        // out.
        request.checkQuickSign(memberId);
    }

    /**
     * 计算预期收益
     *
     */

    public void getCalculationIncome(String sum) {
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<CalculationIncomeModel>() {

            @Override
            public void onResponse(boolean status, CalculationIncomeModel model, String info)
                    throws IOException {
                // On failure or error nothing is updated, so the figures from the last successful
                // calculation stay on screen.
                if (status) {
                    interest.setText(model.getInterest() + "元");
                    capitalInterest.setText(model.getCapitalInterest() + "元");
                    // The per-period figure is written only when the product-detail callback left
                    // that row visible.
                    if (layoutEvery.getVisibility() == View.VISIBLE) {
                        recoverInterest.setText(model.getRecoverInterest() + "元");
                    }
                }
            }

            @Override
            public void onError(Request request, String e) {

            }
        });
        // Needs borrowExpiredUnit, repayType, borrowExpired and interestRate from the product
        // detail, so it may only run after that callback. Unit "天" is sent as "1" and anything
        // else as "2".
        if (borrowExpiredUnit.equals("天")) {
            request.getCalculationIncome(repayType, "1", borrowExpired, interestRate, sum);
        } else {
            request.getCalculationIncome(repayType, "2", borrowExpired, interestRate, sum);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, ActivityUtil.goBack gets the app's current activity first; the event
        // is then still passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityUtil.goBack(app.getCurrentActivity());
        }
        return super.onKeyDown(keyCode, event);
    }
}
