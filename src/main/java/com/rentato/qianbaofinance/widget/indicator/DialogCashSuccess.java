/*
 * Shows a result dialog that cannot be cancelled, with the given amount after a "￥" sign. Its
 * button closes the dialog and opens MainActivity through ActivityUtil.next with "xian" = 1 and
 * "index" = 2 in the bundle. Apart from the layout, the extra "index" entry is what sets it apart
 * from the purchase dialog.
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

public class DialogCashSuccess {

    private Activity activity;
    private Dialog myDialog;
    private Button button;
    private TextView amount;
    private String amountStr;

    public DialogCashSuccess(Activity activity, String amount) {
        this.activity = activity;
        this.amountStr = amount;
    }

    public void showDialog() {
		View dialog = LayoutInflater.from(activity).inflate(
				R.layout.dialog_cash_success, null);
        button = (Button) dialog.findViewById(R.id.button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss comes first, so the dialog window is closed before navigation
                // begins.
                myDialog.dismiss();
                Bundle b = new Bundle();
                b.putInt("xian", 1);
                b.putInt("index", 2);
                ActivityUtil.next(activity, MainActivity.class, b, -1, true);
            }
        });
        // The text is set once at build time, so it shows the amount passed to the constructor,
        // e.g. "50" becomes "￥50".
        amount = (TextView) dialog.findViewById(R.id.amount);
        amount.setText("￥"+amountStr);
        myDialog = new Dialog(activity, R.style.dialog);
		myDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
        // The back key is ignored, so the button is the only exit.
        myDialog.setCancelable(false);
        myDialog.setContentView(dialog);
        myDialog.show();
    }
}
