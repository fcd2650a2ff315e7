package com.rentato.qianbaofinance.widget.indicator;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentato.qianbaofinance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Square gesture pad as wide as the screen: nine point images (children 0-8, numbered 1-9 row
 * by row) under a GestureDrawline (child 9) that covers the whole pad and takes the touches.
 */
public class GestureContentView extends ViewGroup {

    private int blockWidth;
    private GestureDrawline gestureDrawline;

    /**
     * @param isVerify true compares the drawing with passWord, false reports the drawn code
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        blockWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        List<ImageView> points = new ArrayList<ImageView>();
        for (int i = 0; i < 9; i++) {
            ImageView image = new ImageView(context);
            image.setImageResource(R.drawable.iv_gusture);
            addView(image);
            points.add(image);
        }
        gestureDrawline = new GestureDrawline(context, points, blockWidth, isVerify, passWord, callBack);
        addView(gestureDrawline);
    }

    /** Adds the pad to its container. */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(blockWidth * 3, blockWidth * 3));
    }

    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int point = MeasureSpec.makeMeasureSpec(blockWidth * 2 / 3, MeasureSpec.EXACTLY);
        int pad = MeasureSpec.makeMeasureSpec(blockWidth * 3, MeasureSpec.EXACTLY);
        for (int i = 0; i < 9; i++) {
            getChildAt(i).measure(point, point);
        }
        gestureDrawline.measure(pad, pad);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = blockWidth * 2 / 3;
        for (int i = 0; i < 9; i++) {
            int left = i % 3 * blockWidth + blockWidth / 6;
            int top = i / 3 * blockWidth + blockWidth / 6;
            getChildAt(i).layout(left, top, left + size, top + size);
        }
        gestureDrawline.layout(0, 0, blockWidth * 3, blockWidth * 3);
    }
}
