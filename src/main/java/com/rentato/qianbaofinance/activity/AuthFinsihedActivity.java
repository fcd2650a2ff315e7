/*
 * Shows a screen titled 实名认证 with two buttons: one starts RechargeActivity, the other opens
 * MainActivity with xian set to 1 through ActivityUtil.next.
 */
package com.rentato.qianbaofinance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.util.ActivityUtil;

public class AuthFinsihedActivity extends BaseActivity {
    private Button boundCard;
    private Button look;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_finish);
        initTitle("实名认证");
        initViews();
    }

    private void initViews() {
        boundCard = (Button) findViewById(R.id.button_bound);
        boundCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack, so returning from RechargeActivity lands
                // here again.
                Intent intent = new Intent(getApplicationContext(), RechargeActivity.class);
                startActivity(intent);
            }
        });

        look = (Button) findViewById(R.id.button_look);
        look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("xian", 1);
                // This is the same xian 1 bundle that the guide page's needapp=index link sends,
                // with an extra true argument.
                ActivityUtil.next(AuthFinsihedActivity.this, MainActivity.class, b, -1, true);
            }
        });
    }
}
