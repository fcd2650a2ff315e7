/*
 * Loads one product's details from the server into a pull-to-zoom scroll view and drives the buy
 * flow from the buy button. The product id and title come from the intent extras, and the id is
 * also saved to the "ProductID" preferences. getProductDetail runs on create and again each time a
 * pull-zoom gesture ends. Buying chains three requests, each started from the previous one's
 * callback: login check, real-name check, then quick-payment check, with one loading dialog kept
 * open across them. The loaded model, product type and buyable amount are kept in fields and
 * handed to the purchase and detail screens later.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.LoginRequest;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.IsAuthModel;
import com.rentato.qianbaofinance.model.IsQuickSignModel;
import com.rentato.qianbaofinance.model.ProductDetailModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.Utils;
import com.rentato.qianbaofinance.view.MyDialog;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;

/**
 * 产物详情页
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener, PullToZoomBase.OnPullZoomListener {
	private String productId = "";// 产品id
	private PullToZoomScrollViewEx zoomScrollView;
	/**
	 * Read once when the activity is built; every request in the buy chain uses this value.
	 */
	private String memberId = DataUtils.getPreferences("memberId", "");
	/**
	 * Groups thousands and drops decimals: 1234567.8 formats as 1,234,568, since the default
	 * rounding is half-even.
	 */
	private DecimalFormat fm = new DecimalFormat("###,###");
	private RelativeLayout backImage;
	private TextView title;
	private TextView interestRate;
	private TextView repayType;
	private TextView borrowExpired;
	private String productSourceId = "";
	private TextView borrowAmount;
	private TextView canBuyAmount;
	private TextView textFrom; // 债权来自哪个项目
	private ImageView imageBank;

	private TextView lowestInvestAmount; // 加入最低值
	private RelativeLayout expectedLayout; // 预期收益
	private RelativeLayout investRecordLayout; // 投资记录
	private RelativeLayout checkMoreLayout; // 查看更多详情
	private Button btnBuy; // 购买按钮

	private TextView textBuyPersonNum; // 购买次数
	/**
	 * Shared loading dialog: getProductDetail and isLogin each replace it with a new one, and the
	 * callback that finishes the current request dismisses it.
	 */
	private Dialog dialog;
	private String titleStr = "";
	private TextView anticipatedIncome; // 预期收益
	private String productType = "";
	private String canBuyAmountStr = ""; // 普通标可购买金额
	private ProductDetailModel pdm;
	/**
	 * Held so the anonymous callbacks can start activities without qualifying the outer class.
	 */
	private Activity activity = this;
	private Button btnBuyNo;
	private String status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productdetail_scrollview);
		app.addRealActivity(this);
		// The launching intent must carry extras; productId and title are read from them.
		Bundle b = getIntent().getExtras();
		productId = b.getString("productId");
		titleStr = b.getString("title");
		// commit writes synchronously, so the stored id is on disk before the screen continues
		// loading.
		if (productId != null) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"ProductID", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("productId", productId);
			editor.commit();
		}
		Minerix.sharedInstance().recordEvent(MinerixEventName.PRIDUCT_DETAIL);
		initViews();
		getProductDetail();
	}

	/**
	 * 初始化控件
	 */
	public void initViews() {
		zoomScrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		// The zoom, header and content layouts are inflated separately and handed to the scroll
		// view, and all later lookups go through headView or contentView rather than the activity.
		View zoomView = LayoutInflater.from(this).inflate(
				R.layout.product_detail_zoom_view, null, false);
		View headView = LayoutInflater.from(this).inflate(
				R.layout.product_detail_header_view, null, false);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.product_detail_content_view, null, false);
		zoomScrollView.setHeaderView(headView);
		zoomScrollView.setZoomView(zoomView);
		zoomScrollView.setScrollContentView(contentView);
		zoomScrollView.setOnPullZoomListener(this);

		textFrom = (TextView) headView.findViewById(R.id.textFrom);
		imageBank = (ImageView) headView.findViewById(R.id.imageBank);

		backImage = (RelativeLayout) headView
				.findViewById(R.id.base_icon_back);
		backImage.setOnClickListener(this);
		title = (TextView) headView.findViewById(R.id.base_title);
		title.setText(titleStr);
		interestRate = (TextView) headView.findViewById(R.id.text_rate);
		repayType = (TextView) headView.findViewById(R.id.text_repay_way);
		borrowExpired = (TextView) headView.findViewById(R.id.text_borrow_time);
		lowestInvestAmount = (TextView) headView
				.findViewById(R.id.text_lowest_amount);
		borrowAmount = (TextView) contentView.findViewById(R.id.text_amount);
		canBuyAmount = (TextView) contentView.findViewById(R.id.text_remain);
		textBuyPersonNum = (TextView) contentView.findViewById(R.id.tv_invest);
		anticipatedIncome = (TextView) contentView
				.findViewById(R.id.tv_anticipatedIncome);

		checkMoreLayout = (RelativeLayout) contentView
				.findViewById(R.id.checkMoreLayout);
		checkMoreLayout.setOnClickListener(this);
		investRecordLayout = (RelativeLayout) contentView
				.findViewById(R.id.investLayout);
		investRecordLayout.setOnClickListener(this);
		expectedLayout = (RelativeLayout) contentView
				.findViewById(R.id.expectedLayout);
		expectedLayout.setOnClickListener(this);
		btnBuy = (Button) contentView.findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);
		// Gets no click listener; it only shows a status label when buying is closed.
		btnBuyNo = (Button) contentView.findViewById(R.id.btnBuy_no);
	}

	public void getProductDetail() {
		dialog = MyDialog.createLoadingDialog(
				ProductDetailActivity.this, "加载中...");
		dialog.show();
		// Maps the server's repay-type codes to display text; codes 0 and 1 share a label, as do 4
		// and 6, and a code not in the map yields null.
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
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, ProductDetailModel model,
					String message) throws IOException {
				dialog.dismiss();
				if (flag) {
					productType = model.getFpProductType();
					// Only product type "2" shows the debt-source line and bank icon; other types
					// leave them as laid out.
					if (model.getFpProductType().equals("2")) {
						textFrom.setText("债权来自" + model.getProductSource());
						imageBank.setVisibility(View.VISIBLE);
					}
					// Kept for the expected-earnings and bid screens, which receive it serialized;
					// it stays null until the first successful load.
					pdm = model;
					title.setText(model.getTitle());
					productSourceId = model.getProductSourceId();
					interestRate.setText(model.getInterestRate());
					repayType.setText(map.get(model.getRepayType()));
					lowestInvestAmount.setText(model.getLowestInvestAmount()
							+ "元起投");
					textBuyPersonNum.setText("已加入" + model.getBuyPresonNum()
							+ "人次");
					// Unit "天" is shown as days; any other unit is shown as months, so 3 with
					// another unit displays 3个月.
					if (model.getBorrowExpiredUnit().equals("天")) {
						borrowExpired.setText(model.getBorrowExpired() + "天");
					} else {
						borrowExpired.setText(model.getBorrowExpired() + "个月");
					}
					// Amounts arrive as strings and are parsed to double before formatting; a
					// non-numeric value throws NumberFormatException here.
					borrowAmount.setText(fm.format(Double.parseDouble(model
							.getBorrowAmount())));
					canBuyAmount.setText(fm.format(Double.parseDouble(model
							.getCanBuyAmount())));
					// The raw unformatted string is kept to pass to the ordinary-bid purchase
					// screen.
					canBuyAmountStr = model.getCanBuyAmount();
					anticipatedIncome.setText("1万元预计收益"
							+ model.getAnticipatedIncome() + "元");
					status = model.getProductStatus();
					// Status 16 shows the active buy button; 18, 19, 29 and 35 hide it and show
					// the inactive button with a label, with 29 and 35 sharing one; any other
					// status leaves both buttons as they were.
					if(status.equals("16")){
						btnBuyNo.setVisibility(View.GONE);
						btnBuy.setVisibility(View.VISIBLE);
						btnBuy.setText("马上投资");
					}else if(status.equals("18")){
						btnBuyNo.setVisibility(View.VISIBLE); 
						btnBuy.setVisibility(View.GONE);
						btnBuyNo.setText("已满标");
					}else if(status.equals("19")){
						btnBuyNo.setVisibility(View.VISIBLE); 
						btnBuy.setVisibility(View.GONE);
						btnBuyNo.setText("还款中");
					}else if(status.equals("29")){
						btnBuyNo.setVisibility(View.VISIBLE); 
						btnBuy.setVisibility(View.GONE);
						btnBuyNo.setText("已还清");
					}else if(status.equals("35")){
						btnBuyNo.setVisibility(View.VISIBLE); 
						btnBuy.setVisibility(View.GONE);
						btnBuyNo.setText("已还清");
					}
				}
			}
		});
		// Sent only after the callback is attached, so the response has a handler.
		request.productDetailRequest(productId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_icon_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btnBuy:
			// Only the buy button is guarded against fast repeated taps; the other rows open their
			// screens on every tap.
			if (!Utils.isFastDoubleClick()) {
				Minerix.sharedInstance().recordEvent(MinerixEventName.FINANCIAL_PRODUCT_LIST_BUY);// 统计点击投资按钮次数
				isLogin();
			}
			break;
		case R.id.checkMoreLayout:
			Minerix.sharedInstance().recordEvent(MinerixEventName.CHECK_MORE);// 统计点击查看更多详情次数
			Bundle bundle = new Bundle();
			bundle.putString("productSourceId", productSourceId);
			bundle.putString("from", "查看更多详情");
			// 点击查看更多详情跳转到H5页面
			ActivityUtil.next((Activity) context, H5Activity.class, bundle, -1);
			break;
		case R.id.investLayout:
			Minerix.sharedInstance().recordEvent(MinerixEventName.INVESTMENT_RECORD);// 统计投资记录次数
			Bundle bd = new Bundle();
			bd.putString("productId", productId);
			ActivityUtil.next((Activity) context, BidRecordActivity.class, bd,
					-1);
			break;
		case R.id.expectedLayout:
			Minerix.sharedInstance().recordEvent(MinerixEventName.EXPECTED_EARNINGS);// 统计预期收益次数
			Bundle b = new Bundle();
			b.putString("productId", productId);
			// Passes whatever model the last successful load stored.
			b.putSerializable("model", pdm);
			ActivityUtil.next((Activity) context, ExpectedEarnActivity.class, b,
					-1);
			break;
		default:
			break;
		}

	}

	// 判断是否登录
	public void isLogin() {
		// Starts the purchase chain; the dialog opened here is dismissed by the step that ends the
		// chain or by an error callback.
		dialog = MyDialog.createLoadingDialog(
				ProductDetailActivity.this, "加载中...");
		dialog.show();
		LoginRequest request = new LoginRequest(this);
		request.setCallback(new JsonCallback() {
			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, Object o, String message)
					throws IOException {
				// Only a successful login check goes on to the real-name check, using the memberId
				// field.
				if (flag) {
					checkMemberAuth(memberId);
				}

			}
		});
		request.isLogin(memberId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes a loading dialog left open when the user returns from a screen opened by the buy
		// flow; the field is already set because onCreate ran getProductDetail.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 检验实名认证
	 * 
	 * @param memberId
	 */
	public void checkMemberAuth(String memberId) {
		RealAuthRequest request = new RealAuthRequest(this);
		request.checkRealAuth(memberId);
		request.setCallback(new JsonCallback<IsAuthModel>() {

			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, IsAuthModel model,
					String message) throws IOException {
				if (flag) {
					// Verified members go on to the quick-payment check with the dialog still
					// open; others get the dialog closed and a prompt that also receives
					// productId.
					if (model.isRealAuth) {
						isQuickSign(memberId);
					} else {
						dialog.dismiss();
						DialogUtil authDialog = new DialogUtil(
								ProductDetailActivity.this, "您尚未实名认证，请认证后购买",
								"取消", "确定", 9, productId);
						authDialog.showDialog();
					}
				}
			}
		});
	}

	/**
	 * 判断是否开通了快捷支付
	 */
	public void isQuickSign(String memberId) {
		RealAuthRequest request = new RealAuthRequest(this);
		request.setCallback(new JsonCallback<IsQuickSignModel>() {

			@Override
			public void onError(Request request, String e) {
				dialog.dismiss();
			}

			@Override
			public void onResponse(boolean flag, IsQuickSignModel model,
					String message) throws IOException {
				if (flag) {
					if (model.isQuickSign()) {
						dialog.dismiss();
						// Type "0" is the ordinary bid, which also needs the remaining buyable
						// amount; every other type goes to BidActivity with only the id and model.
						if (productType.equals("0")) {
							// 跳转普通标购买页面
							Bundle b = new Bundle();
							b.putString("productId", productId);
							b.putString("canBuyAmount", canBuyAmountStr);
							b.putSerializable("model", pdm);
							ActivityUtil.next(activity, NewBidActivity.class,
									b, -1);
						} else {
							Bundle b = new Bundle();
							b.putString("productId", productId);
							b.putSerializable("model", pdm);
							ActivityUtil.next(activity, BidActivity.class, b,
									-1);
						}
					} else {
						// Without quick payment the chain ends here with a prompt that also
						// receives productId.
						dialog.dismiss();
						DialogUtil quickSignDialog = new DialogUtil(
								ProductDetailActivity.this, "未开通快捷支付，请开通后进行投标",
								"取消", "确定", 11, productId);
						quickSignDialog.showDialog();
					}
				}
			}
		});
		request.checkQuickSign(memberId);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this screen, and the event is still passed to the default handler
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPullZooming(int newScrollValue) {

	}

	@Override
	public void onPullZoomEnd() {
		// Each completed pull fetches the details again and opens a new loading dialog.
		getProductDetail();
	}

}
