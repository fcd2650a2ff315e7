/*
 * Shows the personal-center screen, where each row's click opens a related screen, records an
 * analytics event, dials the hotline or asks to confirm logout, and most of these handlers are
 * guarded against fast double clicks. When the view is set up, the stored phone number is shown
 * masked in the "my" text view. The real-name row first asks the server whether the member is
 * verified, and the callback then opens either the success screen or the verification screen.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.http.JsonCallback;
import com.rentato.qianbaofinance.http.RealAuthRequest;
import com.rentato.qianbaofinance.model.IsAuthModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.rentato.qianbaofinance.util.DialogUtil;
import com.rentato.qianbaofinance.util.UiUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * 个人中心
 */
public class PersonActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout pwd_manager;
	private RelativeLayout lv_idea;
	private RelativeLayout real_name;
	private RelativeLayout bank;
	private Button out;// 退出登陆
	private TextView hotline;
	/**
	 * Read once when the activity object is built, so a member id stored after that is not seen by
	 * this instance.
	 */
	private String memberId = DataUtils.getPreferences("memberId", "");
	private String phoneStr;
	private String telStr = "";
	private TextView my;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitle("个人中心");
		app.addRealActivity(this);
		setIconBack();
		initView();
	}

	private void initView() {
		pwd_manager = (RelativeLayout) findViewById(R.id.pwd_manager);
		pwd_manager.setOnClickListener(this);
		lv_idea = (RelativeLayout) findViewById(R.id.lv_idea);
		lv_idea.setOnClickListener(this);
		my = (TextView) findViewById(R.id.my);
		hotline = (TextView) findViewById(R.id.hotline);
		hotline.setOnClickListener(this);
		out = (Button) findViewById(R.id.out);
		out.setOnClickListener(this);
		real_name = (RelativeLayout) findViewById(R.id.real_name);
		real_name.setOnClickListener(this);
		bank = (RelativeLayout) findViewById(R.id.bank);
		bank.setOnClickListener(this);
		// Runs last in setup because it writes into the "my" view found a few lines earlier.
		setPhoneStr();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lv_idea:
			if (!UiUtils.isFastDoubleClick())
				ActivityUtil.next(this, IdeaActivity.class);
			break;
		case R.id.real_name:
			if (!UiUtils.isFastDoubleClick()) {
				Minerix.sharedInstance().recordEvent(
						"400103");
				checkMemberAuth(memberId);
			}
			break;
		case R.id.bank:
			if (!UiUtils.isFastDoubleClick()) {
				Minerix.sharedInstance().recordEvent(
						"400103");// 统计点击银行卡管理次数
				ActivityUtil.next(this, BankCardActivity.class);
			}
			break;

		case R.id.pwd_manager:
			ActivityUtil.next(this, PwdManagerActivity.class);
			break;
		case R.id.out:// 注销
			if (!UiUtils.isFastDoubleClick()) {
				Minerix.sharedInstance().recordEvent(
						"400104");// 统计点击注销次数
				// Logout is not done here; this only builds and shows the confirmation dialog.
				DialogUtil confirmDialog = new DialogUtil(PersonActivity.this,"是否确定退出登录？", "取消", "确定",5);
				confirmDialog.showDialog();
			}
			break;
		case R.id.hotline:
			if (!UiUtils.isFastDoubleClick()) {
				// The number dialled is whatever the hotline view currently shows; ACTION_DIAL
				// opens the dialer with it filled in and does not place the call itself.
				telStr = hotline.getText().toString();
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + telStr));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	private void setPhoneStr() {
		phoneStr = DataUtils.getIphonePreferences("iphone", "");
		// An empty number, or one of six characters or fewer, leaves the view's layout text
		// unchanged. Example: 13812345678 has indices 3 to 6 replaced, giving 138****5678.
		if (!TextUtils.isEmpty(phoneStr) && phoneStr.length() > 6) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < phoneStr.length(); i++) {
				char c = phoneStr.charAt(i);
				if (i >= 3 && i <= 6) {
					sb.append('*');
				} else {
					sb.append(c);
				}
			}
			my.setText(sb.toString());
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
		// On error, or when flag is false, nothing happens and the user stays on this screen.
		request.setCallback(new JsonCallback<IsAuthModel>() {

			@Override
			public void onError(Request request, String e) {
			}

			@Override
			public void onResponse(boolean flag, IsAuthModel model, String message)
					throws IOException {
				if (flag) {
					boolean isAuth = model.isRealAuth();
					if (isAuth) {
						// The verified state is cached in preferences before the success screen
						// opens.
						DataUtils.putPreferences("isRealName",
								isAuth);
						ActivityUtil.next(PersonActivity.this,
								CertifiedSuccessActivity.class);
					} else {
						Bundle bundle = new Bundle();
						// Unverified members go to the verification screen with a "from" value
						// marking where they came from.
						bundle.putString("from", "资产");
						ActivityUtil.next(PersonActivity.this,
								RealNameActivity.class, bundle, -1);
					}
				}
			}
		});
	}
}
