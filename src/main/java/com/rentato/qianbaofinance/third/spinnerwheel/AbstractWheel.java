/*
 * Turns touch drags and flings into a change of the selected position for a wheel whose children a
 * subclass lays out along one axis. Drag moves and fling steps both go through doScroll, which
 * adds the movement to scrollingOffset, turns whole items of it into a new currentItem, and either
 * rebuilds or repositions the children; finishScrolling then drops the leftover offset.
 * setViewAdapter must run first, since every path reads viewAdapter.
 */
package com.rentato.qianbaofinance.third.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件的公共部分：adapter、当前条目、拖动/快速滑动。
 * 子 View 是当前条目前后各 VISIBLE_ITEMS/2+1 个位置的条目（越界的位置用 adapter 的空条目），
 * 由子类按滚动方向摆放。拖动时每跨过半个条目当前条目就变一次；
 * 松手（或快速滑动结束）后停在当前条目上。
 */
public abstract class AbstractWheel extends ViewGroup {

    /** 可见条目数 */
    protected static final int VISIBLE_ITEMS = 5;

    protected WheelViewAdapter viewAdapter;
    protected int currentItem;
    /** 第一个子 View 对应的条目位置 */
    protected int firstItem;
    /** 拖动中尚未换算成条目的偏移（像素），保持在半个条目之内 */
    protected float scrollingOffset;

    /**
     * Turns true only once a move passes touchSlop, so a tap with no drag never scrolls, flings or
     * snaps.
     */
    private boolean isScrollingPerformed;
    private float downPos, lastPos;
    /**
     * Scroller reports an absolute position on its x axis; keeping the last one lets each fling
     * step pass only the change to doScroll.
     */
    private int lastFlingPos;
    private final Scroller scroller;
    private VelocityTracker tracker;
    private final int touchSlop, minFling;
    private final List<View> recycle = new ArrayList<View>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
    }

    /** 条目沿滚动方向的尺寸（像素） */
    protected abstract int getItemDimension();

    /** 触摸点沿滚动方向的坐标 */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** 沿滚动方向的速度 */
    protected abstract float getVelocity(VelocityTracker tracker);

    /** 按 firstItem、currentItem 和 scrollingOffset 摆放子 View */
    protected abstract void positionItems();

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        // viewAdapter must not be null, since registering the observer on it would throw
        // NullPointerException.
        viewAdapter.registerDataSetObserver(dataObserver);
        // Old children and recycled views came from the previous adapter, so they are dropped
        // instead of being handed to the new one as convertView.
        removeAllViews();
        recycle.clear();
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 不在 0..getItemsCount()-1 之内的位置不改变当前条目。
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= viewAdapter.getItemsCount()) {
            return;
        }
        // Once the scroller is stopped, a pending fling step finds it finished and calls
        // finishScrolling instead of scrolling further.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        if (index != currentItem) {
            changeCurrentItem(index);
        } else {
            positionItems();
            invalidate();
        }
    }

    private void changeCurrentItem(int index) {
        currentItem = index;
        rebuildItems();
    }

    /**
     * 重新取当前条目前后的条目 View，旧的子 View 作为 convertView 复用。
     */
    protected void rebuildItems() {
        for (int i = 0; i < getChildCount(); i++) {
            recycle.add(getChildAt(i));
        }
        removeAllViews();
        // VISIBLE_ITEMS / 2 is 2, so firstItem is currentItem - 3 and the loop adds 7 children;
        // with currentItem 0 they cover positions -3..3, the first three being empty items.
        firstItem = currentItem - VISIBLE_ITEMS / 2 - 1;
        for (int i = firstItem; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
            View convertView = recycle.isEmpty() ? null : recycle.remove(recycle.size() - 1);
            // Out-of-range positions still get a child, so the current item is always child index
            // 3 and subclasses can place children by index alone.
            if (i >= 0 && i < viewAdapter.getItemsCount()) {
                addView(viewAdapter.getItem(i, convertView, this));
            } else {
                addView(viewAdapter.getEmptyItem(convertView, this));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting every event keeps touches away from the item views, so the wheel handles
        // all of them itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        float pos = getMotionEventPosition(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                removeCallbacks(flingRunnable);
                downPos = pos;
                lastPos = pos;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed) {
                    if (Math.abs(pos - downPos) < touchSlop) {
                        break;
                    }
                    isScrollingPerformed = true;
                }
                // lastPos still equals downPos on the first applied move, so that step includes
                // the slop distance and the wheel catches up with the finger.
                doScroll(pos - lastPos);
                lastPos = pos;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                float velocity = getVelocity(tracker);
                tracker.recycle();
                tracker = null;
                if (isScrollingPerformed && Math.abs(velocity) > minFling) {
                    lastFlingPos = 0;
                    // The fling runs on the scroller's x axis with bounds too wide to ever be
                    // reached, so doScroll does all clamping at the first and last item.
                    scroller.fling(0, 0, (int) velocity, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                    postOnAnimation(flingRunnable);
                } else if (isScrollingPerformed) {
                    finishScrolling();
                }
                break;
        }
        return true;
    }

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                doScroll(scroller.getCurrX() - lastFlingPos);
                lastFlingPos = scroller.getCurrX();
                postOnAnimation(this);
            } else {
                finishScrolling();
            }
        }
    };

    /**
     * 手指向上（或向左）拖时 delta 为负，后面的条目移到中间，当前条目变大；到两端后不再移动。
     */
    private void doScroll(float delta) {
        int count = viewAdapter.getItemsCount();
        int dimension = getItemDimension();
        scrollingOffset += delta;
        // Example: items 100 px, currentItem 5, offset -160 gives round(-1.6) = -2, so target is 7
        // and the offset becomes -160 + 200 = 40, always within half an item.
        int target = currentItem - Math.round(scrollingOffset / dimension);
        target = Math.max(0, Math.min(count - 1, target));
        scrollingOffset -= (currentItem - target) * dimension;
        // At either end the offset may not pull past the first or last item, so it is reset to
        // zero.
        if ((target == 0 && scrollingOffset > 0) || (target == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
        }
        if (target != currentItem) {
            // The addView calls in rebuildItems request a new layout, and the subclass's onLayout
            // then positions the new children.
            changeCurrentItem(target);
        } else {
            positionItems();
            invalidate();
        }
    }

    private void finishScrolling() {
        // doScroll keeps the offset within half an item of currentItem, so zeroing it settles on
        // the nearest item.
        scrollingOffset = 0;
        positionItems();
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
        }
    }
}
