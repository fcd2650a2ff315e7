/*
 * Shows a breakdown of total assets from four amount strings passed as Intent extras: the balance,
 * frozen assets, the amount awaiting collection and the total. initViews formats each amount with
 * a two-decimal grouped pattern. When the total is non-zero, it feeds PanelDountChart the share of
 * each part as a percentage of the total. A zero total shows the ll_bing layout instead of the
 * chart.
 */
package com.rentato.qianbaofinance.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.base.BaseActivity;
import com.rentato.qianbaofinance.view.PanelDountChart;

import java.text.DecimalFormat;

public class TotalAssetsActivity extends BaseActivity {
    private PanelDountChart panelDountChart;
    private TextView tv_dong, tv_yu, tv_dai, totalAssetText;
    private LinearLayout ll_bing;
    private String balance = "";
    private String frozenAsset = "";
    private String collectionMoney = "";
    private String totalAsset = "";
    /**
     * Groups thousands and keeps two decimals; for example, 1234567.891 becomes "1,234,567.89" and
     * 0 becomes "0.00".
     */
    private DecimalFormat fm = new DecimalFormat("###,##0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_total_assets);
        // Each extra must be present and numeric: Double.parseDouble in initViews throws
        // NullPointerException on a missing extra and NumberFormatException on non-numeric text.
        balance = getIntent().getStringExtra("balance");
        frozenAsset = getIntent().getStringExtra("frozenAsset");
        collectionMoney = getIntent().getStringExtra("collectionMoney");
        totalAsset = getIntent().getStringExtra("totalAsset");
        initTitle("总资产");
        setIconBack();
        initViews();
    }

    private void initViews() {
        tv_yu = (TextView) findViewById(R.id.tv_yu);
        String balance_text = fm.format(Double.parseDouble(balance));
        tv_yu.setText(balance_text);

        tv_dong = (TextView) findViewById(R.id.tv_dong);
        String frozenAsset_text = fm.format(Double.parseDouble(frozenAsset));
        tv_dong.setText(frozenAsset_text);

        tv_dai = (TextView) findViewById(R.id.tv_dai);
        String collectionMoney_text = fm.format(Double.parseDouble(collectionMoney));
        tv_dai.setText(collectionMoney_text);

        totalAssetText = (TextView) findViewById(R.id.totalIncome);
        String totalAsset_text = fm.format(Double.parseDouble(totalAsset));
        totalAssetText.setText(totalAsset_text);

        ll_bing = (LinearLayout) findViewById(R.id.ll_bing);
        panelDountChart = (PanelDountChart) findViewById(R.id.iv_total);
        if (!"".equals(totalAsset_text)) {
            // Testing the formatted text rather than the raw value also treats totals that round
            // to zero, such as 0.004, as empty. This keeps the division below from using a zero
            // divisor.
            if ("0.00".equals(totalAsset_text)) {
                ll_bing.setVisibility(View.VISIBLE);
                panelDountChart.setVisibility(View.GONE);
            } else {
                ll_bing.setVisibility(View.GONE);
                panelDountChart.setVisibility(View.VISIBLE);

                double weight0 = Double.parseDouble(balance);
                double weight1 = Double.parseDouble(frozenAsset);
                double weight2 = Double.parseDouble(collectionMoney);
                double weight3 = Double.parseDouble(totalAsset);

                // Shares are relative to totalAsset as passed, not to the sum of the three parts;
                // for example, 500, 200 and 300 of a 1000 total give 50, 20 and 30.
                double bili0 = 100.00 * weight0 / weight3;
                double bili1 = 100.00 * weight1 / weight3;
                double bili2 = 100.00 * weight2 / weight3;
                panelDountChart.setarrPer0(bili0);
                panelDountChart.setarrPer1(bili1);
                panelDountChart.setarrPer2(bili2);

            }
        }


    }
}
