/*
 * ViewPager that moves to the neighbouring page when the side padding is tapped. The pager handles
 * every event first. The down position is stored, and on an up that moved less than the touch slop
 * on both axes, the x position decides whether to go back or forward.
 */
package com.rentato.qianbaofinance.view.GalleryViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 画廊式 ViewPager：左右 padding 配合 clipToPadding="false" 露出相邻页。点在当前页左边或右边（未拖动）时，
 * 切换到被点的那一页。
 */
public class ClipViewPager extends ViewPager {

	private float downX, downY;
	private final int touchSlop;

	public ClipViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				&& Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
			// ViewPager clamps the index, so a tap in the left padding on the first page, or in
			// the right padding on the last page, leaves the page unchanged.
			if (ev.getX() < getPaddingLeft()) {
				setCurrentItem(getCurrentItem() - 1);
			} else if (ev.getX() > getWidth() - getPaddingRight()) {
				setCurrentItem(getCurrentItem() + 1);
			}
		}
		return handled;
	}
}
