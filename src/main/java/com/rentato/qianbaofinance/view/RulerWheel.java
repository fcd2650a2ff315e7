/*
 * Horizontal ruler whose ticks are the strings from setData, spaced 40 dp apart, with the selected
 * tick under a red centre line. Drag moves and fling frames both go through doScroll, which turns
 * pixels into whole-tick index changes, clamps at the ends and notifies the listener.
 * finishScrolling then snaps back onto the selected tick. index and offset are the whole scroll
 * state, and onDraw derives every tick position from them.
 */
package com.rentato.qianbaofinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向刻度尺：每个刻度是 setData 列表中的一个值，中间红线所指的刻度为当前值。左右拖动或快速滑动改变当前值，
 * 每跨过一个刻度通知一次 onChanged；松手后停在最近的刻度上。
 */
public class RulerWheel extends View {

	/**
	 * onScrollingStarted fires on the first move of a drag, and onScrollingFinished fires after
	 * the drag or its fling ends; onChanged carries the string values before and after a move.
	 */
	public interface OnWheelScrollListener<T> {
		void onChanged(RulerWheel wheel, T oldValue, T newValue);

		void onScrollingStarted(RulerWheel wheel);

		void onScrollingFinished(RulerWheel wheel);
	}

	private List<String> data = new ArrayList<String>();
	// 每隔几个刻度画一条带数值的长刻度
	private int dataModel = 5;
	/**
	 * Position in data of the tick under the centre line; doScroll keeps it between 0 and
	 * data.size() - 1.
	 */
	private int index;
	// 拖动中尚未跨过半个刻度的偏移（像素），保持在 ±lineDivider/2 之内
	private float offset;
	/**
	 * Tick spacing in pixels, for example 80 px at density 2.
	 */
	private final float lineDivider;
	private float lastX;
	private boolean scrolling;
	/**
	 * Scroller x at the previous fling frame, so each frame scrolls only the difference.
	 */
	private int lastFlingX;
	private final Scroller scroller;
	private VelocityTracker tracker;
	private final int minFling;
	private OnWheelScrollListener<String> listener;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RulerWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		lineDivider = 40 * density;
		scroller = new Scroller(context);
		minFling = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		linePaint.setStrokeWidth(density);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xFF999999);
	}

	public void setData(List<String> data) {
		this.data = data;
		index = 0;
		offset = 0;
		invalidate();
	}

	public void setDataModel(int dataModel) {
		this.dataModel = dataModel;
		invalidate();
	}

	/**
	 * 不通知监听器；不在列表中的值不改变当前刻度。
	 */
	public void setSelectedValue(String value) {
		int i = data.indexOf(value);
		if (i >= 0) {
			scroller.forceFinished(true);
			index = i;
			offset = 0;
			invalidate();
		}
	}

	public void setScrollingListener(OnWheelScrollListener<String> listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a parent, such as a scrolling container, from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// A new touch stops a running fling where it is, without snapping.
			scroller.forceFinished(true);
			removeCallbacks(flingRunnable);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				if (listener != null) {
					listener.onScrollingStarted(this);
				}
			}
			doScroll(event.getX() - lastX);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			float velocity = tracker.getXVelocity();
			tracker.recycle();
			tracker = null;
			// A fling starts only after a real drag. Its bounds are half the int range, so the
			// scroller itself never stops at a limit, and doScroll does the clamping.
			if (scrolling && Math.abs(velocity) > minFling) {
				lastFlingX = 0;
				scroller.fling(0, 0, (int) velocity, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				postOnAnimation(flingRunnable);
			} else {
				// A tap, or a slow release, snaps straight to the current tick.
				finishScrolling();
			}
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				doScroll(scroller.getCurrX() - lastFlingX);
				lastFlingX = scroller.getCurrX();
				postOnAnimation(this);
			} else {
				finishScrolling();
			}
		}
	};

	/**
	 * 手指向左拖（delta 为负）时刻度左移，当前值变大；到两端后不再移动。
	 */
	private void doScroll(float delta) {
		offset += delta;
		int target = index - Math.round(offset / lineDivider);
		target = Math.max(0, Math.min(data.size() - 1, target));
		offset -= (index - target) * lineDivider;
		// At the first or last tick, an offset pointing past the end is dropped, so the ruler
		// never slides beyond its ends.
		if ((target == 0 && offset > 0) || (target == data.size() - 1 && offset < 0)) {
			offset = 0;
		}
		// onChanged fires once per call with the values before and after, even when a large delta
		// moves the index by more than one tick.
		if (target != index) {
			String old = data.get(index);
			index = target;
			if (listener != null) {
				listener.onChanged(this, old, data.get(index));
			}
		}
		invalidate();
	}

	/**
	 * Drops the leftover offset to snap onto the selected tick. Finished is reported only if a
	 * drag had started, so a tap that never moved reports nothing.
	 */
	private void finishScrolling() {
		offset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			if (listener != null) {
				listener.onScrollingFinished(this);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height defaults to 60 dp, resolved against the parent's spec; width takes whatever the
		// spec gives.
		int height = (int) (60 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float bottom = getHeight() - getPaddingBottom();
		float longLine = (bottom - getPaddingTop()) / 2;
		// Ticks from the centre to one edge, plus one so a partly visible tick is still drawn:
		// width 400 at 80 px spacing gives 2 + 1 = 3.
		int half = (int) (centerX / lineDivider) + 1;
		linePaint.setColor(0xFFCCCCCC);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
		for (int i = Math.max(0, index - half); i <= Math.min(data.size() - 1, index + half); i++) {
			// Adding offset moves every tick with the finger between index changes.
			float x = centerX + (i - index) * lineDivider + offset;
			// Ticks whose index is a multiple of dataModel are drawn long with their label; the
			// others are half as tall.
			if (i % dataModel == 0) {
				canvas.drawLine(x, bottom, x, bottom - longLine, linePaint);
				// The baseline is set so the text's descent ends 4 px above the top of the long
				// tick.
				canvas.drawText(data.get(i), x, bottom - longLine - textPaint.descent() - 4, textPaint);
			} else {
				canvas.drawLine(x, bottom, x, bottom - longLine / 2, linePaint);
			}
		}
		linePaint.setColor(0xFFFE4A4A);
		canvas.drawLine(centerX, bottom, centerX, getPaddingTop(), linePaint);
	}
}
