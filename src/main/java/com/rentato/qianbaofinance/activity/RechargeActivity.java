/*
 * Collects a recharge amount, then either pays at once with the member's signed quick-payment card
 * or starts the card-signing flow. onCreate reads the productId and from extras, builds the views
 * and asks the server whether the member has signed; a positive answer stores isQuickSign, loads
 * the card's bank, last four digits, icon and limits, and shows the card layout. On the recharge
 * button, haveQuick picks the path: recharge() posts the amount, or getRealNameAuthInfo and
 * cardIsSupportQuick chain two requests and open QuickSignActivity. The shared dialog field is
 * shown before each path's first request and dismissed in its final callbacks.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.config.Config;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.IsQuickSignModel;
import com.rentato.qianbaofinance.model.IsSupportQuickModel;
import com.rentato.qianbaofinance.model.QuickCardModel;
import com.rentato.qianbaofinance.model.QuickSignRequestModel;
import com.rentato.qianbaofinance.model.RealNameAuthInfo;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.DialogRechargeProcess;
import com.rentato.qianbaofinance.widget.indicator.DialogRechargeSuccess;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 充值界面
 *
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout backLayout;
	private Button checkRule, btnRecharge;
	private ImageView bankIcon, bankIconImage;
	private RelativeLayout layout;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private EditText sumEdit;//充值金额
	private TextView bankName, sumLimit;
	private Button clearButton;
	private Dialog dialog;
	DecimalFormat formater = new DecimalFormat("###,###");
	/**
	 * Last four characters of the quick card number, filled in by getQuickCardInfo.
	 */
	private String cardno; // 银行卡4位数
	/**
	 * Read once from preferences when the activity is constructed, "" if none is stored; every
	 * request on this screen is sent for this id.
	 */
	private String memberId = DataUtils.getPreferences("memberId", "");
	/**
	 * Starts from the cached preference and is overwritten when the isQuickSign request succeeds;
	 * onClick uses it to choose between direct recharge and card signing.
	 */
	private boolean haveQuick = DataUtils.getPreferences("isQuickSign", false);
	/**
	 * amount is taken from sumEdit at click time and later read by recharge() and the request
	 * callbacks.
	 */
	private String amount = "", cardInfo = "";
	private RealNameAuthInfo realNameModel; // 查询实名认证返回的model对象
	private String productId = "";
	/**
	 * Refers to this activity from inside anonymous callbacks, where this means the callback
	 * object.
	 */
	private Activity activity = this;

	private String from="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		app.addRealActivity(this);
		// getStringExtra returns null when the extra is absent, replacing the "" initial value;
		// the same holds for from on the next line.
		productId = getIntent().getStringExtra("productId");
		from=getIntent().getStringExtra("from");
		initViews();

		isQuickSign(memberId); // 请求接口，判断有没有签约快捷支付
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void initViews() {
		clearButton = (Button) findViewById(R.id.clearButton);
		clearButton.setOnClickListener(this);

		
		checkRule = (Button) findViewById(R.id.btn_right);
		checkRule.setOnClickListener(this);

		btnRecharge = (Button) findViewById(R.id.btn_recharge);
		btnRecharge.setOnClickListener(this);
		// setOnClickListener makes a view clickable, so this call must come after it to keep the
		// button disabled until an amount is typed.
		btnRecharge.setClickable(false);

		bankIconImage = (ImageView) findViewById(R.id.iv_bank_icon);
		imageLoader = ImageLoader.getInstance();
		// A transparent placeholder is shown while the bank icon loads, and the image is cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).build();

		layout = (RelativeLayout) findViewById(R.id.recharge_layout);

		backLayout = (RelativeLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(this);

		bankName = (TextView) findViewById(R.id.tv_bank_name);
		sumLimit = (TextView) findViewById(R.id.tv_sum_limit);

		sumEdit = (EditText) findViewById(R.id.et_sum);
		sumEdit.requestFocus();
		
		sumEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text enables the red recharge button and shows the clear button; empty text,
				// including after clearButton sets "", reverts both.
				if (s.toString().length() > 0) {

					clearButton.setVisibility(View.VISIBLE);
					btnRecharge.setBackgroundResource(R.drawable.btn_redback);
					btnRecharge.setClickable(true);
				} else {

					clearButton.setVisibility(View.GONE);
					btnRecharge.setBackgroundResource(R.drawable.shape_button);
					btnRecharge.setClickable(false);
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

		// Looks up the same view id as bankIconImage; the card icon is drawn through
		// bankIconImage.
		bankIcon = (ImageView) findViewById(R.id.iv_bank_icon);
	}

	/**
	 * 判断是否签约快捷支付 ，true 签约过，false 沒有签约过
	 * 
	 * @param memberId
	 */
	public void isQuickSign(String memberId) {
		RealAuthRequest request = new RealAuthRequest(this);
		request.setCallback(new JsonCallback<IsQuickSignModel>() {

			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean flag, IsQuickSignModel model,
					String message) throws IOException {
				// Errors and failed responses change nothing, so haveQuick keeps its cached value
				// and the card layout keeps its inflated visibility.
				if (flag) {
					haveQuick = model.isQuickSign();
					if (haveQuick) {
						// Only a true answer is written back; a false answer does not reset the
						// stored preference.
						DataUtils.putPreferences("isQuickSign", true);
						getQuickCardInfo(); // 获取快捷支付卡的信息

						layout.setVisibility(View.VISIBLE);

					}
				}

			}
		});
		request.checkQuickSign(memberId);
	}

	/**
	 * 获取快捷支付卡的信息
	 * 
	 */
	public void getQuickCardInfo() {
		RealAuthRequest request = new RealAuthRequest(this);
		request.setCallback(new JsonCallback<QuickCardModel>() {

			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean flag, QuickCardModel model,
					String message) throws IOException {
				if (flag) {
					String cardNo = model.getBankCardNo(); //获取的卡号
					imageLoader.displayImage(Config.BANK_ICON
							+ model.getBankCode()
							+ ".png", bankIconImage, options);

					// Keeps the final four characters, e.g. "6222021234567890" gives "7890".
					cardno = cardNo.substring(cardNo.length() - 4,
							cardNo.length());
					cardInfo = model.getBankName() + " 尾号" + cardno;
					bankName.setText(cardInfo);

					String amountDay = model.getAmountDay(); //单日限额
					String amountSingle = model.getAmountSingle(); // 单笔限额
					String limitText = "", singleLimitText = "";
					// An empty value or "无限额" counts as no limit; e.g. amountDay "5000" and
					// amountSingle "" give "单日交易限额5000元 | 单笔交易无限额".
					if (amountDay.equals("") || amountDay.equals("无限额")) {
						limitText = "单日交易无限额 |";
					} else {
						limitText = "单日交易限额" + amountDay + "元 |";
					}
					if (amountSingle.equals("") || amountSingle.equals("无限额")) {
						singleLimitText = " 单笔交易无限额";
					} else {
						singleLimitText = " 单笔交易限额" + amountSingle + "元";
					}
					limitText += singleLimitText;
					sumLimit.setText(limitText);
				}
			}
		});
		request.quickCardInfo(memberId);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_right) {
			Bundle b = new Bundle();
			b.putString("from", "充值提现规则");
			ActivityUtil.next(this, H5Activity.class, b, -1);
		} else if (v.getId() == R.id.layout_back) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.clearButton) {
			sumEdit.setText("");

		} else {
			// Only clearButton, btn_right, layout_back and btn_recharge use this listener, so this
			// branch handles the recharge button.
			amount = sumEdit.getText().toString();
			// A click that Utils.isFastDoubleClick reports as too quick is ignored.
			if (!Utils.isFastDoubleClick())// 处理两次点击
			{
				if (amount.length() < 1) {
					MyDialog.showToast(this, "请输入正确金额");
				} else if (Double.parseDouble(amount) < 1) {
					MyDialog.showToast(this, "请输入正确金额");
				} else {

					if (haveQuick) { // 已经签约过卡，直接充值
						dialog = MyDialog.createLoadingDialog(this, "充值中...");
						dialog.show();
						recharge();

					} else { // 没有签约过卡，去绑定卡
						getRealNameAuthInfo();
					}
				}
			}
		}
	}

	/**
	 * 直接充值
	 * 
	 */
	public void recharge() {
		QuickSignRequestModel quickSignRequestModel = new QuickSignRequestModel();
		quickSignRequestModel.setMemberId(memberId);
		quickSignRequestModel.setTradeMoney(amount);
		RealAuthRequest realAuthRequest=new RealAuthRequest(this);
		realAuthRequest.quickPayCard(quickSignRequestModel);
		realAuthRequest.setCallback(new JsonCallback<String>() {
					@Override
					public void onError(Request request, String e) {
						dialog.dismiss();
					}
					@Override
					public void onResponse(boolean flag, String s, String message)throws IOException {
						dialog.dismiss();
						// A successful payment opens the success dialog with amount, productId and
						// from; message "10000044" opens the processing dialog; any other failure
						// toasts the server message.
						if (flag) {
							DialogRechargeSuccess successDialog = new DialogRechargeSuccess(
									activity, amount, productId,from);
							successDialog.showDialog();
						} else if (message.equals("10000044")) {
							DialogRechargeProcess processDialog = new DialogRechargeProcess(
									activity);
							processDialog.showDialog();
						} else {
							MyDialog.showToast(RechargeActivity.this, message);
						}
					}
				});
	}

	public void getRealNameAuthInfo() {
		// This dialog spans both chained requests: it is dismissed on error or failure here, or in
		// cardIsSupportQuick's callback on success.
		dialog = MyDialog.createLoadingDialog(RechargeActivity.this, "充值中...");
		dialog.show();
		RealAuthRequest request = new RealAuthRequest(this);
		request.setCallback(new JsonCallback<RealNameAuthInfo>() {

			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, RealNameAuthInfo model,
					String message) throws IOException {
				if (flag) {
					// Kept so cardIsSupportQuick can pass it to QuickSignActivity as a
					// Serializable extra.
					realNameModel = model;
					String code = model.getBankCode();
					cardIsSupportQuick(code);
				} else {
					dialog.dismiss();
				}

			}
		});
		request.getRealAuthInfo(memberId);
	}

	/**
	 * 判断卡是否支持快捷支付
	 * 
	 * @param bankCode
	 */
	public void cardIsSupportQuick(String bankCode) {
		RealAuthRequest request = new RealAuthRequest(this);
		request.setCallback(new JsonCallback<IsSupportQuickModel>() {

			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, IsSupportQuickModel model,
					String message) throws IOException {
				// The dialog closes first whatever the outcome; QuickSignActivity opens only when
				// flag is true, with isSupport telling it whether the card supports quick payment.
				dialog.dismiss();
				boolean isSupport = model.isSupporded();
				if (flag) {
					Intent intent = new Intent(getApplicationContext(),
							QuickSignActivity.class);
					intent.putExtra("amount", amount);
					intent.putExtra("productId", productId);
					intent.putExtra("isSupport", isSupport);
					intent.putExtra("from", from);
					Bundle b = new Bundle();
					b.putSerializable("realNameModel", realNameModel);
					intent.putExtras(b);
					startActivity(intent);

				}
			}
		});
		request.isSupportQuick(memberId, bankCode);
	}

}
