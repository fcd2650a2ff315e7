/*
 * Runs a recharge through quick payment, either with the real-name bank card passed in the intent
 * or with another card whose bank, number and phone the user enters. Each mode has its own request
 * model, SMS button, countdown timer and handler. A successful SMS-code request stores the
 * returned out trade number on that mode's model, and confirm later sends the same model, now with
 * the typed code, to the payment call. The active mode is tracked by isRealName and by which
 * layout is visible. The shared confirm button is re-enabled or disabled from canClick or
 * otherCanClick whenever the user switches tabs.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.QuickSignBankModel;
import com.rentato.qianbaofinance.model.QuickSignRequestModel;
import com.rentato.qianbaofinance.model.RealAuthMsg;
import com.rentato.qianbaofinance.model.RealNameAuthInfo;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.FormatUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.DialogBranchBank;
import com.rentato.qianbaofinance.widget.indicator.DialogRechargeProcess;
import com.rentato.qianbaofinance.widget.indicator.DialogRechargeSuccess;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** 快捷支付页面 */

public class QuickSignActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request for the real-name card. initViews fills it from realNameModel, getCode adds the out
	 * trade number, and confirm adds the SMS code.
	 */
	private QuickSignRequestModel quickSignRequestModel = new QuickSignRequestModel();
	/**
	 * Request for the other card. It is filled only when the other SMS button passes its checks,
	 * just before getOtherCode runs.
	 */
	private QuickSignRequestModel otherQuickSignModel = new QuickSignRequestModel();
	private String amount, productId;
	/**
	 * Agreement to the payment protocol. confirm refuses to go on while this is false, and each
	 * checkbox tap flips it and swaps the icon.
	 */
	private boolean isagree = true;
	private RealNameAuthInfo realNameModel;
	private EditText smsEdit;
	private EditText otherSMSEdit;
	private Button confirmBtn;
	private RelativeLayout SMSLayout;
	private TextView secondText;
	private TextView secondContentText;
	private TextView paymentAmount;
	private TextView realname;
	private TextView realnameCard;
	private TextView realnameBank;
	private TextView bankNum;
	private TextView phoneNum;
	private ImageView checkBox;
	private TextView checkboxProtocol;
	private TextView editCode;
	private boolean isSupport = true;// 是否支持实名银行卡
	/**
	 * Tracks which tab is showing, so the tab buttons rebuild the layout only when the mode
	 * actually changes.
	 */
	private boolean isRealName; // 是否是实名银行卡
	private Button realNameButton;
	private Button otherButton;
	private QuickSignActivity activity = this;
	/**
	 * Whether the real-name SMS field holds text. It is kept so that returning to that tab can
	 * restore the confirm button.
	 */
	private boolean canClick = false;
	/**
	 * Whether all four other-card fields are non-empty. Their watchers keep it current for the
	 * same tab-switch restore.
	 */
	private boolean otherCanClick = false;
	private EditText otherBankNumEdit;
	private EditText otherPhoneNumEdit;
	private TextView bankNameText;
	private RelativeLayout otherSMSLayout;
	private TextView otherSecondText;
	private TextView otherSecondContentText;
	private RelativeLayout selectBankLayout;
	private DialogBranchBank dialog;// 选择银行dialog
	/**
	 * Code of the bank picked in the dialog. It stays empty until setBankName runs, and the other
	 * SMS button won't send while it is empty.
	 */
	private String otherBankCode = "";
	private String from = "";

	private LinearLayout realNameLayout;
	private LinearLayout otherLayout;
	private ImageView indictorLeft;
	private ImageView indictorRight;
	/**
	 * Loading dialog of the latest SMS-code request. Both code requests overwrite it, and their
	 * callbacks dismiss whatever it holds when the response arrives.
	 */
	private Dialog mydialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_sign);
		amount = getIntent().getStringExtra("amount");
		productId = getIntent().getStringExtra("productId");
		isSupport = getIntent().getBooleanExtra("isSupport", true);
		from = getIntent().getStringExtra("from");
		// realNameModel must be present, because initViews reads it unconditionally. This holds
		// even when the real-name card is unsupported, since the other-card request still takes
		// the real name from it.
		realNameModel = (RealNameAuthInfo) getIntent().getSerializableExtra("realNameModel");
		setIconBack();
		initTitle("充值");
		initViews();
		showWhich();
	}

	/**
	 * Picks the starting tab from isSupport. When the card is unsupported, the real-name button is
	 * greyed, relabelled and made unclickable. This must run after initViews, both because it uses
	 * the views found there and because setOnClickListener there makes the button clickable again.
	 */
	public void showWhich() {
		isRealName = isSupport;
		if (isSupport) {
			realNameButton.setBackgroundResource(R.drawable.shape_button_2);
			otherButton.setBackgroundResource(R.drawable.shape_button_3);
			realNameLayout.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.GONE);
			indictorLeft.setVisibility(View.VISIBLE);
			indictorRight.setVisibility(View.GONE);
		} else {
			realNameButton.setBackgroundResource(R.drawable.shape_solid_gray);
			realNameButton.setClickable(false);
			realNameButton.setText("使用实名银行卡(不支持)");
			otherButton.setBackgroundResource(R.drawable.shape_button_2);

			realNameLayout.setVisibility(View.GONE);
			indictorLeft.setVisibility(View.GONE);
			indictorRight.setVisibility(View.VISIBLE);
			otherLayout.setVisibility(View.VISIBLE);
		}
	}

	public void initViews() {
		smsEdit = (EditText) findViewById(R.id.sms_edit);
		// In real-name mode the SMS code is the only input, since the card details come from
		// realNameModel.
		smsEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().length() > 0) {
					confirmBtn.setBackgroundResource(R.drawable.btn_redback);
					confirmBtn.setClickable(true);
					canClick = true;
				} else {
					confirmBtn.setBackgroundResource(R.drawable.shape_button);
					confirmBtn.setClickable(false);
					canClick = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
		// Disabled after setOnClickListener, because that call makes a view clickable. It stays
		// disabled until a watcher sees enough input.
		confirmBtn.setClickable(false);

		quickSignRequestModel.setRealName(realNameModel.getRealName());
		quickSignRequestModel.setBankName(realNameModel.getBankName());
		quickSignRequestModel.setBankCode(realNameModel.getBankCode());
		quickSignRequestModel.setCardNum(realNameModel.getBankCardNo());
		// Both request models send the fixed card type "DC". The member id is read from stored
		// preferences, with an empty string if none is stored.
		quickSignRequestModel.setCardType("DC");
		quickSignRequestModel.setMemberId(DataUtils.getPreferences("memberId", ""));
		quickSignRequestModel.setTradeMoney(amount);
		quickSignRequestModel.setMobilePhone(realNameModel.getMobilePhone());

		secondText = (TextView) findViewById(R.id.text_second);
		secondContentText = (TextView) findViewById(R.id.text_second_1);
		SMSLayout = (RelativeLayout) findViewById(R.id.layout_sms);
		SMSLayout.setOnClickListener(this);

		otherSecondText = (TextView) findViewById(R.id.other_text_second);
		otherSecondContentText = (TextView) findViewById(R.id.other_text_second_1);
		otherSMSLayout = (RelativeLayout) findViewById(R.id.other_layout_sms);
		otherSMSLayout.setOnClickListener(this);

		bankNameText = (TextView) findViewById(R.id.text_bank_name);
		otherBankNumEdit = (EditText) findViewById(R.id.edit_bank_number);
		otherPhoneNumEdit = (EditText) findViewById(R.id.edit_phone_number);
		otherSMSEdit = (EditText) findViewById(R.id.other_sms_edit);

		// Four watchers, one per other-card field. Each tests its own new text plus the other
		// three, so confirm is enabled only when bank name, card number, phone and SMS code are
		// all non-empty. bankNameText changes through setBankName rather than by typing.
		bankNameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("") || otherBankNumEdit.getText().toString().equals("")
						|| otherPhoneNumEdit.getText().toString().equals("")
						|| otherSMSEdit.getText().toString().equals("")) {
					confirmBtn.setBackgroundResource(R.drawable.shape_button);
					confirmBtn.setClickable(false);
					otherCanClick = false;
				} else {
					confirmBtn.setBackgroundResource(R.drawable.btn_redback);
					confirmBtn.setClickable(true);
					otherCanClick = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		otherBankNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("") || bankNameText.getText().toString().equals("")
						|| otherPhoneNumEdit.getText().toString().equals("")
						|| otherSMSEdit.getText().toString().equals("")) {
					confirmBtn.setBackgroundResource(R.drawable.shape_button);
					confirmBtn.setClickable(false);
					otherCanClick = false;
				} else {
					confirmBtn.setBackgroundResource(R.drawable.btn_redback);
					confirmBtn.setClickable(true);
					otherCanClick = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		otherPhoneNumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("") || bankNameText.getText().toString().equals("")
						|| otherBankNumEdit.getText().toString().equals("")
						|| otherSMSEdit.getText().toString().equals("")) {
					confirmBtn.setBackgroundResource(R.drawable.shape_button);
					confirmBtn.setClickable(false);
					otherCanClick = false;
				} else {
					confirmBtn.setBackgroundResource(R.drawable.btn_redback);
					confirmBtn.setClickable(true);
					otherCanClick = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		otherSMSEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().equals("") || bankNameText.getText().toString().equals("")
						|| otherBankNumEdit.getText().toString().equals("")
						|| otherPhoneNumEdit.getText().toString().equals("")) {
					confirmBtn.setBackgroundResource(R.drawable.shape_button);
					confirmBtn.setClickable(false);
					otherCanClick = false;
				} else {
					confirmBtn.setBackgroundResource(R.drawable.btn_redback);
					confirmBtn.setClickable(true);
					otherCanClick = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		selectBankLayout = (RelativeLayout) findViewById(R.id.select_bank_layout);
		selectBankLayout.setOnClickListener(this);

		realNameLayout = (LinearLayout) findViewById(R.id.layout_real_name);
		otherLayout = (LinearLayout) findViewById(R.id.layout_other);

		paymentAmount = (TextView) findViewById(R.id.payment_amount_value);
		// The amount is shown exactly as passed in the intent, without formatting.
		paymentAmount.setText("￥" + amount);
		realname = (TextView) findViewById(R.id.support_realname_name_value);
		realname.setText(realNameModel.getRealName());
		realnameCard = (TextView) findViewById(R.id.support_realname_card_value);
		realnameCard.setText(FormatUtil.getIDCard(realNameModel.getIdCardNo()));
		realnameBank = (TextView) findViewById(R.id.support_realname_bank_value);
		realnameBank.setText(realNameModel.getBankName());
		bankNum = (TextView) findViewById(R.id.support_realname_num_value);
		String numStr = realNameModel.getBankCardNo();
		// Only the last four digits are shown, behind twelve asterisks, so the card number must
		// have at least four characters.
		String endNum = numStr.substring(numStr.length() - 4, numStr.length());
		bankNum.setText("************" + endNum);
		phoneNum = (TextView) findViewById(R.id.support_realname_phone_value);
		String phoneStr = realNameModel.getMobilePhone();
		// Keeps the first three characters and those at indexes 7 to 10, e.g. 13812345678 becomes
		// 138****5678. The phone string must be at least 11 characters long.
		String first = phoneStr.substring(0, 3);
		String end = phoneStr.substring(7, 11);
		phoneNum.setText(first + "****" + end);

		checkBox = (ImageView) findViewById(R.id.checkbox_img);
		checkboxProtocol = (TextView) findViewById(R.id.checkbox_protocol);
		editCode = (TextView) findViewById(R.id.edit);
		checkBox.setOnClickListener(this);
		checkboxProtocol.setOnClickListener(this);

		realNameButton = (Button) findViewById(R.id.button_real_name);
		realNameButton.setOnClickListener(this);
		otherButton = (Button) findViewById(R.id.button_other);
		otherButton.setOnClickListener(this);

		indictorLeft = (ImageView) findViewById(R.id.indicator_left);
		indictorRight = (ImageView) findViewById(R.id.indicator_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sms:
			// Rapid repeated taps are dropped, so one press sends one SMS request.
			if (!UiUtils.isFastDoubleClick()) {
				getCode();
			}
			break;
		case R.id.button_real_name:
			// Restores the confirm button from the real-name flag, since the other tab may have
			// left it in a different state.
			if (canClick) {
				confirmBtn.setBackgroundResource(R.drawable.btn_redback);
				confirmBtn.setClickable(true);
			} else {
				confirmBtn.setBackgroundResource(R.drawable.shape_button);
				confirmBtn.setClickable(false);
			}

			// Rebuilds only on a real switch. When the card is unsupported, showWhich makes this
			// button unclickable, so the branch runs only when the real-name card is allowed.
			if (!isRealName) {
				realNameButton.setBackgroundResource(R.drawable.shape_button_2);
				otherButton.setBackgroundResource(R.drawable.shape_button_3);
				realNameLayout.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.GONE);
				indictorLeft.setVisibility(View.VISIBLE);
				indictorRight.setVisibility(View.GONE);
				isRealName = true;
			}
			break;
		case R.id.button_other:
			if (otherCanClick) {
				confirmBtn.setBackgroundResource(R.drawable.btn_redback);
				confirmBtn.setClickable(true);
			} else {
				confirmBtn.setBackgroundResource(R.drawable.shape_button);
				confirmBtn.setClickable(false);
			}
			if (isRealName) {
				// When the card is unsupported, the real-name button keeps the grey background set
				// in showWhich.
				if (isSupport) {
					realNameButton.setBackgroundResource(R.drawable.shape_button_3);
				}
				otherButton.setBackgroundResource(R.drawable.shape_button_2);
				realNameLayout.setVisibility(View.GONE);
				otherLayout.setVisibility(View.VISIBLE);
				indictorLeft.setVisibility(View.GONE);
				indictorRight.setVisibility(View.VISIBLE);
				isRealName = false;
			}
			break;
		case R.id.select_bank_layout:
			// Each tap fetches the bank list again and opens a new dialog.
			getBankList();
			break;
		case R.id.other_layout_sms:
			if (!UiUtils.isFastDoubleClick()) {
				String bankName = bankNameText.getText().toString();
				String bankNum = otherBankNumEdit.getText().toString().trim();
				String phoneNum = otherPhoneNumEdit.getText().toString().trim();

				// The checks run in order, and the first failure shows a toast and breaks out of
				// the switch, so no request is sent. The bank choice is judged by otherBankCode,
				// not by the text shown.
				if (TextUtils.isEmpty(otherBankCode)) {
					MyDialog.showToast(this, "请选择银行");
					break;
				}
				if (TextUtils.isEmpty(bankNum)) {
					MyDialog.showToast(this, "银行卡号不能为空!");
					break;
				}
				if (TextUtils.isEmpty(phoneNum)) {
					MyDialog.showToast(this, "手机号不能为空!");
					break;
				}
				// Only a minimum length is checked here. Any number of 11 or more characters then
				// goes on to the isMobileNO test.
				if (phoneNum.length() < 11) {
					MyDialog.showToast(this, "请输入11位手机号!");
					break;
				}
				if (!UiUtils.isMobileNO(phoneNum)) {
					MyDialog.showToast(this, "请输入合法手机号!");
					break;
				}
				// The real name always comes from realNameModel. Only the bank, card number and
				// phone come from the form.
				otherQuickSignModel.setRealName(realNameModel.getRealName());
				otherQuickSignModel.setBankName(bankName);
				otherQuickSignModel.setBankCode(otherBankCode);
				otherQuickSignModel.setCardNum(bankNum);
				otherQuickSignModel.setCardType("DC");
				otherQuickSignModel.setMemberId(DataUtils.getPreferences("memberId", ""));
				otherQuickSignModel.setTradeMoney(amount);
				otherQuickSignModel.setMobilePhone(phoneNum);
				getOtherCode();
			}
			break;
		case R.id.checkbox_img:
			if (!isagree) {
				checkBox.setImageResource(R.drawable.icon_choosed);
				isagree = true;
			} else {
				checkBox.setImageResource(R.drawable.icon_nochoosed);
				isagree = false;
			}
			break;
		case R.id.checkbox_protocol:
			Bundle b = new Bundle();
			b.putString("from", "快捷支付协议");
			ActivityUtil.next(this, H5Activity.class, b, -1);
			break;
		case R.id.confirm_btn:
			// The payment tap has its own fast-double-click guard, separate from the one on the
			// SMS buttons.
			if (!Utils.isFastDoubleClick()) {
				confirm();
			}
		}
	}

	public void getBankList() {
		final RealAuthRequest realAuthRequest = new RealAuthRequest(this);
		// The TypeToken captures the generic type List<QuickSignBankModel>, so the callback
		// receives a typed list rather than raw JSON.
		Type type = new TypeToken<List<QuickSignBankModel>>() {
		}.getType();
		realAuthRequest.setCallback(new JsonCallback<List<QuickSignBankModel>>() {

			@Override
			public void onError(Request request, String e) {
				if (!TextUtils.isEmpty(e)) {
					MyDialog.showToast(QuickSignActivity.this, e);
				}
			}

			@Override
			public void onResponse(boolean flag, List<QuickSignBankModel> list, String message) throws IOException {
				if (flag) {
					// On success the dialog is kept in a field so that setBankName can dismiss it
					// after a bank is picked.
					dialog = new DialogBranchBank(activity, list);
					dialog.showDialog();
				} else {
					if (!TextUtils.isEmpty(message)) {
						MyDialog.showToast(QuickSignActivity.this, message);
					}
				}
			}
		});
		realAuthRequest.QSBankList(DataUtils.getPreferences("memberId", ""), type);
	}

	private void getCode() {
		mydialog = MyDialog.createLoadingDialog(this, "发送中...");
		mydialog.show();
		RealAuthRequest realAuthRequest = new RealAuthRequest(this);
		realAuthRequest.getMsgForQuickSign(quickSignRequestModel);
		realAuthRequest.setCallback(new JsonCallback<RealAuthMsg>() {

			@Override
			public void onError(Request request, String e) {
				mydialog.dismiss();
				if (!TextUtils.isEmpty(e)) {
					MyDialog.showToast(getApplicationContext(), e);
				}
			}

			@Override
			public void onResponse(boolean flag, RealAuthMsg realAuthMsg, String message) throws IOException {
				mydialog.dismiss();
				if (flag) {
					// The out trade number is saved on the model, so the payment request sent
					// later by confirm carries the number tied to this SMS code.
					quickSignRequestModel.setOutTradeNo(realAuthMsg.getOutTradeNo());
					startTimer(); // 启动倒计时
				} else {
					if (!TextUtils.isEmpty(message)) {
						MyDialog.showToast(getApplicationContext(), message);
					}
				}
			}
		});
	}

	private void getOtherCode() {
		mydialog = MyDialog.createLoadingDialog(this, "发送中...");
		mydialog.show();
		RealAuthRequest realAuthRequest = new RealAuthRequest(this);
		realAuthRequest.getMsgForQuickSign(otherQuickSignModel);
		realAuthRequest.setCallback(new JsonCallback<RealAuthMsg>() {

			@Override
			public void onError(Request request, String e) {
				mydialog.dismiss();
				if (!TextUtils.isEmpty(e)) {
					MyDialog.showToast(getApplicationContext(), e);
				}
			}

			@Override
			public void onResponse(boolean flag, RealAuthMsg realAuthMsg, String message) throws IOException {
				mydialog.dismiss();
				if (flag) {
					// Same pattern as the real-name request, but on the other-card model and its
					// own countdown.
					otherQuickSignModel.setOutTradeNo(realAuthMsg.getOutTradeNo());
					startOtherTimer(); // 启动倒计时
				} else {
					if (!TextUtils.isEmpty(message)) {
						MyDialog.showToast(getApplicationContext(), message);
					}
				}
			}
		});
	}

	private void confirm() {
		if (!isagree) {
			MyDialog.showToast(this, "请同意快捷支付协议!");
			return;
		} else {
			String smsStr;
			// The mode is decided by which layout is visible, not by isRealName. If neither layout
			// were visible, nothing would be sent and no toast shown.
			if (realNameLayout.getVisibility() == View.VISIBLE) {
				smsStr = smsEdit.getText().toString().trim();
				if (TextUtils.isEmpty(smsStr)) {
					MyDialog.showToast(this, "请填写验证码!");
				} else {
					quickSignRequestModel.setIdentifyCode(smsStr);
					quickPayCard(quickSignRequestModel);
				}
			} else if (otherLayout.getVisibility() == View.VISIBLE) {
				smsStr = otherSMSEdit.getText().toString().trim();
				if (TextUtils.isEmpty(smsStr)) {
					MyDialog.showToast(this, "请填写验证码!");
				} else {
					otherQuickSignModel.setIdentifyCode(smsStr);
					quickPayCard(otherQuickSignModel);
				}

			}
		}
	}

	/** 快捷支付 */
	public void quickPayCard(QuickSignRequestModel model) {
		RealAuthRequest realAuthRequest = new RealAuthRequest(this);
		// This loading dialog is local, unlike mydialog, so only this callback dismisses it.
		Dialog dialog = MyDialog.createLoadingDialog(this, "开通中...");
		dialog.show();
		realAuthRequest.quickPayCard(model);
		realAuthRequest.setCallback(new JsonCallback<String>() {

			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
				if (!TextUtils.isEmpty(e)) {
					MyDialog.showToast(getApplicationContext(), e);
				}
			}

			@Override
			public void onResponse(boolean flag, String s, String message) throws IOException {
				dialog.dismiss();
				if (flag) {
					DialogRechargeSuccess successDialog = new DialogRechargeSuccess(activity, amount, productId, from);
					successDialog.showDialog();
					// After the success dialog is shown, app.finishRealActivity is called.
					app.finishRealActivity();
				} else {
					// A failure whose message equals "10000044" opens the processing dialog
					// instead of a toast. Any other failure message is shown as a toast.
					if (message.equals("10000044")) {
						DialogRechargeProcess processDialog = new DialogRechargeProcess(activity);
						processDialog.showDialog();
					} else {
						MyDialog.showToast(QuickSignActivity.this, message);
					}
				}
			}
		});
	}

	// 以下为定时器处理逻辑！！
	private Timer mTimer;

	// 启动定时器的Handler
	private Handler mHandler = new Handler() {
		// The Handler was created on the thread that built the activity, so this runs there and
		// may update views. The timer thread only posts empty messages to it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Ticks that arrive while the activity is finishing only cancel the timer.
			if (!isFinishing()) {
				if (sendTime != null) {
					// Counts whole seconds since the SMS was sent. For example, sent at 100 s and
					// now 115 s gives 15, shown as 45s. At 60 or more, or below zero, the text
					// resets to let the user resend and the timer stops.
					int dif = (int) (Calendar.getInstance().getTimeInMillis() / 1000
							- sendTime.getTimeInMillis() / 1000);
					if (dif < 60 && dif >= 0) {
						dif = 60 - dif;
						secondText.setText(dif + "s");
						secondContentText.setText("后可重发");
						// While the countdown runs, the SMS layout can't be tapped, so a resend is
						// only possible after it ends.
						SMSLayout.setClickable(false);
						return;
					}
				}
				secondText.setText("");
				secondContentText.setText("重新获取");
				SMSLayout.setClickable(true);
				if (mTimer != null) {
					mTimer.cancel();
				}
			} else if (mTimer != null) {
				mTimer.cancel();
			}
		}
	};

	/**
	 * As a static field it belongs to the class, so a new instance of this activity sees the last
	 * send time.
	 */
	private static Calendar sendTime;

	// 启动定时器
	private void startTimer() {
		// The send time is recorded before the first tick. The delay of 0 makes the first tick
		// show 60s at once, and later ticks follow every 1000 ms.
		sendTime = Calendar.getInstance();
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	private Timer otherTimer;
	/**
	 * Mirror of mHandler for the other-card SMS layout, driven by otherTimer and otherSendTime.
	 */
	private Handler otherHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isFinishing()) {
				if (otherSendTime != null) {
					int dif = (int) (Calendar.getInstance().getTimeInMillis() / 1000
							- otherSendTime.getTimeInMillis() / 1000);
					if (dif < 60 && dif >= 0) {
						dif = 60 - dif;
						otherSecondText.setText(dif + "s");
						otherSecondContentText.setText("后可重发");
						otherSMSLayout.setClickable(false);
						return;
					}
				}
				otherSecondText.setText("");
				otherSecondContentText.setText("重新获取");
				otherSMSLayout.setClickable(true);
				if (otherTimer != null) {
					otherTimer.cancel();
				}
			} else if (otherTimer != null) {
				otherTimer.cancel();
			}
		}
	};

	/**
	 * Static for the same reason as sendTime, but kept separately so the two countdowns don't
	 * affect each other.
	 */
	private static Calendar otherSendTime;

	// 启动定时器
	private void startOtherTimer() {
		// Starts the other-card countdown the same way: record the time, tick at once, then every
		// 1000 ms through otherHandler.
		otherSendTime = Calendar.getInstance();
		otherTimer = new Timer();
		otherTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				otherHandler.sendEmptyMessage(0);
			}
		}, 0, 1000);
	}

	/**
	 * Shows the picked bank in dark text, dismisses the dialog created by getBankList and stores
	 * the code that the SMS checks require. The dialog field must already be set, so this has to
	 * follow a successful getBankList. Setting the text fires the bankNameText watcher, which
	 * re-checks the confirm button.
	 */
	public void setBankName(String bankName, String bankCode) {
		bankNameText.setText(bankName);
		bankNameText.setTextColor(Color.parseColor("#141414"));
		dialog.dismissDialog();
		otherBankCode = bankCode;
	}
}
