/*
 * Shows a confirmation dialog that cannot be cancelled, with the given amount after a "￥" sign.
 * Its one button closes the dialog and moves to MainActivity through ActivityUtil.next, with a
 * bundle holding "xian" = 1. Each showDialog call inflates and shows a new dialog.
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
import com.rentato.qianbaofinance.util.ActivityUtil;

public class DialogBuySuccess {
    private Button btnConfirm;
    private Activity activity;
    private Dialog myDialog;
    private String amount;

    public DialogBuySuccess(Activity activity, String amount) {
        this.activity = activity;
        this.amount = amount;
    }

    public void showDialog(){
		View dialog = LayoutInflater.from(activity).inflate(
				R.layout.dialog_buy_success, null);
        TextView tv=(TextView)dialog.findViewById(R.id.amount);
        // The amount string is shown exactly as given, so "100.00" appears as "￥100.00".
        tv.setText("￥"+amount);
        // Created before the listener is attached; the listener reads myDialog only on click,
        // after show has run.
        myDialog = new Dialog(activity, R.style.dialog);
        btnConfirm = (Button) dialog.findViewById(R.id.button_confirm);
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Bundle b = new Bundle();
                b.putInt("xian", 1);
                ActivityUtil.next(activity, MainActivity.class,b, -1, true);
            }
        });
        myDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // The back key cannot close it, so the confirm button is the only way out.
        myDialog.setCancelable(false);
        myDialog.setContentView(dialog);
        myDialog.show();
    };
}
