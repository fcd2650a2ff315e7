/*
 * Shows a prompt that cannot be cancelled, with two buttons: cancel only closes it, while confirm
 * closes it and opens RealNameActivity with a bundle. Unlike the result dialogs in this package,
 * ActivityUtil.next is called here with four arguments, without the trailing boolean.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.RealNameActivity;
import com.rentato.qianbaofinance.util.ActivityUtil;

public class DialogRealName {
    private Button btnConfirm,cancel;
    private Activity activity;
    private Dialog myDialog;

    public DialogRealName(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(){
		View dialog = LayoutInflater.from(activity).inflate(
				R.layout.dialog_real_name, null);
        // Created before either listener is attached; both listeners read myDialog only when
        // clicked.
        myDialog = new Dialog(activity, R.style.dialog);
        btnConfirm = (Button) dialog.findViewById(R.id.button_confirm);
        cancel=(Button)dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Bundle b = new Bundle();
                // The bundle's only entry is this string under key "from".
                b.putString("from","注册");
                ActivityUtil.next(activity, RealNameActivity.class,b, -1);
            }
        });
        myDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        // With cancelling off, the back key does nothing, and the cancel button is the way to
        // leave without going on.
        myDialog.setCancelable(false);
        myDialog.setContentView(dialog);
        myDialog.show();
    };
}
