/*
 * Builds and shows a two-button confirmation dialog whose right button runs one of eleven actions
 * chosen by num. Case 1 chains two network calls. recharge binds a card by quick pay, and on
 * success nowInvest places the investment using the amount, memberId and productId set through
 * setters, plus resourceCode. The dialog object is kept in a field so that the button handlers and
 * closeDialog can dismiss it.
 */
package com.rentato.qianbaofinance.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.CashActivity;
import com.rentato.qianbaofinance.activity.ForgetpaypwdActivity;
import com.rentato.qianbaofinance.activity.LoginActivity;
import com.rentato.qianbaofinance.activity.RealNameActivity;
import com.rentato.qianbaofinance.activity.RechargeActivity;
import com.rentato.qianbaofinance.application.QianbaoApp;
import com.rentato.qianbaofinance.http.FinanceRequest;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.QuickSignRequestModel;
import com.rentato.qianbaofinance.model.SeriNumModel;
import com.rentato.qianbaofinance.view.MyDialog;
import com.rentato.qianbaofinance.widget.indicator.DialogBuySuccess;
import com.rentato.qianbaofinance.widget.indicator.DialogRechargeProcess;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * 对话框工具类
 */
public class DialogUtil {

	private String title;
	private String left;
	private String right;
	private String amount;
	private String memberId;
	/**
	 * Set only through setProductId, and used by recharge and nowInvest in case 1.
	 */
	private String productId;
	/**
	 * Set only by the six-argument constructor, and used by cases 9 and 11. It is a different
	 * field from productId.
	 */
	private String productID;
	private Activity activity;
	/**
	 * Selects the right button's action in showDialog. A value outside 1 to 11 makes the button
	 * only dismiss the dialog.
	 */
	private int num;
	private Dialog myDialog;

	public DialogUtil(Activity activity, String title, String left, String right) {
		this.activity = activity;
		this.title = title;
		this.left = left;
		this.right = right;
	}

	public DialogUtil(Activity activity, String title, String left,
			String right, int num) {
		this.activity = activity;
		this.title = title;
		this.left = left;
		this.right = right;
		this.num = num;

	}

