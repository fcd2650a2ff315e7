/*
 * Builds the pay-password panel from item_paypassword. The amount label gets a yuan sign prefix. A
 * text watcher on the password field calls onSurePay when the text reaches six characters, and the
 * cancel view calls onCancelPay. Instances come only from getInstance, and getView returns the
 * inflated view for the caller to place, for instance in a dialog.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentato.qianbaofinance.R;

/**
 * Pay-password entry for a dialog: shows the amount, takes a six-digit password and reports it
 * through onSurePay as soon as the sixth digit is typed. "取消" calls onCancelPay.
 */
public class PayPasswordView {

    public interface OnPayListener {
        void onCancelPay();

        void onSurePay(String password);
    }

    private View view;

    /**
     * listener must not be null, since both the watcher and the cancel click call it without a
     * check.
     */
    private PayPasswordView(String amount, Context context, final OnPayListener listener) {
        // Inflating with a null parent means the root's layout attributes take effect only once
        // the caller adds the view to a container.
        view = LayoutInflater.from(context).inflate(R.layout.item_paypassword, null);
        ((TextView) view.findViewById(R.id.pay_password_amount)).setText("￥" + amount);
        EditText edit = (EditText) view.findViewById(R.id.pay_password_edit);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires each time the length becomes exactly six, so deleting a digit and
                // typing another calls onSurePay again; other lengths, seven included, never fire.
                if (s.length() == 6) {
                    listener.onSurePay(s.toString());
                }
            }
        });
        view.findViewById(R.id.pay_password_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the listener is told; dismissing whatever holds the view is left to it.
                listener.onCancelPay();
            }
        });
    }

    public static PayPasswordView getInstance(String amount, Context context, OnPayListener listener) {
        return new PayPasswordView(amount, context, listener);
    }

    public View getView() {
        return view;
    }
}
