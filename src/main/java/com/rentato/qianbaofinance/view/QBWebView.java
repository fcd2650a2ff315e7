package com.rentato.qianbaofinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class QBWebView extends WebView {
	public QBWebView(Context context) {
		super(context);
	}

	public QBWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	PlayFinish df;

	public interface PlayFinish {
		public void After();
	}

	public void setDf(PlayFinish df) {
		this.df = df;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This runs after every draw, not once. setDf must be called before the first draw because
		// df is used without a check.
		df.After();
	}
}
