/*
 * Draws a rounded bar: a grey track fills the view, and a red part grows from the left to width ×
 * currentCount / maxCount. Both setters redraw.
 */
package com.rentato.qianbaofinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 募集进度条：圆角灰色底条上，从左边起按 currentCount/maxCount 的比例画红色进度。
 */
public class ProgressView extends View {

	private int maxCount = 100;
	private float currentCount;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		this.currentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(0xFFE5E5E5);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// The same rect is reused, so the red part keeps the track's height and corner radius. At
		// width 200, currentCount 30 and maxCount 100, it ends at x = 60.
		rect.right = getWidth() * currentCount / maxCount;
		paint.setColor(0xFFFE4A4A);
		canvas.drawRoundRect(rect, radius, radius, paint);
	}
}
