/*
 * Draws a pill-shaped switch whose colour and knob side follow toggleOn. Only toggleOn() and
 * toggleOff() change that state, and each call requests a redraw.
 */
package com.quatefen.memo.selfdefinedswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：toggleOn/toggleOff设置状态并重绘；点击交给外部监听，不自己切换
 */
public class ToggleButton extends View {
    private boolean toggleOn = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void toggleOff() {
        toggleOn = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The half-height radius rounds the ends and puts the knob's centre one radius in from the
        // left or right edge; radius - 2 leaves a two-pixel rim.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(toggleOn ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(toggleOn ? getWidth() - radius : radius, radius, radius - 2, paint);
    }
}
