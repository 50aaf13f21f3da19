/*
 * Spins a view endlessly at one turn per 10 seconds while playing and leaves it at its current
 * angle when paused.
 */
package com.quatefen.memo.customerview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 播放时不停旋转的唱片，暂停时停在当前角度
 */
public class RotateAnimator {
    private View view;
    private ObjectAnimator animator;

    public RotateAnimator(Context context, View view) {
        this.view = view;
    }

    public void play() {
        // Each play starts from the view's current rotation modulo 360, e.g. 725 becomes 5 and
        // each loop runs from 5 to 365, so resuming continues without a jump.
        float from = view.getRotation() % 360;
        animator = ObjectAnimator.ofFloat(view, "rotation", from, from + 360);
        animator.setDuration(10000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void pause() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
