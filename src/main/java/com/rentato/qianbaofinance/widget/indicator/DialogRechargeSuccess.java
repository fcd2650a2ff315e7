/*
 * Shows a recharge result dialog that cannot be cancelled, with the amount after a "￥" sign. Its
 * button closes the dialog and then picks a destination from productId. A non-empty productId
 * opens ProductDetailActivity with that id in the bundle. Otherwise MainActivity opens with "xian"
 * = 1 and "index" = 2, the same extras the cash dialog sends. Every path goes through
 * ActivityUtil.next with -1 and true as its last two arguments.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.ProductDetailActivity;
import com.rentato.qianbaofinance.util.ActivityUtil;

public class DialogRechargeSuccess {

    private Activity activity;
    private Dialog myDialog;
    private Button button;
    private TextView amount;
    /**
     * productId decides where the button leads, and from is stored as the constructor received it.
     */
    private String amountStr,productId,from;

    public DialogRechargeSuccess(Activity activity, String amount,String productId,String from) {
        this.activity = activity;
        this.amountStr = amount;
        this.productId=productId;
        this.from=from;
    }

    public void showDialog() {
		View dialog = LayoutInflater.from(activity).inflate(
				R.layout.dialog_recharge_success, null);
        button = (Button) dialog.findViewById(R.id.button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // Null and "" both count as no product. For example, "" leads to MainActivity,
                // while "P01" opens ProductDetailActivity with "productId" = "P01".
                if(productId!=null&&productId.length()>0)
                {
                    Bundle b = new Bundle();
                    b.putString("productId",productId);
                    ActivityUtil.next(activity, ProductDetailActivity.class, b, -1, true);
                }
                else
                {
                    Bundle b = new Bundle();
                    b.putInt("xian", 1);
                    b.putInt("index", 2);
                    ActivityUtil.next(activity, MainActivity.class, b, -1, true);
                }
            }
        });
        amount = (TextView) dialog.findViewById(R.id.amount);
        // The text is set from the constructor value at build time, e.g. "200" shows as "￥200".
        amount.setText("￥"+amountStr);
        myDialog = new Dialog(activity, R.style.dialog);
		myDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
        // The back key cannot close it, so the button's navigation is the only exit.
        myDialog.setCancelable(false);
        myDialog.setContentView(dialog);
        myDialog.show();
    }
}
