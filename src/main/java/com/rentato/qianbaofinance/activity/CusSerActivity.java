/*
 * Records an analytics event and shows the customer-service hotline; tapping the number opens the
 * phone dialer prefilled with the text shown.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minerix.android.sdk.Minerix;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.constant.MinerixEventName;
import com.rentato.qianbaofinance.util.UiUtils;

/**
 * 客服: shows the service hotline; a tap opens the dialer with it.
 */
public class CusSerActivity extends BaseActivity implements View.OnClickListener {
    private TextView hotline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cus_ser);
        Minerix.sharedInstance().recordEvent(MinerixEventName.CUSTOMER_SERVICE);
        initTitle("客服中心");
        setIconBack();
        hotline = (TextView) findViewById(R.id.hotline);
        hotline.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The number is taken from the text view at tap time, so the tel: URI holds exactly the
        // text the layout or code put there, including any separators.
        if (v.getId() == R.id.hotline && !UiUtils.isFastDoubleClick()) {
            // ACTION_DIAL only fills in the number; the user places the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline.getText().toString()));
            startActivity(intent);
        }
    }
}
