/*
 * Shows the member's quick-pay bank card. On creation it asks the server for the card bound to the
 * stored member id. The callback then shows either a card view (bank name, an icon loaded from a
 * URL built from the bank code, and a masked number) or a no-card view. A network error shows a
 * retry panel, and its button repeats the same request. Tapping the no-card view first checks
 * real-name authentication, then opens either the recharge screen or the real-name screen.
 */
package com.rentato.qianbaofinance.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.rentato.qianbaofinance.model.IsAuthModel;
import com.rentato.qianbaofinance.model.QuickCardModel;
import com.rentato.qianbaofinance.util.ActivityUtil;
import com.rentato.qianbaofinance.util.DataUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;

public class BankCardActivity extends BaseActivity
{
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageView bankIconImage;
	private Button refreshBtn;
	private RelativeLayout noNetLayout, nocardTextLayout;
	private TextView bankNameText, cardNumText;
	private RelativeLayout cardLayout, nocardLayout;

	/**
	 * Read once when the activity object is built, and shared by the card lookup and the
	 * authentication check, so a later change in preferences is not seen until the activity is
	 * recreated.
	 */
	private String memberId = DataUtils.getPreferences("memberId", "");
	/**
	 * Held so the anonymous callbacks can hand the activity to ActivityUtil.next.
	 */
	private Activity activity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_card);
		initTitle("银行卡");
		setIconBack();

		initViews();
		// Runs after initViews because its callback writes into the views looked up there.
		getQuickCardInfo(memberId);
	}

	public void initViews()
	{
		noNetLayout = (RelativeLayout) findViewById(R.id.noNetLayout);
		// 刷新按钮
		refreshBtn = (Button) findViewById(R.id.btn_refresh);
		// The retry reissues the same lookup, and any response then hides noNetLayout again.
		refreshBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getQuickCardInfo(memberId);
			}
		});
		nocardTextLayout = (RelativeLayout) findViewById(R.id.nocard_text_layout);
		bankIconImage = (ImageView) findViewById(R.id.iv_bank_icon);
		imageLoader = ImageLoader.getInstance();
		// A transparent placeholder shows while loading, and the icon is cached both in memory and
		// on disk, so reopening the screen can skip the download.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).build();
		cardLayout = (RelativeLayout) findViewById(R.id.cardLayout);
		bankNameText = (TextView) findViewById(R.id.tv_bank_name);
		cardNumText = (TextView) findViewById(R.id.tv_bank_number);
		nocardLayout = (RelativeLayout) findViewById(R.id.nocardLayout);
		nocardLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The no-card view leads to adding a card, gated by real-name authentication.
				checkMemberAuth();
			}
		});

	}

	/* 检查是否已经实名认证 */
	public void checkMemberAuth()
	{
		RealAuthRequest request = new RealAuthRequest(this);
		request.checkRealAuth(memberId);
		request.setCallback(new JsonCallback<IsAuthModel>()
		{

			// A failed authentication check is ignored, so nothing opens and the screen stays as
			// it is.
			@Override
			public void onError(Request request, String error)
			{
			}

			@Override
			public void onResponse(boolean success, IsAuthModel model,
					String message) throws IOException
			{
				// Authenticated members go straight to recharge, and the rest go to the real-name
				// screen with "from" marking where they came from.
				if (model.isRealAuth)
				{
					ActivityUtil.next(activity, RechargeActivity.class);
				} else
				{
					Bundle b = new Bundle();
					b.putString("from", "银行卡");
					ActivityUtil.next(activity, RealNameActivity.class, b, -1);
				}
			}
		});
	}

	/* 获取快捷卡信息 */
	public void getQuickCardInfo(String memberId)
	{
		RealAuthRequest request = new RealAuthRequest(this);
		// The callback is set before quickCardInfo sends the request at the end of the method.
		request.setCallback(new JsonCallback<QuickCardModel>()
		{

			@Override
			public void onError(Request request, String error)
			{
				noNetLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse(boolean success, QuickCardModel model,
					String message) throws IOException
			{
				noNetLayout.setVisibility(View.GONE);
				// A card with the no-card text is shown on any answer, whether or not success is
				// set.
				nocardTextLayout.setVisibility(View.VISIBLE);
				if (success)
				{
					nocardLayout.setVisibility(View.GONE);
					cardLayout.setVisibility(View.VISIBLE);
					bankNameText.setText(model.getBankName());
					// The icon URL is Config.BANK_ICON followed by the bank code and ".png".
					imageLoader.displayImage(Config.BANK_ICON
							+ model.getBankCode() + ".png", bankIconImage,
							options);
					// Only the last four digits are kept, e.g. "6222020200112233" becomes "****
					// **** **** 2233". The card number needs at least four characters, or
					// substring throws.
					String cardNo = model.getBankCardNo();
					String number = cardNo.substring(cardNo.length() - 4,
							cardNo.length());
					cardNumText.setText("**** **** **** " + number);
				} else
				{
					nocardLayout.setVisibility(View.VISIBLE);
					cardLayout.setVisibility(View.GONE);
				}
			}
		});
		request.quickCardInfo(memberId);
	}
}
