/*
 * Shows a dialog that cannot be cancelled, with two buttons that call nextStep and cancelStep on
 * the owning SetPayPasswordActivity. Neither button closes the dialog, so the caller closes it
 * through dismissDialog. Each call to showDialog inflates and shows a new Dialog, and
 * dismissDialog acts on the one created last.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.rentato.qianbaofinance.R;
import com.rentato.qianbaofinance.activity.SetPayPasswordActivity;

public class DialogAuthSuccess {
    private Button next,cancel;
    private SetPayPasswordActivity activity;
    /**
     * Null until showDialog runs, so the null check in dismissDialog makes an early call do
     * nothing.
     */
    private Dialog myDialog;

    public DialogAuthSuccess(SetPayPasswordActivity activity) {
        this.activity = activity;
    }

    public void showDialog() {
		View dialog = LayoutInflater.from(activity).inflate(
				R.layout.dialog_auth_success, null);
        next=(Button)dialog.findViewById(R.id.next);
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.nextStep();
            }
        });
        cancel=(Button)dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            activity.cancelStep();
            }
        });
        myDialog = new Dialog(activity, R.style.dialog);
		myDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// With cancelling off, the back key cannot close it, and only the activity's callbacks
		// lead on.
		myDialog.setCancelable(false);
        myDialog.setContentView(dialog);
        myDialog.show();
    }

    public void dismissDialog()
    {
        if(myDialog!=null)
        {
            myDialog.dismiss();
        }
    }

    /**
     * Declares the same two callbacks that the buttons call directly on the activity.
     */
    public interface DialogAuth {
        void nextStep();
        void cancelStep();
    }
}
