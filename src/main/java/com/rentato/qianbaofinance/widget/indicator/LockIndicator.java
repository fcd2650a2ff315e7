/*
 * Draws nine circles in a 3x3 grid and fills those whose digit 1 to 9 appears in the path set by
 * setPath. The order of digits and any repeats in the path do not change the picture.
 */
package com.rentato.qianbaofinance.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small 3x3 preview of a gesture: the points named in the path (digits 1-9) are filled.
 */
public class LockIndicator extends View {

    private String path = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#3F9EE8"));
    }

    public void setPath(String path) {
        this.path = path;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is a third of the smaller side, so a non-square view draws a square grid in
        // its top-left corner; the radius (cell/3) and stroke (cell/12) scale with it.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        paint.setStrokeWidth(cell / 12);
        for (int i = 0; i < 9; i++) {
            // '1' + i is an int code point, so indexOf searches for the characters '1' to '9':
            // circle 4, the centre one, is filled when the path contains '5'.
            paint.setStyle(path.indexOf('1' + i) >= 0 ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawCircle((i % 3 + 0.5f) * cell, (i / 3 + 0.5f) * cell, cell / 3, paint);
        }
    }
}
