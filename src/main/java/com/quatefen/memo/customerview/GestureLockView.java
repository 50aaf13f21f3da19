/*
 * Draws a 3x3 pad and records which dots the finger passes over during one touch gesture. Each
 * touch event appends newly hit dots in order. On ACTION_UP the indices are joined into a string
 * such as "0125" (digits 0 to 8, each at most once), the list is cleared, and the listener
 * receives the string. onDraw reads the same list to highlight hit dots and join them with lines.
 */
package com.quatefen.memo.customerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3手势密码盘：手指经过的点依次连成图案，抬起时把图案（点的序号0-8）交给监听
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void onGestureFinish(String pattern);
    }

    private OnGestureFinishListener listener;
    private List<Integer> points = new ArrayList<Integer>();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    private float centerX(int point) {
        // Dot i sits in column i % 3 and row i / 3, centred at odd sixths of the size; for i = 5
        // on a 600-wide view, column 2 gives 600 * 5 / 6 = 500.
        return getWidth() * (point % 3 * 2 + 1) / 6f;
    }

    private float centerY(int point) {
        return getHeight() * (point / 3 * 2 + 1) / 6f;
    }

    private float radius() {
        // The hit radius and the drawing radius are both a tenth of the shorter side, e.g. 60 for
        // a 600x900 view.
        return Math.min(getWidth(), getHeight()) / 10f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (int i = 0; i < 9; i++) {
            // Only the current event's coordinates are tested, and contains() keeps each dot to a
            // single entry in the pattern.
            if (!points.contains(i) && Math.hypot(event.getX() - centerX(i), event.getY() - centerY(i)) < radius()) {
                points.add(i);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            StringBuilder pattern = new StringBuilder();
            for (int p : points) {
                pattern.append(p);
            }
            // The list is cleared before the listener is called, so the pad is blank after this
            // event's redraw; a gesture that hit no dot yields an empty string.
            points.clear();
            if (listener != null) {
                listener.onGestureFinish(pattern.toString());
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        for (int i = 0; i < 9; i++) {
            paint.setColor(points.contains(i) ? Color.rgb(30, 144, 255) : Color.LTGRAY);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
        }
        paint.setColor(Color.rgb(30, 144, 255));
        for (int i = 1; i < points.size(); i++) {
            canvas.drawLine(centerX(points.get(i - 1)), centerY(points.get(i - 1)),
                    centerX(points.get(i)), centerY(points.get(i)), paint);
        }
    }
}
