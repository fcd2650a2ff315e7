/*
 * Lets the member enter an investment amount for one product and submit it. Extras supply the
 * product model, an optional prefilled amount and the product id. getH5ID loads the product detail
 * to take its repay type, then chains into getDatas, which fills balance, purchasable amount, rate
 * and term. Each time the all-in button sets an amount, or the soft keyboard closes, a best-coupon
 * lookup runs and usually an income estimate too. buyNow checks the contract toggle and the amount
 * rules, then either invests from the balance or offers card payment. The chosen coupon code in
 * resourceCode is shared by all these steps.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.google.gson.reflect.TypeToken;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.model.BuyFinanceModel;
import com.rentato.qianbaofinance.model.CalculationIncomeModel;
import com.rentato.qianbaofinance.model.CouponByInvestModel;
import com.rentato.qianbaofinance.model.ProductDetailModel;
import com.rentato.qianbaofinance.model.QuickSignRequestModel;
import com.rentato.qianbaofinance.model.SeriNumModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.FormatUtil;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.DialogBuySuccess;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 输入投资金额界面
 */
public class BidActivity extends BaseActivity implements View.OnClickListener,
		View.OnLayoutChangeListener
{
	private TextView title, rate, time, timeUnit;
	private TextView canBuyAmount, shouyi, myAccountMoney;
	private TextView expectEarnText;
	private EditText editSum;

	private String memberId = DataUtils.getPreferences("memberId", ""); // 用户ID
	private String productId; // 产品ID
	private String titleStr; // 标题
	private String amount; // 金额

	private Button allIn; // 全部转入按钮
	private Button choosedBtn, noChoosedBtn; // 同意借款合同
	private Button contractBtn; // 借款合同按钮
	private Button buyBtn; // 购买按钮
	private RelativeLayout couponLayout; // 优惠券选择

	private TextView myAmountText, remainAmountText; // 账户余额 剩余可购买金额
	private Activity activity;

	/**
	 * Only the title of this model is used. Rates, balance and amounts come from the nowGrab
	 * answer instead.
	 */
	private ProductDetailModel pdm;
	private Dialog dialog;

	// 金额显示格式
	private DecimalFormat fm = new DecimalFormat("###");

	/**
	 * Holds the product's repay type once getH5ID succeeds. It is passed to the contract page and
	 * to the income estimate, and stays empty before then.
	 */
	private String H5ID = "";

	/**
	 * Both stay null until nowGrab answers, which is why onClick and buyNow test for null first.
	 */
	private Double productAmountDouble;// 可购买金额（double）
	private Double myAmountDouble;// 账户余额（double）

	private String remainAmountString, myAmountString;

	private String rateStr;// 年化

	private Double borrowTime, borrowRate; // 借款期限 年化利率

	private String borrowTimeUnit = "";// 借款期限单位

	private String borrowTimeStr; // 借款期限字符型

	private String couponAmount; // 优惠券面额

	private String couponLimitAmount; // 优惠券使用额度

	private String myAccountMoneyStr = ""; // 账户余额

	private TextView couponAmountText; // 优惠券显示金额

	private String editAmount;

	/**
	 * Set by the best-coupon lookup or by the coupon picker, and cleared when the field is emptied
	 * or "0". It is sent with nowInvest and handed to the card-payment dialog.
	 */
	private String resourceCode = "";// 优惠券码

	/**
	 * keyHeight is a third of the screen height, e.g. 640 on a 1920 px screen, and onLayoutChange
	 * compares layout growth against it.
	 */
	private int screenHeight = 0;
	private int keyHeight = 0;

	private RelativeLayout rootLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bid);
		activity = this;
		initTitle("输入投资金额");
		setIconBack();

		// The extras must exist and hold a ProductDetailModel under "model", or the next line
		// throws.
		Bundle b = this.getIntent().getExtras();
		pdm = (ProductDetailModel) b.getSerializable("model");
		titleStr = pdm.getTitle();
		amount = b.getString("amount");
		productId = b.getString("productId");

		// 获取屏幕高度
		this.screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 阀值设置为屏幕高度的1/3
		this.keyHeight = screenHeight / 3;

		initViews();

		// The purchasable amount, balance and rate load only after the product detail request
		// succeeds, because getDatas is started from its callback.
		getH5ID();

		Minerix.sharedInstance().recordEvent(MinerixEventName.ENTER_INVESTMENT_AMOUNT_PAGE);
	}

	public void initViews()
	{
		couponAmountText = (TextView) findViewById(R.id.coupon_amount);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		title = (TextView) findViewById(R.id.title); // 标题
		title.setText(titleStr);

		rate = (TextView) findViewById(R.id.rate); // 预期年化
		time = (TextView) findViewById(R.id.time); // 预期期限
		timeUnit = (TextView) findViewById(R.id.time_unit); // 期限单位
		canBuyAmount = (TextView) findViewById(R.id.canBuyAmount); // 可购买金额

		shouyi = (TextView) findViewById(R.id.shouyi); // 预期收益
		myAccountMoney = (TextView) findViewById(R.id.my_account_money); // 我的金额

		editSum = (EditText) findViewById(R.id.editSum);
		allIn = (Button) findViewById(R.id.allIn);
		allIn.setOnClickListener(this);

		choosedBtn = (Button) findViewById(R.id.btn_choosed);
		choosedBtn.setOnClickListener(this);
		noChoosedBtn = (Button) findViewById(R.id.btn_no_choosed);
		noChoosedBtn.setOnClickListener(this);

		contractBtn = (Button) findViewById(R.id.btn_contract);
		contractBtn.setOnClickListener(this);
		couponLayout = (RelativeLayout) findViewById(R.id.layout_coupon);
		couponLayout.setOnClickListener(this);

		buyBtn = (Button) findViewById(R.id.btn_buy);
		buyBtn.setOnClickListener(this);

		// Prefill only applies when the amount has two or more characters and is not "0", so a
		// single digit such as "5" is dropped. Only the coupon lookup runs here, not the income
		// estimate.
		if (amount != null && amount.length() > 1 && !amount.equals("0"))
		{
			editSum.setText(amount);
			editSum.setSelection(amount.length());
			getMemberCouponListByInvestAmount(amount);
		}

		editSum.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Leading zeros are stripped by keeping only the second character: "05" becomes
				// "5", "00" becomes "0", and "012" becomes "1". The setText call fires this method
				// again with text that no longer starts with 0, so the correction does not loop.
				String str = s.toString();
				if (str.length() > 0 && str.substring(0, 1).equals("0")
						&& str.length() > 1)
				{
					if (str.substring(1, 2).equals("0"))
					{
						editSum.setText("0");
						editSum.setSelection(1);
					} else
					{
						editSum.setText(str.substring(1, 2));
						editSum.setSelection(1);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
	}

	/* 根据产品ID获取产品详情，取得H5ID */
	public void getH5ID()
	{
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback<ProductDetailModel>()
		{

			@Override
			public void onError(Request request, String error)
			{
			}

			@Override
			public void onResponse(boolean success, ProductDetailModel model,
					String message) throws IOException
			{
				if (success)
				{
					// H5ID is set before getDatas starts, so both the contract page and the income
					// estimate can use it.
					H5ID = model.getRepayType();
					getDatas(memberId, productId);
				}
			}
		});
		request.productDetailRequest(productId);
	}

	/* 获取抢购现在投资的数据 */
	public void getDatas(String memberId, String productId)
	{
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback<BuyFinanceModel>()
		{

			@Override
			public void onError(Request request, String error)
			{
			}

			@Override
			public void onResponse(boolean success, BuyFinanceModel model,
					String message) throws IOException
			{
				if (success)
				{
					// Server values arrive as strings and are parsed here. borrowRate turns a
					// percent into a fraction, e.g. "8.5" becomes 0.085.
					myAmountDouble = Double.parseDouble(model.getBalance());
					myAccountMoneyStr = model.getBalance();
					productAmountDouble = Double.parseDouble(model
							.getCanBuyAmount());
					myAmountString = model.getBalance();
					remainAmountString = model.getCanBuyAmount();
					rateStr = FormatUtil.getMoneyFormat(model
							.getInterestRate());
					borrowTime = Double.parseDouble(model.getBorrowExpired());
					borrowTimeStr = model.getBorrowExpired();
					borrowTimeUnit = model.getBorrowExpiredUnit();
					// 年化利率
					borrowRate = Double.parseDouble(model.getInterestRate())
							/ 100;
					rate.setText(FormatUtil.getMoneyFormat(model
							.getInterestRate()));
					// 借款期限
					time.setText(model.getBorrowExpired());
					// A unit of "1" is shown as days, and any other value as months.
					if (model.getBorrowExpiredUnit().equals("1"))
					{
						timeUnit.setText("天");
					} else
					{
						timeUnit.setText("个月");
					}
					canBuyAmount.setText(FormatUtil.getMoneyFormat1(model
							.getCanBuyAmount()));
					myAccountMoney.setText(FormatUtil.getMoneyFormat(model
							.getBalance()));
				}
			}
		});
		request.nowGrab(memberId, productId);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.allIn:
				// Under 100 the field becomes "0" and no coupon or income lookup runs. Before nowGrab
				// has answered nothing runs.
				if (myAmountDouble == null)
				{
					break;
				} else if (myAmountDouble < 100)
				{
					// 余额不足100元，显示0
					editSum.setText("0");
					return;
				} else if (myAmountDouble > productAmountDouble)
				{
					// 输入金额取账户余额和剩余可购买金额中较小的Double数值
					String str = FormatUtil.getMoneyFormat2(Math.floor(productAmountDouble
							/ 100) + "");
					// Math.floor of the amount over 100 counts whole hundreds, e.g. a purchasable
					// 1250 gives 12, and multiplying by 100 gives 1200. The field therefore always
					// holds a multiple of 100 no larger than the purchasable amount.
					Integer i = Integer.parseInt(str);
					String result = i * 100 + "";
					editSum.setText(result);
					editSum.setSelection(result.length());
					getMemberCouponListByInvestAmount(result);
					getCalculationIncome(result);
				} else
				{
					// Balance is the smaller value, or equal to the purchasable amount, so it is
					// rounded down to hundreds, e.g. 870 becomes 800.
					String str = FormatUtil.getMoneyFormat2(Math.floor(myAmountDouble
							/ 100) + "");
					Integer i = Integer.parseInt(str);
					String result = i * 100 + "";
					editSum.setText(result);
					editSum.setSelection(result.length());
					getMemberCouponListByInvestAmount(result);
					getCalculationIncome(result);
				}
				break;
			// 查看优惠券
			case R.id.layout_coupon:
				// A snapshot of the field, which onActivityResult compares with the chosen
				// coupon's minimum amount.
				editAmount = editSum.getText().toString();
				Intent intent = new Intent(BidActivity.this,
						NativeCouponActivity.class);
				intent.putExtra("resourceCode", resourceCode);
				// Request code 1 is the case handled in onActivityResult.
				startActivityForResult(intent, 1);
				break;
			// 选中
			case R.id.btn_choosed:
				// The two buttons act as one checkbox with exactly one of them visible. buyNow
				// treats a hidden choosedBtn as not agreed.
				if (choosedBtn.getVisibility() == View.VISIBLE)
				{
					choosedBtn.setVisibility(View.GONE);
					noChoosedBtn.setVisibility(View.VISIBLE);
				}
				break;
			// 未选中
			case R.id.btn_no_choosed:
				if (noChoosedBtn.getVisibility() == View.VISIBLE)
				{
					noChoosedBtn.setVisibility(View.GONE);
					choosedBtn.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_contract:
				Bundle b = new Bundle();
				b.putString("H5ID", this.H5ID);
				b.putString("from", "借款合同");
				// The contract page gets an empty H5ID if the product detail has not loaded yet.
				ActivityUtil.next(this, H5Activity.class, b, -1);
				break;
			case R.id.btn_buy:
				// The double-click guard keeps one tap from sending two purchases.
				if (!Utils.isFastDoubleClick())
				{
					buyNow();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// If the picker returns no data, the current coupon state is kept.
		if (data != null)
		{
			switch (requestCode)
			{
				case 1:
					couponAmount = data.getExtras().getString("amount");
					couponLimitAmount = data.getExtras().getString(
							"amountLimit");
					resourceCode = data.getExtras().getString("resourceCode");
					// The coupon code is stored even when the minimum is not met. With a limit of
					// 500, entering 300 shows the unmet message, and entering 500 shows the
					// cash-back text.
					if (editAmount.length() > 0)
					{
						if(Double.parseDouble(couponLimitAmount) > Double
								.parseDouble(editAmount)){
							couponAmountText.setText("起投金额未满足当前选中的优惠券");
						}else{
							couponAmountText.setText("返现" + couponAmount + "元");
						}
					} else
					{
						couponAmountText.setText("起投金额未满足当前选中的优惠券");
					}
					break;
				default:
					break;
			}
		}
	}

	/* 购买进入详情 */
	public void buyNow()
	{
		if (choosedBtn.getVisibility() == View.GONE)
		{
			MyDialog.showToast(this, "请阅读并同意借款合同");
			return;
		}
		String amount = editSum.getText().toString();
		if (amount.equals(""))
		{
			MyDialog.showToast(this, "请输入正确金额");
			return;
		}
		// The amount is parsed as a double, so "300.5" passes the first checks and is caught by
		// the multiple-of-100 test.
		Double buyAmout = Double.parseDouble(amount);
		// Checks run in order: at least 100, no more than the purchasable amount, then a multiple
		// of 100. Balance then picks direct investment or card payment, e.g. 300 with a balance of
		// 200 opens the card dialog. Before nowGrab has answered nothing runs.
		if (productAmountDouble == null)
		{
			return;
		} else if (buyAmout < 100)
		{
			MyDialog.showToast(this, "最低投标金额100元");
		} else if (buyAmout > productAmountDouble)
		{
			MyDialog.showToast(this, "投资金额大于可投金额，请重输");
		} else if (buyAmout <= productAmountDouble)
		{
			// If the balance covers the amount, the purchase is paid from the balance. Otherwise
			// the card-payment dialog is used.
			if (buyAmout <= myAmountDouble)
			{
				String am = "";
				if (buyAmout % 100 > 0)
				{
					MyDialog.showToast(this, "购买的金额应为100的倍数");
				} else
				{
					if (buyAmout % 100 == 0)
					{
						// The no-decimal format turns 300.0 into "300", which is written back to
						// the field and sent as the investment amount.
						am = fm.format(buyAmout) + "";
					}
					editSum.setText(am);
					editSum.setSelection(am.length());
					nowInvest(memberId, productId, am);
				}
			} else
			{
				String am = "";
				if (buyAmout % 100 > 0)
				{
					MyDialog.showToast(this, "购买的金额应为100的倍数");
				} else
				{
					if (buyAmout % 100 == 0)
					{
						am = fm.format(buyAmout) + "";
					}
					editSum.setText(am);
					// The dialog receives the same amount, member, product and coupon code that a
					// balance payment would send.
					DialogUtil dialog = new DialogUtil(BidActivity.this,
							"余额不足，改用银行卡支付", "取消", "确认", 1);
					dialog.setAmount(am);
					dialog.setMemberId(memberId);
					dialog.setProductId(productId);

					// 优惠券码
					dialog.setResourceCode(resourceCode);

					dialog.showDialog();
				}
			}
		}
	}

	/* 进行投资 */
	public void nowInvest(final String memberId, final String productId,
			final String investAmount)
	{
		// Kept in a field so that both callbacks can dismiss it.
		dialog = MyDialog.createLoadingDialog(this, "购买中...");
		dialog.show();
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback<SeriNumModel>()
		{

			@Override
			public void onError(Request request, String error)
			{
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean success, SeriNumModel model,
					String message) throws IOException
			{
				dialog.dismiss();
				if (success)
				{
					// If success comes with a null model, the investment counts as completed and
					// the success dialog shows the amount.
					if (model != null)
					{
						QuickSignRequestModel quickSignRequestModel = new QuickSignRequestModel();
						quickSignRequestModel.setMemberId(memberId);
						quickSignRequestModel.setTradeMoney(investAmount);
						quickSignRequestModel.setProductId(productId);
						quickSignRequestModel.setProductOrderNum(model
								.getSerilNum());
					} else
					{// 投资成功
						DialogBuySuccess successDialog = new DialogBuySuccess(activity,
								investAmount);
						successDialog.showDialog();
					}
				} else
				{
					// On failure, the server's message is shown as a toast.
					MyDialog.showToast(getApplicationContext(), message);
				}
			}
		});
		request.nowInvest(memberId, productId, investAmount, resourceCode);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 注册监听
		rootLayout.addOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
	{
		// The keyboard is taken as closed when the bottom grows by more than keyHeight, e.g. from
		// 1000 to 1800 with keyHeight 640. Zero bottoms, as on a first layout, are skipped.
		String str = editSum.getText().toString();

		// 布局底部下移超过阈值，说明软键盘已收起
		if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight)
		{
			if (!str.equals("0") && !str.equals(""))
			{
				getMemberCouponListByInvestAmount(str);
				// Amounts under 100 still get a coupon lookup, but skip the income estimate and
				// show the multiple-of-100 toast.
				if (Integer.parseInt(str) < 100)
				{
					MyDialog.showToast(this, "购买的金额应为100的倍数");
				} else
				{
					getCalculationIncome(str);
				}
			} else
			{
				// An empty field or "0" resets the coupon hint and drops the chosen coupon.
				couponAmountText.setText("输入金额后系统自动勾选最优方案");
				resourceCode = "";
			}
		}
	}

	/* 根据购买金额展示最优优惠券 */
	public void getMemberCouponListByInvestAmount(String sum)
	{
		FinanceRequest request = new FinanceRequest(this);
		// The TypeToken keeps the full List<CouponByInvestModel> type, which erasure would
		// otherwise lose, so the JSON can be read into typed elements.
		Type type = new TypeToken<List<CouponByInvestModel>>()
		{
		}.getType();
		request.setCallback(new JsonCallback<List<CouponByInvestModel>>()
		{

			@Override
			public void onError(Request request, String error)
			{
			}

			@Override
			public void onResponse(boolean success,
					List<CouponByInvestModel> list, String message)
					throws IOException
			{
				if (success)
				{
					boolean isBest = false;
					// Each item flagged "1" overwrites the text and code, so the last flagged item
					// wins. An empty list, or a failed request, leaves the previous hint
					// unchanged.
					if (list.size() > 0)
					{
						for (int i = 0; i < list.size(); i++)
						{
							if (list.get(i).getIsBest().equals("1"))
							{
								couponAmountText.setText("返现"
										+ list.get(i).getAmount() + "元");
								isBest = true;
								resourceCode = list.get(i).getResourceCode();
							}
						}
						if (!isBest)
						{
							couponAmountText.setText("无可用优惠券");
						}
					}
				}
			}
		});
		request.getMemberCouponListByInvestAmount(memberId, sum, type);
	}

	/* 投资收益试算 */
	public void getCalculationIncome(String sum)
	{
		FinanceRequest request = new FinanceRequest(this);
		request.setCallback(new JsonCallback<CalculationIncomeModel>()
		{

			@Override
			public void onError(Request request, String error)
			{
			}

			@Override
			public void onResponse(boolean success,
					CalculationIncomeModel result, String message)
					throws IOException
			{
				if (success)
				{
					shouyi.setText(result.getInterest());
				}
			}
		});
		// The unit, term and rate are empty or null until getDatas succeeds, so an estimate
		// started before then is sent without them.
		request.getCalculationIncome(H5ID, borrowTimeUnit, borrowTimeStr,
				rateStr, sum);
	}
}
