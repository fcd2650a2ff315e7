/*
 * Handles a withdrawal from the account balance to the member's bound quick-pay card. onCreate
 * reads the "balance" extra and shows it formatted, then fetches the card info. That info fills in
 * the bank icon, name and masked number, and when the card has no branch name it reveals city and
 * branch pickers. The fee for the entered amount is requested when the soft keyboard closes or
 * when "all" is tapped, and it shows the fee and the net amount. Confirm validates the amount (and
 * the picks when the pickers are shown), then opens a pay-password dialog. The password is checked
 * on the server before the cash request is sent, with or without a branch name.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.FeeModel;
import com.rentato.qianbaofinance.model.QuickCardModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.DialogCashSuccess;
import com.rentato.qianbaofinance.widget.indicator.DialogWidget;
import com.rentato.qianbaofinance.widget.indicator.PayPasswordView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.DecimalFormat;

public class CashActivity extends BaseActivity implements View.OnClickListener,
		View.OnLayoutChangeListener {

	private RelativeLayout backLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout branchLayout;
	private RelativeLayout viewLayout;

	private Button confirmBtn;
	private Button allCashBtn;

	private TextView ruleText;
	private TextView balanceText;
	private TextView bankNameText;
	private TextView bankNoText;
	private TextView cityNameText;
	private TextView bankBranchText;
	private TextView receiveText;
	private TextView feeText;

	private EditText cashEdit;
	private DialogCashSuccess cashDialog;
	private DialogWidget passwordDialog;

	private LinearLayout rootLayout;

	private ImageView bankIconImage;

	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	/**
	 * Read once from preferences when the activity is constructed, defaulting to "".
	 */
	private String memberId = DataUtils.getPreferences("memberId", "");
	private String bankCardNo;
	private String bankCode;
	/**
	 * Stays null until ChooseCityActivity returns a city; null is the "no city chosen" test used
	 * by the branch picker and by confirm.
	 */
	private String cityCode;
	/**
	 * Set either from the card info or from the branch picker; null means no branch is known yet.
	 */
	private String subBankName;
	/**
	 * Set on confirm; the password dialog and both cashNow requests read it afterwards.
	 */
	private String cashSum;
	private String balance = "";

	private int screenHeight = 0;
	/**
	 * A layout that grows taller by more than this is taken as the keyboard closing.
	 */
	private int keyHeight = 0;

	/**
	 * Adds grouping and exactly two decimals, e.g. 12345.6 becomes "12,345.60".
	 */
	private DecimalFormat formater = new DecimalFormat("###,##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cash);

		balance = getIntent().getStringExtra("balance");
		// An empty extra becomes "0" so that Double.parseDouble in initViews has a number to read.
		if (balance.equals("")) {
			balance = "0";
		}

		initViews();

		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();// 获取屏幕高度
		// For example, a 1920-pixel screen gives a threshold of 640.
		keyHeight = screenHeight / 3;// 弹起高度为屏幕高度的1/3

		getQuickCardInfo(memberId);
	}

	public void initViews() {
		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);
		allCashBtn = (Button) findViewById(R.id.all_cash_button);
		allCashBtn.setOnClickListener(this);
		viewLayout = (RelativeLayout) findViewById(R.id.layout_view);
		ruleText = (TextView) findViewById(R.id.tv_rule);
		ruleText.setOnClickListener(this);
		bankIconImage = (ImageView) findViewById(R.id.iv_bank_icon);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).build();
		receiveText = (TextView) findViewById(R.id.tv_receive);
		feeText = (TextView) findViewById(R.id.tv_service_charge);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		balanceText = (TextView) findViewById(R.id.tv_balance);
		// initViews must run after balance is normalised in onCreate, because it is parsed here.
		balanceText.setText(formater.format(Double.parseDouble(balance)));
		bankNameText = (TextView) findViewById(R.id.tv_bank_name);
		bankNoText = (TextView) findViewById(R.id.tv_bank_No);
		cityNameText = (TextView) findViewById(R.id.tv_city_name);
		bankBranchText = (TextView) findViewById(R.id.tv_bank_branch);
		cashEdit = (EditText) findViewById(R.id.et_cash_sum);
		cashEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps at most two digits after the dot: "12.345" becomes "12.34" with the cursor
				// at the end. Each setText fires this watcher again with the trimmed text.
				if (s.toString().contains(".")) {
					if (s.length() - 1
							- s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						cashEdit.setText(s);
						cashEdit.setSelection(s.length());
					}
				}

				// A double dot cuts the text back to just after the first dot, e.g. "1.." becomes
				// "1.".
				if (s.toString().contains("..")) {
					int i = s.toString().indexOf(".");
					String str = s.toString().substring(0, i + 1);
					cashEdit.setText(str);
					cashEdit.setSelection(str.length());
				}

				// A lone leading "." becomes "0.", and the cursor is placed after both characters.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					cashEdit.setText(s);
					cashEdit.setSelection(2);
				}

				// A leading zero followed by anything other than a dot is cut back to "0", e.g.
				// "05" becomes "0".
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						cashEdit.setText(s.subSequence(0, 1));
						cashEdit.setSelection(1);
						return;
					}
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
		cityLayout = (RelativeLayout) findViewById(R.id.layout_city);
		cityLayout.setOnClickListener(this);
		branchLayout = (RelativeLayout) findViewById(R.id.layout_branch);
		branchLayout.setOnClickListener(this);
		confirmBtn = (Button) findViewById(R.id.btn_confirm);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rootLayout.addOnLayoutChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.tv_rule:
			Bundle b = new Bundle();
			b.putString("from", "充值提现规则");
			ActivityUtil.next(CashActivity.this, H5Activity.class, b, -1);
			break;

		case R.id.all_cash_button:
			// Fills in the raw balance string and requests the fee for the whole balance straight
			// away.
			cashEdit.setText(balance);
			cashEdit.setSelection(balance.length());
			getMiddleFee(balance);
			break;

		case R.id.layout_city:
			Intent intent = new Intent(this, ChooseCityActivity.class);
			// Request code 1 is the city branch in onActivityResult.
			startActivityForResult(intent, 1);
			break;

		case R.id.layout_branch:
			// The branch list needs a chosen city and the bank code from the card info.
			if (cityCode == null) {
				MyDialog.showToast(CashActivity.this, "请选择此卡所在省市");
			} else {
				Intent branchIntent = new Intent(this, BankBranchActivity.class);
				branchIntent.putExtra("cityCode", cityCode);
				branchIntent.putExtra("bankCode", bankCode);
				startActivityForResult(branchIntent, 2);
			}
			break;

		case R.id.btn_confirm:
			cashSum = cashEdit.getText().toString().trim();
			// Empty input is rejected before parseDouble runs. Any amount of 1 or less gets the
			// same message, so "1" is refused and "1.01" passes.
			if (cashSum.length() < 1) {
				MyDialog.showToast(CashActivity.this, "单笔金额需大于1元");
			} else if (Double.parseDouble(cashSum) <= 1) {
				MyDialog.showToast(CashActivity.this, "单笔金额需大于1元");
			} else if (cityLayout.getVisibility() == View.VISIBLE) {
				if (cityCode == null) {
					MyDialog.showToast(CashActivity.this, "请选择此卡所在省市");
				} else if (subBankName == null) {
					MyDialog.showToast(CashActivity.this, "请选择开户支行");
				} else if (Double.parseDouble(cashSum) > Double
						.parseDouble(balance)) {
					MyDialog.showToast(CashActivity.this, "提现金额不可大于账户余额");
				} else {
					Minerix.sharedInstance().recordEvent(MinerixEventName.CONFIRM_WITHDRAWAL);
					createCashDialog();
				}
			} else if (Double.parseDouble(cashSum) > Double
					.parseDouble(balance)) {
				MyDialog.showToast(CashActivity.this, "提现金额不可大于账户余额");
			} else {
				Minerix.sharedInstance().recordEvent(MinerixEventName.CONFIRM_WITHDRAWAL);
				createCashDialog();
			}

			break;

		}
	}

	public void createCashDialog() {
		// The dialog's content is the pay-password view built in getDecorViewDialog.
		passwordDialog = new DialogWidget(this, getDecorViewDialog());
		passwordDialog.show();
	}

	public View getDecorViewDialog() {
		// The view is given the pending cashSum. On confirm, the password goes to checkPwd and the
		// dialog is closed without waiting for the answer.
		PayPasswordView passwordView = PayPasswordView.getInstance(cashSum,
				this, new PayPasswordView.OnPayListener() {
					@Override
					public void onSurePay(String password) {
						checkPwd(password);
						passwordDialog.dismiss();
					}

					@Override
					public void onCancelPay() {
						passwordDialog.dismiss();
					}
				});
		return passwordView.getView();
	}

	public void checkPwd(final String password) {
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback() {
			@Override
			public void onResponse(boolean success, Object model, String msg)
					throws IOException {
				if (success) {
					// The same visibility test as confirm chooses whether the branch name is sent.
					if (cityLayout.getVisibility() == View.VISIBLE) {
						cashNow(cashSum, password, subBankName);
					} else {
						cashNow(cashSum, password);
					}
				} else {
					passwordDialog.dismiss();
					// Only this exact message is treated as a lock; any other failure is shown as
					// a wrong password.
					if (msg.equals("支付密码锁定")) {
						DialogUtil d = new DialogUtil(CashActivity.this,
								"支付密码已被锁定，请3小时后再试", "确定", "找回密码", 2);
						d.showDialog();
					} else {
						DialogUtil d = new DialogUtil(CashActivity.this,
								"支付密码错误，请重试", "重试", "忘记密码", 2);
						d.showDialog();
					}
				}
			}

			@Override
			public void onError(Request request, String e) {

			}

		});
		request.checkTradePwd(memberId, password);
	}

	/**
	 * amount is used only for the success dialog; the request itself sends the cashSum field. The
	 * two overloads differ only in sending subBankName.
	 */
	public void cashNow(final String amount, String password) {
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback() {
			@Override
			public void onResponse(boolean success, Object model, String msg)
					throws IOException {
				if (success) {
					cashDialog = new DialogCashSuccess(CashActivity.this,
							amount);
					cashDialog.showDialog();
				} else {
					MyDialog.showToast(getApplicationContext(), msg);
				}
			}

			@Override
			public void onError(Request request, String e) {

			}

		});
		request.cash(memberId, cashSum, password);
	}

	public void cashNow(final String amount, String password,
			String subBankName) {
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback() {
			@Override
			public void onResponse(boolean success, Object model, String msg)
					throws IOException {
				if (success) {
					cashDialog = new DialogCashSuccess(CashActivity.this,
							amount);
					cashDialog.showDialog();
				} else {
					MyDialog.showToast(getApplicationContext(), msg);
				}
			}

			@Override
			public void onError(Request request, String e) {

			}

		});
		request.cash(memberId, cashSum, password, subBankName);
	}

	public void getQuickCardInfo(String memberId) {
		RealAuthRequest request = new RealAuthRequest(this);
		request.setCallback(new JsonCallback<QuickCardModel>() {
			@Override
			public void onResponse(boolean success, QuickCardModel model,
					String msg) throws IOException {
				if (success) {
					bankCode = model.getBankCode();
					imageLoader.displayImage(Config.BANK_ICON + bankCode
							+ ".png", bankIconImage, options);
					bankCardNo = model.getBankCardNo();
					// Takes the last four digits for the masked display, so the card number needs
					// at least four characters.
					String number = bankCardNo.substring(bankCardNo.length() - 4,
							bankCardNo.length());
					bankNoText.setText("**** **** **** " + number);
					bankNameText.setText(model.getBankName());
					// An empty branch name reveals the city, branch and extra layouts, which makes
					// confirm require both picks. Otherwise the name is stored and sent with the
					// cash request.
					if (model.getSubBankName().equals("")) {
						cityLayout.setVisibility(View.VISIBLE);
						branchLayout.setVisibility(View.VISIBLE);
						viewLayout.setVisibility(View.VISIBLE);
					} else {
						subBankName = model.getSubBankName();
					}
				}
			}

			@Override
			public void onError(Request request, String e) {

			}

		});
		request.quickCardInfo(memberId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, such as a picker closed without a choice, leaves the current selection
		// unchanged.
		if (data != null) {
			if (requestCode == 1) {
				cityCode = data.getExtras().getString("cityCode");
				String cityName = data.getExtras().getString("cityName");
				cityNameText.setText(cityName);
			} else if (requestCode == 2) {
				subBankName = data.getExtras().getString("subBankName");
				// This value replaces any branch name that came from the card info.
				bankBranchText.setText(subBankName);
			}
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		String cashsum = cashEdit.getText().toString();
		// For example, bottom going from 1200 to 1900 with keyHeight 640 grows by 700, so the
		// keyboard is taken as closed and the fee is fetched.
		if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {// 监听软键盘的枚举状态
			// Skips "", "0", "0." and any amount under 1, none of which gets a fee request.
			if (!cashsum.equals("") && !cashsum.equals("0")) {
				if (!cashsum.equals("0.")) {
					if (Double.parseDouble(cashsum) < 1) {
					} else {
						getMiddleFee(cashsum);
					}
				}
			}
		}
	}

	public void getMiddleFee(final String cashSum) {
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback<FeeModel>() {
			@Override
			public void onResponse(boolean success, FeeModel model, String msg)
					throws IOException {
				if (success) {
					String fee = model.getMiddleFee();
					Double feeValue = Double.parseDouble(fee);
					String feeStr = formater.format(feeValue);
					feeText.setText("  " + feeStr + "元");

					// Net received is the amount minus the fee, e.g. 100 − 2.5 shows "  97.50元".
					Double d = Double.parseDouble(cashSum)
							- Double.parseDouble(fee);
					String str = formater.format(d);
					receiveText.setText("  " + str + "元");
				}
			}

			@Override
			public void onError(Request request, String e) {

			}

		});
		request.getMiddleFee(cashSum);
	}

}
