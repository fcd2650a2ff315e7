/*
 * Shows a notice dialog that cannot be cancelled and takes only the activity. Nothing in its
 * layout is filled in from code. The single button closes it and opens MainActivity through
 * ActivityUtil.next with "xian" = 1 and "index" = 2.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.rentato.qianbaofinance.MainActivity;
import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.util.ActivityUtil;

public class DialogRechargeProcess {

    private Activity activity;
    private Dialog myDialog;
    private Button button;

    public DialogRechargeProcess(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
		View dialog = LayoutInflater.from(activity).inflate(
				R.layout.dialog_recharge_process, null);
        button = (Button) dialog.findViewById(R.id.button);
        // The listener runs only after show, when myDialog has been assigned further down.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                Bundle b = new Bundle();
                b.putInt("xian", 1);
                b.putInt("index", 2);
                ActivityUtil.next(activity, MainActivity.class, b, -1, true);
            }
        });
        myDialog = new Dialog(activity, R.style.dialog);
		myDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
        // The back key is ignored, so leaving the dialog always goes through the button's
        // navigation.
        myDialog.setCancelable(false);
        myDialog.setContentView(dialog);
        myDialog.show();
    }
}