	public DialogUtil(Activity activity, String title, String left,
			String right, int num, String productId) {
		this.activity = activity;
		this.title = title;
		this.left = left;
		this.right = right;
		this.num = num;
		this.productID = productId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Defaults to empty and is sent with every nowInvest request unless setResourceCode was called
	 * first.
	 */
	private String resourceCode = "";

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	@SuppressLint("InflateParams")
	public void showDialog() {
		View dialog = LayoutInflater.from(activity).inflate(
				R.layout.dialog_util, null);
		myDialog = new Dialog(activity, R.style.dialog);
		TextView titleTV = (TextView) dialog.findViewById(R.id.title);
		titleTV.setText(title);
		Button btnLeft = (Button) dialog.findViewById(R.id.btnLeft);
		View lineView = dialog.findViewById(R.id.line);
		Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
		// left must not be null. An empty string hides both the left button and its divider,
		// leaving a single-button dialog.
		if (left.length() < 1) {
			btnLeft.setVisibility(View.GONE);
			lineView.setVisibility(View.GONE);
		} else {
			btnLeft.setVisibility(View.VISIBLE);
			lineView.setVisibility(View.VISIBLE);
			btnLeft.setText(left);
			btnLeft.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					myDialog.dismiss();
					QianbaoApp.isUpdate = false;
					// This text assumes the host activity is a CashActivity. With any other
					// activity the cast throws ClassCastException.
					if (left.equals("重试")) {
						((CashActivity) activity).createCashDialog();
					}
				}
			});
		}
		btnRight.setText(right);
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				switch (num) {
				case 1:
					// Case 1 uses the amount and memberId set through setters. Both must be set
					// before the user can press the button.
					QuickSignRequestModel model = new QuickSignRequestModel();
					model.setMemberId(memberId);
					model.setTradeMoney(amount);

					recharge(model);
					break;
				case 2:
					Bundle bcash = new Bundle();
					bcash.putString("from", "提现");
					ActivityUtil.next(activity, ForgetpaypwdActivity.class,
							bcash, -1);
					break;
				case 3:
					Intent intent3 = new Intent(activity,
							RealNameActivity.class);
					intent3.putExtra("from", "修改支付");
					activity.startActivity(intent3);
					break;
				case 4: {
					Intent intent4 = new Intent(activity,
							RealNameActivity.class);
					intent4.putExtra("from", "忘记支付");
					activity.startActivity(intent4);
					break;
				}
				case 5: {
					// Runs before the preferences are cleared and the gesture password is blanked.
					// The app then returns to MainActivity at index 2 with the extra true flag.
					QianbaoApp.getInstance().getIMEI();
					DataUtils.clearPreferences();
					DataUtils.putPreferences("gesturePwd",
							"");
					Bundle bundle = new Bundle();
					bundle.putInt("index", 2);
					ActivityUtil.next(activity, MainActivity.class, bundle, -1,
							true);
					break;
				}

				case 6:
					activity.finish();
					break;
				case 7: {
					// Same reset as case 5, minus the IMEI call, but it goes to LoginActivity with
					// the "chao" marker.
					DataUtils.clearPreferences();
					DataUtils.putPreferences("gesturePwd",
							"");
					Bundle bundle = new Bundle();
					bundle.putString("chao", "chao");
					ActivityUtil.next(activity, LoginActivity.class, bundle, -1,
							true);
					break;
				}
				case 8: {
					Intent intent8 = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent8);
					// finish follows startActivity, so the host activity leaves the back stack
					// once login opens.
					activity.finish();
					break;
				}
				case 9: {
					// 去实名
					Bundle bundle = new Bundle();
					bundle.putString("productId", productID);
					bundle.putString("from", "产品详情页");
					ActivityUtil.next(activity, RealNameActivity.class,
							bundle, -1);
					break;
				}
				// Like case 5's navigation but without clearing any data, and adds xian=1 to the
				// bundle.
				case 10:{
					Bundle bundle = new Bundle();
					bundle.putInt("index", 2);
					bundle.putInt("xian", 1);
					ActivityUtil.next(activity, MainActivity.class, bundle, -1,
							true);
					break;
				}
				case 11:
					Bundle bundle=new Bundle();
					bundle.putString("productId", productID);
					ActivityUtil.next(activity, RechargeActivity.class,
							bundle, -1, true);
					break;
				default:
					break;
				}
			}
		});
		// The transparent window background lets the inflated layout's own background show without
		// the default frame.
		myDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The dialog cannot be closed with back or an outside tap, so only its buttons or
		// closeDialog dismiss it.
		myDialog.setCancelable(false);
		myDialog.setContentView(dialog);
		myDialog.show();
	}

	public void closeDialog(){
		// Before showDialog has run this does nothing, because myDialog is still null.
		if(myDialog != null){
			myDialog.dismiss();
		}
	}
	
	public void recharge(QuickSignRequestModel model) {
		RealAuthRequest realAuthRequest = new RealAuthRequest(activity);
		realAuthRequest.quickPayCard(model);
		realAuthRequest.setCallback(new JsonCallback<String>() {
			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean isSuccess, String res, String msg)
					throws IOException {
				if (isSuccess) {
					// nowInvest receives the setter-assigned productId, not productID.
					nowInvest(memberId, productId, amount);
				} else {
					// The failure code arrives in msg. Only "10000044" opens the recharge-process
					// dialog, and any other message is shown as a toast.
					if (msg.equals("10000044")) {
						DialogRechargeProcess dialog = new DialogRechargeProcess(
								activity);
						dialog.showDialog();
					} else {
						MyDialog.showToast(activity, msg);
					}
				}
			}
		});
	}

	/**
	 * 立即投资
	 */
	public void nowInvest(String memberId, String productId,
			final String amount) {
		// The callback is attached before nowInvest is issued. On success the purchase dialog
		// shows the amount captured in this call.
		FinanceRequest request = new FinanceRequest(activity);
		request.setCallback(new JsonCallback<SeriNumModel>() {
			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean isSuccess, SeriNumModel res,
					String msg) throws IOException {
				if (isSuccess) {
					DialogBuySuccess dialog = new DialogBuySuccess(activity,
							amount);
					dialog.showDialog();
				} else {
					MyDialog.showToast(activity, msg);
				}
			}

		});
		request.nowInvest(memberId, productId, amount, resourceCode);
	}
}
