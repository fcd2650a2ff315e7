/*
 * Lays children out as a column centred on the current item, taking the item height from the
 * tallest child. onMeasure sets itemHeight, which getItemDimension passes to AbstractWheel for
 * scrolling and which positionItems uses for placement; it stays 0 until the first measure.
 */
package com.rentato.qianbaofinance.third.spinnerwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

/**
 * 竖直滚轮：条目自上而下排列，当前条目在正中，上下两条灰线标出选中区域。
 * wrap_content 时高度为 VISIBLE_ITEMS 个条目。
 */
public class WheelVerticalView extends AbstractWheel {

    private int itemHeight;
    private final Paint linePaint = new Paint();

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFDDDDDD);
        // A stroke as wide as the display density draws lines one dp thick.
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected int getItemDimension() {
        return itemHeight;
    }

    @Override
    protected float getMotionEventPosition(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getVelocity(VelocityTracker tracker) {
        return tracker.getYVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec),
                widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int width = 0;
        itemHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified height lets each child report its natural height, and the tallest
            // becomes itemHeight.
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, child.getMeasuredWidth());
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        // With wrap_content and 40 px items the height is 5 × 40 = 200 px; an exact height from
        // the parent wins instead.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        positionItems();
    }

    @Override
    protected void positionItems() {
        // Once rebuildItems has run, firstItem - currentItem is -3, so with height 200, items 40
        // and no offset the top is 100 - 20 - 120 = -40, which puts child 3 (the current item) at
        // 80..120, centred.
        int top = Math.round(getHeight() / 2f - itemHeight / 2f + (firstItem - currentItem) * itemHeight + scrollingOffset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            child.layout(0, top, getWidth(), top + itemHeight);
            top += itemHeight;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float center = getHeight() / 2f;
        // Drawn after the children so the lines sit on top, at the edges of the current item when
        // the offset is zero.
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
    }
}
