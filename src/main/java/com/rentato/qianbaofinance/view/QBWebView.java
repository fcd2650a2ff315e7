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

	PlayFinish playFinish;

	public interface PlayFinish {
		public void After();
	}

	public void setPlayFinish(PlayFinish playFinish) {
		this.playFinish = playFinish;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// This runs after every draw, not once. setPlayFinish must be called before the first draw because
		// playFinish is used without a check.
		playFinish.After();
	}
}
