/*
 * Collects an investment amount for one product through a text field and a ruler wheel, then
 * places the order. onCreate reads the product, the buyable maximum and an optional starting
 * amount from the intent extras. getH5ID loads the product detail and, if that succeeds, getDatas
 * loads balance, remaining amount, rate and term under the same loading dialog. buyNow checks the
 * entry against those figures and either invests from the balance or offers a bank-card dialog.
 * The text field and the ruler keep each other in step. Ruler-to-field happens on each scroll;
 * field-to-ruler happens when onLayoutChange sees the keyboard close.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.BuyFinanceModel;
import com.rentato.qianbaofinance.model.ProductDetailModel;
import com.rentato.qianbaofinance.model.QuickSignRequestModel;
import com.rentato.qianbaofinance.model.SeriNumModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.FormatUtil;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.view.RulerWheel;
import com.rentato.qianbaofinance.widget.indicator.DialogBuySuccess;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewBidActivity extends BaseActivity implements View.OnClickListener, View.OnLayoutChangeListener{

    private TextView rate, time, timeUnit, canBuyAmount, title, availableBalance;
    private Button buyBtn, choosedBtn, noChoosedBtn, contractBtn;
    private RulerWheel rulerView;
    private String memberId = DataUtils.getPreferences("memberId", "");
    private EditText buyAmount;
    private String from = "";
    private String H5ID = "";
    private Dialog dialog;
    private String borrowTimeUnit = "";
    /**
     * Starting value for the field and the ruler, as a string.
     */
    private String startNum = "0";
    private Activity activity = this;
    /**
     * Upper bound of the ruler and of typed amounts, parsed from the canBuyAmount extra.
     */
    private int maxNum;
    private Double borrowTime;
    private Double borrowRate;
    private String myAmountString;
    private String remainAmountString;
    /**
     * Both stay null until nowGrab answers; buyNow relies on that.
     */
    private Double myAmountDouble;
    private Double remainAmountDouble;
    private String titleStr;
    private String productId;
    private String amount;
    private RelativeLayout rootLayout;
    private int screenHeight = 0;
    /**
     * A layout that grows by more than this many pixels is taken as the keyboard closing.
     */
    private int keyHeight = 0;
    private ProductDetailModel pdm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_bid);
        initTitle("输入投资金额");
        setIconBack();
        Bundle b = getIntent().getExtras();
        amount = b.getString("amount");
        pdm = (ProductDetailModel) b.getSerializable("model");
        titleStr = pdm.getTitle();
        productId = b.getString("productId");
        String max = b.getString("canBuyAmount");
        from = b.getString("from");
        // A passed amount is used only when it has two or more characters and is not "0"; anything
        // else starts at "0".
        if(amount != null && amount.length() > 1 && !amount.equals("0")){
            startNum = amount;
        }else{
            startNum = "0";
        }
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920-pixel screen gives a threshold of 640.
        keyHeight = screenHeight/3;
        maxNum = Integer.parseInt(max);
        initViews();
        getH5ID();
        Minerix.sharedInstance().recordEvent(MinerixEventName.ENTER_INVESTMENT_AMOUNT_PAGE);
    }

    public void initViews(){
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        buyAmount = (EditText) findViewById(R.id.buy_amount);
        title = (TextView) findViewById(R.id.title);
        title.setText(titleStr);
        rate = (TextView) findViewById(R.id.rate);
        time = (TextView) findViewById(R.id.time);
        timeUnit = (TextView) findViewById(R.id.time_unit);
        canBuyAmount = (TextView) findViewById(R.id.canBuyAmount);
        availableBalance = (TextView) findViewById(R.id.availableBalance);
        rulerView = (RulerWheel) findViewById(R.id.ruler_view);
        List<String>  list = new ArrayList<String>();
        // Ruler marks run from 0 in steps of 100, up to one step past maxNum. For maxNum 1050 the
        // marks are 0, 100 … 1100, twelve in all.
        for(int i = 0; i < maxNum+100;){
            list.add("" + i);
            i = i + 100;
        }
        rulerView.setData(list);
        rulerView.setDataModel(1);
        rulerView.setSelectedValue(startNum);
        buyAmount.setText(startNum);
        buyAmount.setSelection(startNum.length());
        // The cursor appears only after the field is tapped (see onClick) and is hidden again when
        // the keyboard closes.
        buyAmount.setCursorVisible(false);
        buyAmount.setOnClickListener(this);
        buyAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                // Drops a leading zero once a second character follows it: "05" becomes "5" and
                // "00" becomes "0". The new text is one character long, so the setText call here
                // does not set this branch off again.
                if(str.length()>0 && str.substring(0, 1).equals("0") && str.length()>1){
                    if(str.substring(1,2).equals("0")){
                        buyAmount.setText("0");
                        buyAmount.setSelection(1);
                    }else{
                        buyAmount.setText(str.substring(1,2));
                        buyAmount.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rulerView.setScrollingListener(new RulerWheel.OnWheelScrollListener<String>() {
            @Override
            public void onChanged(RulerWheel wheel, String oldValue, String newValue) {
                // Each ruler move overwrites the field and puts the cursor at its end.
                buyAmount.setText("" + newValue);
                buyAmount.setSelection(newValue.length());
            }

            @Override
            public void onScrollingStarted(RulerWheel wheel) {
            }

            @Override
            public void onScrollingFinished(RulerWheel wheel) {
            }
        });
        choosedBtn =(Button) findViewById(R.id.btn_choosed);
        choosedBtn.setOnClickListener(this);
        noChoosedBtn =(Button) findViewById(R.id.btn_no_choosed);
        noChoosedBtn.setOnClickListener(this);
        contractBtn =(Button) findViewById(R.id.btn_contract);
        contractBtn.setOnClickListener(this);
        buyBtn = (Button) findViewById(R.id.btn_buy);
        buyBtn.setOnClickListener(this);

    }

    /**
     * 注释内容：获得H5ID
     */
    public void getH5ID(){
        // This dialog stays open across both requests. getDatas closes it when the chain ends, and
        // each error path closes it too.
        dialog = MyDialog.createLoadingDialog(this,"加载中...");
        dialog.show();
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<ProductDetailModel>() {
            @Override
            public void onError(Request request, String e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(boolean flag, ProductDetailModel model, String message) throws IOException {
                if (flag) {
                    // The product's repay type is kept as H5ID and later passed to the contract
                    // page.
                    H5ID = model.getRepayType();
                    getDatas(memberId,productId);
                } else {
                    dialog.dismiss();
                    MyDialog.showToast(getApplicationContext(), message);
                }
            }
        });
        request.productDetailRequest(productId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume so the keyboard-close check in onLayoutChange runs.
        rootLayout.addOnLayoutChangeListener(NewBidActivity.this);
    }

    public void getDatas(String memberId, String productId){
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<BuyFinanceModel>() {
            @Override
            public void onError(Request request, String e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(boolean flag, BuyFinanceModel model, String message) throws IOException {
                dialog.dismiss();
                if (flag) {
                    // The strings from the server are parsed with no guard. The balance and
                    // remaining amount are kept both as numbers, for the checks in buyNow, and as
                    // text.
                    myAmountDouble = Double.parseDouble(model.getBalance());
                    remainAmountDouble = Double.parseDouble(model.getCanBuyAmount());
                    myAmountString = model.getBalance();
                    remainAmountString = model.getCanBuyAmount();
                    borrowTime = Double.parseDouble(model.getBorrowExpired());
                    borrowTimeUnit = model.getBorrowExpiredUnit();
                    // Stored as a fraction: a rate of "8.5" gives 0.085.
                    borrowRate = Double.parseDouble(model.getInterestRate())/100;
                    rate.setText(FormatUtil.getMoneyFormat(model.getInterestRate()));
                    time.setText(model.getBorrowExpired());
                    // The unit label comes from the intent's product model, not from this
                    // response: "天" keeps days, anything else shows months.
                    if(pdm.getBorrowExpiredUnit().equals("天")){
                        timeUnit.setText("天");
                    }else{
                        timeUnit.setText("个月");
                    }
                    canBuyAmount.setText(FormatUtil.getMoneyFormat1(model.getCanBuyAmount()));
                    availableBalance.setText(FormatUtil.getMoneyFormat(model.getBalance()));
                }
            }
        });
        request.nowGrab(memberId, productId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two buttons work as one checkbox, and only one is visible at a time. buyNow
            // reads choosedBtn being gone as "contract not accepted".
            case R.id.btn_choosed:
                if(choosedBtn.getVisibility() == View.VISIBLE){
                    choosedBtn.setVisibility(View.GONE);
                    noChoosedBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_no_choosed:
                if(noChoosedBtn.getVisibility() == View.VISIBLE){
                    noChoosedBtn.setVisibility(View.GONE);
                    choosedBtn.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_contract:
                Bundle b = new Bundle();
                b.putString("H5ID", H5ID);
                b.putString("from", "借款合同");
                ActivityUtil.next(NewBidActivity.this, H5Activity.class,b,-1);
                break;
            case R.id.btn_buy:
                // Guards against a double tap placing two orders.
                if(!Utils.isFastDoubleClick()){
                    buyNow();
                }
                break;
            case R.id.buy_amount:
                buyAmount.setCursorVisible(true);
                break;
            default:
                break;
        }
    }

    /**
     * 注释内容：立即购买
     */
    public void buyNow(){
        // The checks run in order: contract accepted, amount present, at least 100, within the
        // remaining amount, then within the balance. Before nowGrab has answered nothing runs.
        if(choosedBtn.getVisibility() == View.GONE){
            MyDialog.showToast(this, "请阅读并同意借款合同");
        }else{
            String amount = buyAmount.getText().toString();
            if(amount.equals("")){
                MyDialog.showToast(this, "请输入正确金额");
            }else if (myAmountDouble != null) {
                Double buyAmout = Double.parseDouble(amount);
                if (buyAmout < 100) {
                    MyDialog.showToast(this, "最低投标金额100元");
                } else if (buyAmout > remainAmountDouble) {
                    MyDialog.showToast(this, "投资金额大于可投金额，请重新输入");
                } else if (buyAmout <= remainAmountDouble) {
                    if (buyAmout <= myAmountDouble) {
                        nowInvest(memberId, productId, amount);
                    } else {
                        // Example: balance 500, remaining 2000, entry 800 passes the first three
                        // checks, fails the balance check and lands here. The dialog is given the
                        // amount, member and product with an empty resource code.
                        DialogUtil dialog = new DialogUtil(this, "余额不足，改用银行卡支付", "取消", "确认",1);
                        dialog.setAmount(amount);
                        dialog.setMemberId(memberId);
                        dialog.setProductId(productId);
                        dialog.setResourceCode("");
                        dialog.showDialog();
                    }
                }
            }
        }
    }

    /**
     * 注释内容：立即投资
     */
    public void nowInvest(final String memberId, final String productId, final String investAmount){
        // Reassigns the shared dialog field, so the callbacks below close this purchase dialog.
        dialog = MyDialog.createLoadingDialog(this,"购买中...");
        dialog.show();
        FinanceRequest request = new FinanceRequest(this);
        request.setCallback(new JsonCallback<SeriNumModel>() {
            @Override
            public void onError(Request request, String e) {
                dialog.dismiss();
            }

            @Override
            public void onResponse(boolean flag, SeriNumModel model, String message) throws IOException {
                dialog.dismiss();
                if (flag) {
                    if(model!=null){
                        // With a serial number in the reply, a quick-sign request model is filled
                        // with member, amount, product and that serial number. With no model the
                        // purchase counts as done and the success dialog is shown.
                        QuickSignRequestModel quickSignRequestModel = new QuickSignRequestModel();
                        quickSignRequestModel.setMemberId(memberId);
                        quickSignRequestModel.setTradeMoney(investAmount);
                        quickSignRequestModel.setProductId(productId);
                        quickSignRequestModel.setProductOrderNum(model.getSerilNum());
                    }else{
                        DialogBuySuccess successDialog = new DialogBuySuccess(activity, investAmount);
                        successDialog.showDialog();
                    }
                } else {
                    MyDialog.showToast(getApplicationContext(), message);
                }
            }
        });
        request.nowInvest(memberId, productId, investAmount, "");
    }

    /**
     * 注释内容：软键盘收起时回调，校验输入金额并同步刻度尺
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Both bottoms must be non-zero to skip the first layout. Example: with keyHeight 640, a
        // bottom going from 1100 to 1800 grows by 700 and counts as a close.
        if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)){
            String s = buyAmount.getText().toString();
            if(s.length()>0) {
                // An entry above maxNum is cut back to maxNum, and the ruler keeps its old
                // position.
                if(Integer.parseInt(s)>maxNum){
                    MyDialog.showToast(this, "投资金额不能超过可投金额");
                    buyAmount.setText("" + maxNum);
                }else {
                    if (s.equals("")) {
                        rulerView.setSelectedValue("0");
                    } else {
                        // The ruler only has multiples of 100, so the entry is rounded down: 1250
                        // selects 1200.
                        int i = Integer.parseInt(s) / 100 * 100;
                        rulerView.setSelectedValue("" + i);
                    }
                }
                buyAmount.setCursorVisible(false);
            }
        }
    }
}
