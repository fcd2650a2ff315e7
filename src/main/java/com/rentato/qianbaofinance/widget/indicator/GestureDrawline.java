package com.rentato.qianbaofinance.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.rentato.qianbaofinance.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view over the nine points of GestureContentView. It follows the finger, selects
 * the points it passes and links them. On release the code (point numbers 1-9 in order) is
 * reported, or in verify mode compared with the password.
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        /** Draw mode: the code just drawn. */
        void onGestureCodeInput(String inputCode);

        /** Verify mode: the code matched the password. */
        void checkedSuccess();

        /** Verify mode: the code did not match. */
        void checkedFail();
    }

    private List<ImageView> points;
    private int blockWidth;
    private boolean isVerify;
    private String passWord;
    private GestureCallBack callBack;
    private List<Integer> selected = new ArrayList<Integer>();
    private float fingerX = -1, fingerY;
    private boolean error;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearState();
        }
    };

    GestureDrawline(Context context, List<ImageView> points, int blockWidth, boolean isVerify, String passWord,
                    GestureCallBack callBack) {
        super(context);
        this.points = points;
        this.blockWidth = blockWidth;
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(blockWidth / 20f);
    }

    private float centerX(int index) {
        return (index % 3 + 0.5f) * blockWidth;
    }

    private float centerY(int index) {
        return (index / 3 + 0.5f) * blockWidth;
    }

    /** The point whose image (a third of a cell around its centre) holds (x, y), or -1. */
    private int pointAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (Math.abs(x - centerX(i)) < blockWidth / 3f && Math.abs(y - centerY(i)) < blockWidth / 3f) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                clearState();
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the point under the finger is selected at once
            case MotionEvent.ACTION_MOVE:
                int index = pointAt(event.getX(), event.getY());
                if (index >= 0 && !selected.contains(index)) {
                    selected.add(index);
                    points.get(index).setImageResource(R.drawable.iv_gusture_press);
                }
                fingerX = event.getX();
                fingerY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                fingerX = -1;
                if (!selected.isEmpty()) {
                    StringBuilder code = new StringBuilder();
                    for (int i : selected) {
                        code.append(i + 1);
                    }
                    if (!isVerify) {
                        callBack.onGestureCodeInput(code.toString());
                    } else if (code.toString().equals(passWord)) {
                        callBack.checkedSuccess();
                    } else {
                        callBack.checkedFail();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearState();
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(error ? Color.parseColor("#F5572D") : Color.parseColor("#3F9EE8"));
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (fingerX >= 0 && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
    }

    /** Clears the drawing now (0) or after delayTime ms, showing it in red until then. */
    public void clearDrawlineState(long delayTime) {
        if (delayTime > 0) {
            error = true;
            invalidate();
            postDelayed(clearRunnable, delayTime);
        } else {
            clearState();
        }
    }

    private void clearState() {
        for (int i : selected) {
            points.get(i).setImageResource(R.drawable.iv_gusture);
        }
        selected.clear();
        error = false;
        fingerX = -1;
        invalidate();
    }
}
