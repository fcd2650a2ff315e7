package com.rentato.qianbaofinance.widget.indicator;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.rentato.qianbaofinance.R;

/**
 * Borderless dialog around a ready-made view (e.g. PayPasswordView.getView()).
 */
public class DialogWidget extends Dialog {

    public DialogWidget(Activity activity, View view) {
        super(activity, R.style.dialog);
        setContentView(view);
    }
}
