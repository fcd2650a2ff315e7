/*
 * Shows short toasts and builds a translucent black loading dialog from a spinner and a text
 * label. showProgressDialog keeps at most one such dialog in a static field, closing the previous
 * one first, and dismissProgressDialog closes and forgets it. Dialogs from createLoadingDialog are
 * not tracked and must be closed by the caller.
 */
package com.rentato.qianbaofinance.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentato.qianbaofinance.R;

/**
 * 提示框: Toast与加载框
 */
public class MyDialog {
	// showProgressDialog显示的加载框
	private static Dialog progressDialog;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 创建加载框(由调用者显示和关闭)
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// This is 20 dp in pixels: at density 2 the padding is 40 px on each side.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.parseColor("#cc000000"));
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		layout.addView(text);

		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(layout);
		// Touches outside do not close the dialog, but the back key still can, since cancelable
		// keeps its default.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 显示加载框, 由dismissProgressDialog关闭
	 */
	public static void showProgressDialog(Context context) {
		// Closing first means the static field never loses its only reference to a dialog that is
		// still showing.
		dismissProgressDialog();
		progressDialog = createLoadingDialog(context, "加载中...");
		progressDialog.show();
	}

	/**
	 * 关闭showProgressDialog显示的加载框(可在任意线程调用)
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
